/*
 * Shows and sends the messages of one chat thread stored under chats/ in the realtime database.
 * The thread is named by the intent's ramdon_user.chat extra. A value listener rebuilds the whole
 * message list on every change and refreshes the two-line adapter. Sending pushes a new child
 * holding user and text, which the listener then shows like any other message. When the sender is
 * not the admin, the text also goes out as an FCM push to the admin's topic. The listener is added
 * in onCreate and must be removed in onDestroy.
 */
package com.valvador.app.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valvador.app.R;
import com.valvador.app.helpers.FirebaseUtils;
import com.valvador.app.helpers.MyUtils;
import com.valvador.app.model.NotificationBody;
import com.valvador.common.Configuration;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat of one user with the shop, kept under chats/{ramdon_user.chat}. A user's message is
 * also pushed to the admin's topic.
 */
public class ChatActivity extends BaseActivity {

    /**
     * Backing list shared with the adapter. Each entry is one message map whose user and text keys
     * fill text1 and text2 of a row.
     */
    private final ArrayList<Map<String, Object>> messages = new ArrayList<>();
    private DatabaseReference mChat;
    private ValueEventListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is whatever the caller passed as user.chat; PostListFragment.chatPressed
        // passes the product name.
        setTitle(getIntent().getStringExtra("user.chat"));

        // The same key names the thread in the database and travels in the push as randomUser, so
        // the receiver can open the same thread.
        final String randomUser = getIntent().getStringExtra("ramdon_user.chat");
        mChat = FirebaseDatabase.getInstance().getReference().child("chats").child(randomUser);

        ListView list = (ListView) findViewById(R.id.list_chat);
        final SimpleAdapter adapter = new SimpleAdapter(this, messages, android.R.layout.simple_list_item_2,
                new String[]{"user", "text"}, new int[]{android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);

        // The returned listener is kept only so onDestroy can detach it.
        mListener = mChat.addValueEventListener(new ValueEventListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot holds the whole thread, so the list is rebuilt rather than
                // appended. Children arrive in key order, and push() keys sort by creation time,
                // so messages show oldest first.
                messages.clear();
                for (DataSnapshot message : dataSnapshot.getChildren()) {
                    messages.add((Map<String, Object>) message.getValue());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        final EditText etMessage = (EditText) findViewById(R.id.et_message);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = etMessage.getText().toString();
                // Empty text sends nothing and leaves the field as it is.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                Map<String, Object> message = new HashMap<>();
                message.put("user", FirebaseUtils.getUser());
                message.put("text", text);
                // push() gives each message its own child key, so two sends never overwrite each
                // other. The new message appears through the value listener, not through any local
                // add.
                mChat.push().setValue(message);
                etMessage.setText("");

                // Only non-admin senders notify. The topic is the app name with every non-letter
                // removed, e.g. a name "My Shop 2" gives /topics/MyShop.
                if (!FirebaseUtils.isAdminLogged()) {
                    NotificationBody nb = new NotificationBody("chat", FirebaseUtils.getUser(), randomUser, text);
                    nb.setToken("/topics/" + MyUtils.getOnlyStrings(Configuration.APP_NAME));
                    FirebaseUtils.sendFCMPush(nb);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the database keeps calling into the adapter of a destroyed screen.
        mChat.removeEventListener(mListener);
    }
}
