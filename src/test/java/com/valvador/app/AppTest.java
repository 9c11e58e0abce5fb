/*
 * Base for the Robolectric app tests. Before each test it empties the whole database, signs out,
 * marks the app as already run and starts a local web server for push sends; after each test it
 * shuts that server down. Subclasses drive the app through static helpers that launch the launcher
 * activity, create accounts, find views and dialogs, and click. Each of those steps is followed by
 * idle(), so queued main-thread work has run before the next assertion.
 */
package com.valvador.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

/** What the tests share: a clean database and session, a later start, and FCM on a local server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, started in
     * setUpApp and shut down in stopFcm, and requests never carry over between tests.
     */
    protected MockWebServer fcm = new MockWebServer();

    @Before
    public void setUpApp() throws Exception {
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
        // With RanBefore set to true the launch skips the first-run path; HomeTest clears the
        // preferences to exercise that path.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("RanBefore", true).commit();
        fcm.start();
        // The server's base URL goes out through the fcm.url system property, and BookingsTest
        // later checks that requests arrive at /fcm/send on it.
        System.setProperty("fcm.url", fcm.url("/").toString());
        idle();
    }

    @After
    public void stopFcm() throws Exception {
        fcm.shutdown();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the launcher starts, with the given extras. */
    @SuppressWarnings("unchecked")
    protected static ActivityController<Activity> launch(Intent extras) throws Exception {
        // The launcher intent names the activity class, so tests follow whatever the manifest
        // declares, and the given extras are merged onto that intent.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        intent.putExtras(extras);
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() carries the activity from creation through to resumed, and the idle() after it
        // delivers whatever the activity posted along the way.
        ActivityController<Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    protected static Activity launch() throws Exception {
        return launch(new Intent()).get();
    }

    protected static void account(String email, String password) {
        // The account is created and then signed out, so only signIn leaves a session; both
        // helpers use the same fixed password.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        FirebaseAuth.getInstance().signOut();
    }

    protected static void signIn(String email) {
        account(email, "secreto1");
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secreto1");
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The first view of the given class in the tree, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // The root itself is checked first, then its children in order, so the first match in
        // pre-order wins; the result is null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list that the dialog fragment with the given tag shows. */
    protected static ListView list(Activity activity, String tag) {
        // A tag with no fragment gives null here, and the getDialog call on it then fails the
        // test.
        Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return find(((DialogFragment) dialog).getDialog().getWindow().getDecorView(), ListView.class);
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }
}
