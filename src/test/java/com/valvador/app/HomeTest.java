/*
 * Checks the home screen's first-run restart, the map dialog, the push settings dialog, the share
 * and offers menu items, and the calendar's up arrow. Each check uses a fresh launch and
 * Robolectric's record of started activities.
 */
package com.valvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;

import com.valvador.common.Configuration;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class HomeTest extends AppTest {

    @Test
    public void firstRunSignsOutAndRelaunchesOnceAndLogsHome() throws Exception {
        // Clearing the preferences removes the RanBefore flag that setUpApp writes, so this launch
        // takes the first-run path.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().clear().commit();
        signIn("ana@correo.example");
        Activity first = launch(new Intent().putExtra("publi", false)).get();

        // A first run signs out even a signed-in user, finishes, and starts itself again.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(first.isFinishing());
        Intent again = shadowOf(first).getNextStartedActivity();
        // filterEquals ignores extras, so this shows the restart uses the same component and
        // action; the null extras show the publi flag was not carried over.
        assertTrue(again.filterEquals(first.getIntent()));
        assertNull(again.getExtras());
        signIn("ana@correo.example");
        // A second launch after signing in stays open and keeps the session, so the first-run path
        // ran only once.
        assertFalse(launch().isFinishing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The first FirebaseAnalytics log line records the select_content event for Home.
        assertEquals("select_content Bundle[{item_name=Home}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void mapButtonShowsTheStudioAndOpensItsPlace() throws Exception {
        AppCompatActivity home = (AppCompatActivity) launch();
        click(home.findViewById(R.id.fab));
        AlertDialog map = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("DialogMap")).getDialog();

        assertEquals(Configuration.NOMBRE_ESTABLECIMIENTO, text(map, R.id.alertTitle));
        click(map.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button starts a geo intent, whose data string is compared whole.
        assertEquals("geo:40.322896,-3.770573?q=40.322896,-3.770573", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushSettingsAreStoredOnlyOnOk() throws Exception {
        signIn("ana@correo.example");
        Activity home = launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);

        // Cancel comes first, then OK twice. The offers box starts checked until an OK has stored
        // its value, and on the third round it shows the stored false.
        for (String button : new String[]{"cancel", "ok", "ok"}) {
            shadowOf(home).clickMenuItem(R.id.menu_settings_push_user);
            Dialog settings = dialog();
            CheckBox ofertas = settings.findViewById(R.id.cb_ofertas);
            assertEquals(!button.equals("ok") || !prefs.contains("shared_push_ofertas"), ofertas.isChecked());
            assertTrue(((CheckBox) settings.findViewById(R.id.cb_promociones)).isChecked());
            ofertas.setChecked(false);
            // button1 is OK and button2 is cancel; either one closes the dialog, but only OK
            // writes the preferences.
            click(settings.findViewById(button.equals("ok") ? android.R.id.button1 : android.R.id.button2));
            assertFalse(settings.isShowing());
            assertEquals(button.equals("ok"), prefs.contains("shared_push_ofertas"));
        }
        assertFalse(prefs.getBoolean("shared_push_ofertas", true));
        assertTrue(prefs.getBoolean("shared_push_promociones", false));
    }

    @Test
    public void shareOpensTheStoreAppOrElseItsPage() throws Exception {
        Activity home = launch();
        shadowOf(home).clickMenuItem(R.id.menu_share);
        assertEquals("market://details?id=com.valvador.app", shadowOf(home).getNextStartedActivity().getDataString());

        // From here on, an intent that no activity can take makes startActivity throw. So the
        // market link fails, and the store page, registered to a browser, is started instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.valvador.app"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "navegador";
        browser.activityInfo.name = "Navegador";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(page, browser);
        shadowOf(home).clickMenuItem(R.id.menu_share);
        assertEquals(page.getDataString(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void offersItemOpensThePromoPage() throws Exception {
        Activity home = launch();
        shadowOf(home).clickMenuItem(R.id.menu_ofertas_url);
        assertEquals("http://promo.example/", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void upArrowOnTheCalendarGoesBackHomeAndHides() throws Exception {
        AppCompatActivity home = (AppCompatActivity) launch();
        click(home.findViewById(R.id.btn_reserva));
        ActionBar bar = home.getSupportActionBar();
        // Opening the calendar turns the up arrow on; the home item must then close the calendar
        // view and turn the arrow off.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        shadowOf(home).clickMenuItem(android.R.id.home);
        idle();
        assertNull(home.findViewById(R.id.calendarView));
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
