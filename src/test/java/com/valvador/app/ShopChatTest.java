/*
 * Covers the shop and promotions post lists, a post's detail page with its chat button, and the
 * chat screen. It also checks how push extras on launch open a chat or the promo page. Posts are
 * written as plain maps under the ofertas or promociones node, and list rows are read as "title:
 * text" pairs. Chat pushes are pulled off the local server and parsed as JSON.
 */
package com.valvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvador.app.activities.ChatActivity;
import com.valvador.common.Configuration;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ShopChatTest extends AppTest {

    private static void post(String node, String name, String dateInit, String dateFinish) {
        Map<String, Object> post = new HashMap<>();
        post.put("name", name);
        post.put("description", "Descripción de " + name);
        // Every post gets the same price and a description built from its name, which the row()
        // checks expect.
        post.put("price", 25);
        post.put("date_init", dateInit);
        post.put("date_finish", dateFinish);
        post.put("photo_link", "http://fotos.example/" + name + ".jpg");
        FirebaseDatabase.getInstance().getReference().child(node).push().setValue(post);
    }

    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Joins the row's text1 and text2 with a colon and a space, reading them from a fresh row
        // view built for that position.
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + ": " + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    private static String shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Gives null when the view is not VISIBLE, so tests can assert that a field is hidden.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void shopAndPromotionsListTheirOwnPosts() throws Exception {
        post("ofertas", "Álbum", "", "");
        post("promociones", "Retrato", "01/12", "24/12");
        Activity home = launch();

        click(home.findViewById(R.id.btn_tienda));
        ListView list = home.findViewById(R.id.list_posts);
        assertEquals(1, list.getCount());
        assertEquals("Álbum: Descripción de Álbum", row(list, 0));
        // This post is added while the list is shown; after idle() it appears without reopening
        // the list, so the list follows the node live.
        post("ofertas", "Marco", "", "");
        idle();
        assertEquals(2, list.getCount());

        // The up arrow goes back home before promotions are opened, and that list shows only the
        // promociones post.
        shadowOf(home).clickMenuItem(android.R.id.home);
        click(home.findViewById(R.id.btn_promociones));
        list = home.findViewById(R.id.list_posts);
        assertEquals(1, list.getCount());
        assertEquals("Retrato: Descripción de Retrato", row(list, 0));
    }

    @Test
    public void detailShowsThePostAndOpensItsChat() throws Exception {
        post("promociones", "Retrato", "01/12", "24/12");
        post("promociones", "Sesión", "", "");
        signIn("ana.gomez@correo.example");
        Activity home = launch();
        click(home.findViewById(R.id.btn_promociones));
        ListView list = home.findViewById(R.id.list_posts);

        shadowOf(list).performItemClick(1);
        idle();
        // The second post has empty dates, so its period field is not visible.
        assertNull(shown(home, R.id.tv_period));
        shadowOf(home).clickMenuItem(android.R.id.home);
        click(home.findViewById(R.id.btn_promociones));
        shadowOf((ListView) home.findViewById(R.id.list_posts)).performItemClick(0);
        idle();
        assertEquals("Retrato", shown(home, R.id.tv_title));
        assertEquals("Descripción de Retrato", shown(home, R.id.tv_description));
        assertEquals("01/12 - 24/12", shown(home, R.id.tv_period));

        click(home.findViewById(R.id.fab_chat));
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Retrato", chat.getStringExtra("user.chat"));
        // The chat extras carry the post name and the signed-in email with its dots and @ dropped.
        assertEquals("anagomezcorreoexample", chat.getStringExtra("ramdon_user.chat"));
    }

    @Test
    public void chatButtonIsHiddenForGuestsAndTheAdmin() throws Exception {
        post("ofertas", "Álbum", "", "");
        // The check runs first as a guest and then as the admin, and neither may see the chat
        // button.
        for (boolean admin : new boolean[]{false, true}) {
            if (admin) signIn(Configuration.USER_ADMIN);
            Activity home = launch();
            click(home.findViewById(R.id.btn_tienda));
            shadowOf((ListView) home.findViewById(R.id.list_posts)).performItemClick(0);
            idle();
            assertEquals(View.INVISIBLE, home.findViewById(R.id.fab_chat).getVisibility());
        }
    }

    private static Activity chat(Intent intent) {
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        click(chat.findViewById(R.id.btn_send));
    }

    private static Intent extras(String... pairs) {
        Intent intent = new Intent();
        // Reads name and value pairs; an odd count makes the last pairs[i + 1] run past the end of
        // the array.
        for (int i = 0; i < pairs.length; i += 2) intent.putExtra(pairs[i], pairs[i + 1]);
        return intent;
    }

    @Test
    public void chatStoresMessagesPushesTheAdminAndShowsTheReply() throws Exception {
        signIn("ana@correo.example");
        Activity userChat = chat(extras("user.chat", "Álbum", "ramdon_user.chat", "anacorreoexample"));
        assertEquals("Álbum", userChat.getTitle().toString());
        ListView messages = userChat.findViewById(R.id.list_chat);

        // Sending empty text adds nothing: after both sends the list holds one message, and the
        // field is cleared.
        send(userChat, "");
        send(userChat, "¿Tenéis marcos?");
        assertEquals("", ((EditText) userChat.findViewById(R.id.et_message)).getText().toString());
        assertEquals(1, messages.getCount());
        assertEquals("ana@correo.example: ¿Tenéis marcos?", row(messages, 0));
        JsonObject push = new JsonParser().parse(fcm.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8()).getAsJsonObject();
        // A user's message is pushed to the topic with type chat, the sender as title, the user
        // key as randomUser and the text as body.
        assertEquals("/topics/fotoestudiofotometro", push.get("to").getAsString());
        JsonObject data = push.getAsJsonObject("data");
        assertEquals("chat", data.get("type").getAsString());
        assertEquals("ana@correo.example", data.get("title").getAsString());
        assertEquals("anacorreoexample", data.get("randomUser").getAsString());
        assertEquals("¿Tenéis marcos?", data.get("body").getAsString());

        signIn(Configuration.USER_ADMIN);
        // Launching home as the admin with those push extras starts the chat activity, and that
        // started intent is then opened directly.
        Intent open = shadowOf(launch(extras("type", "chat", "title", "ana@correo.example",
                "randomUser", "anacorreoexample", "body", "¿Tenéis marcos?")).get()).getNextStartedActivity();
        Activity adminChat = chat(open);
        assertEquals("ana@correo.example", adminChat.getTitle().toString());
        send(adminChat, "Sí, de madera");
        // The admin's reply appears as the second row of the user's open chat list.
        assertEquals("admin@estudio.example: Sí, de madera", row(messages, 1));
        // No push is sent for the admin's message within one second.
        assertNull(fcm.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void pushExtrasOpenTheChatOnlyWhenCompleteAndThePromoPageOnce() throws Exception {
        String[] chat = {"type", "chat", "title", "ana@correo.example", "randomUser", "anacorreoexample", "body", "Hola"};
        // Blanks the value at each odd index in turn (type, title, randomUser, body); any one
        // empty value stops the chat from opening.
        for (int empty = 1; empty < chat.length; empty += 2) {
            String[] partial = chat.clone();
            partial[empty] = "";
            assertNull(shadowOf(launch(extras(partial)).get()).getNextStartedActivity());
        }
        Intent promo = new Intent().putExtra("publi", true).putExtra("type", "publi");
        // The publi flag alone, type publi alone, or both together each open the promo page
        // exactly once.
        for (Intent extras : new Intent[]{new Intent().putExtra("publi", true), extras("type", "publi"), promo}) {
            Activity home = launch(extras).get();
            assertEquals("http://promo.example/", shadowOf(home).getNextStartedActivity().getDataString());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }
}
