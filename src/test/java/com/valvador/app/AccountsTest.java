/*
 * Drives the home screen through every account path under Robolectric: the toolbar menu for each
 * role, log-in, account creation, password reset, log-out and QR sign-in. The helpers click a menu
 * item and build the started activity from the captured intent. They fill its email and password
 * fields and hand its result back to the home. The home is then expected to finish and start a
 * fresh copy of itself. Assertions read the visible menu titles, the message of the latest dialog,
 * stored preferences and the last FirebaseMessaging log line. idle() is called after each step
 * that starts asynchronous work, so callbacks land before the checks.
 */
package com.valvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;

import com.valvador.app.activities.MainActivity;
import com.valvador.app.activities.ReaderQRActivity;
import com.valvador.common.Configuration;
import com.google.firebase.auth.FirebaseAuth;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class AccountsTest extends AppTest {

    /**
     * Visible titles in toolbar order, each followed by |, in the form menu() builds. The three
     * roles share only Compartir, and Cerrar sesión appears only when someone is signed in.
     */
    private static final String GUEST_MENU = "Iniciar sesión|Lector QR|Mis reservas|Ofertas|Compartir|";
    private static final String USER_MENU = "Lector QR|Mis reservas|Notificaciones|Ofertas|Compartir|Cerrar sesión|";
    private static final String ADMIN_MENU = "Reservas|Compartir|Cerrar sesión|";

    private static String menu(Activity home) {
        // Lets pending work settle first, since the menu's visibility can depend on sign-in state
        // read after launch.
        idle();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped, so only the role's own entries count. The trailing | makes
            // equals compare whole lists, not prefixes.
            if (menu.getItem(i).isVisible()) shown.append(menu.getItem(i).getTitle()).append('|');
        }
        return shown.toString();
    }

    /** Opens the given menu item of the home and starts the activity that it starts for result. */
    private static Activity open(Activity home, int item) {
        shadowOf(home).clickMenuItem(item);
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        // The log-in and QR screens are both started for result with LOGREG_REQUEST. A plain
        // start, or another code, fails here.
        assertEquals(MainActivity.LOGREG_REQUEST, next.requestCode);
        // Builds the real class named in the intent, so the test drives the same screen the app
        // would start.
        Activity screen = Robolectric.buildActivity(activityClass(next.intent), next.intent).setup().get();
        idle();
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    private static Activity fill(Activity login, String email, String password, int button) {
        ((EditText) login.findViewById(R.id.et_user)).setText(email);
        ((EditText) login.findViewById(R.id.et_pass)).setText(password);
        // Both fields are set before the click, so the button id alone tells log-in apart from
        // sign-up.
        click(login.findViewById(button));
        return login;
    }

    private static String shown() {
        return text(dialog(), android.R.id.message);
    }

    /** Hands the screen's result to the home, and returns the home that restarts from it. */
    private static Activity back(Activity home, Activity screen) {
        // The screen must have finished itself. receiveResult then replays onActivityResult on the
        // home, which must finish and start a new home; that new home is built here from the
        // captured intent.
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), new Intent());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertTrue(home.isFinishing());
        Activity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        return restarted;
    }

    private static String topics() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseMessaging");
        // The last line logged under FirebaseMessaging is expected to name the topics of the
        // latest subscription.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void menuFollowsTheRole() throws Exception {
        // Each role launches a fresh home instead of reusing the previous one.
        assertEquals(GUEST_MENU, menu(launch()));
        signIn("ana@correo.example");
        assertEquals(USER_MENU, menu(launch()));
        signIn(Configuration.USER_ADMIN);
        assertEquals(ADMIN_MENU, menu(launch()));
    }

    @Test
    public void logInFromTheMenuRestartsHomeWithTheUserMenu() throws Exception {
        account("ana@correo.example", "secreto1");
        Activity home = launch();
        Activity login = fill(open(home, R.id.menu_login), "ana@correo.example", "secreto1", R.id.btn_login);

        // A successful log-in shows login_correct with an Aceptar button, and the result is set
        // only after that button is clicked.
        assertEquals(login.getString(R.string.login_correct), shown());
        assertEquals("Aceptar", text(dialog(), android.R.id.button1));
        click(dialog().findViewById(android.R.id.button1));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        assertEquals("ana@correo.example", prefs.getString("shared_user", ""));
        // Only the email is kept for the next log-in; the password key must be absent.
        assertFalse(prefs.contains("shared_pass"));
        // An ordinary user is subscribed to the Users topic.
        assertEquals("topics [Users]", topics());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // RESULT_OK is what makes the home restart with the user menu.
        assertEquals(USER_MENU, menu(back(home, login)));

        // Reopening log-in shows the stored email already filled in.
        EditText user = open(home, R.id.menu_login).findViewById(R.id.et_user);
        assertEquals("ana@correo.example", user.getText().toString());
    }

    @Test
    public void adminLogInSubscribesToTheAdminTopic() throws Exception {
        account(Configuration.USER_ADMIN, "secreto1");
        Activity login = fill(open(launch(), R.id.menu_login), Configuration.USER_ADMIN, "secreto1", R.id.btn_login);
        click(dialog().findViewById(android.R.id.button1));

        // The admin is subscribed to the app-name topic that ChatActivity pushes to, instead of
        // Users.
        assertEquals("topics [fotoestudiofotometro]", topics());
    }

    @Test
    public void logInRejectsEmptyFieldsShortPasswordsAndWrongAccounts() throws Exception {
        account("ana@correo.example", "secreto1");
        Activity login = open(launch(), R.id.menu_login);
        // Captured so the checks below can prove the invalid fills opened no new dialog.
        Dialog before = dialog();

        // An empty email and a 5-character password are both flagged on their fields before any
        // account request.
        fill(login, "", "corta", R.id.btn_login);
        assertEquals("Necesario.", ((EditText) login.findViewById(R.id.et_user)).getError());
        assertEquals("Mínimo 6 caracteres.", ((EditText) login.findViewById(R.id.et_pass)).getError());
        // The same field checks apply to sign-up.
        fill(login, "ana@correo.example", "", R.id.btn_signin);
        assertEquals("Necesario.", ((EditText) login.findViewById(R.id.et_pass)).getError());
        assertEquals(before, dialog());

        // An unknown email and a wrong password each get their own message, and neither leaves a
        // user signed in.
        fill(login, "nadie@correo.example", "secreto1", R.id.btn_login);
        assertEquals(login.getString(R.string.user_doesnt_exists), shown());
        assertEquals("Aceptar", text(dialog(), android.R.id.button1));
        fill(login, "ana@correo.example", "otraclave", R.id.btn_login);
        assertEquals(login.getString(R.string.pass_doesnt_match), shown());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void createAccountLogsTheNewUserIn() throws Exception {
        Activity home = launch();
        // Sign-up also signs the new account in, so the home comes back with the user menu.
        Activity login = fill(open(home, R.id.menu_login), "nuevo@correo.example", "secreto1", R.id.btn_signin);

        assertEquals(login.getString(R.string.succesfully_create_account), shown());
        click(dialog().findViewById(android.R.id.button1));
        assertEquals(USER_MENU, menu(back(home, login)));
    }

    @Test
    public void createAccountRejectsMalformedAndTakenEmails() throws Exception {
        account("ana@correo.example", "secreto1");
        Activity login = open(launch(), R.id.menu_login);

        // A missing @ gives invalid_mail, and a taken email gives mail_exists whatever the
        // password.
        fill(login, "ana-correo", "secreto1", R.id.btn_signin);
        assertEquals(login.getString(R.string.invalid_mail), shown());
        fill(login, "ana@correo.example", "secreto2", R.id.btn_signin);
        assertEquals(login.getString(R.string.mail_exists), shown());
        // A failed sign-up leaves the screen open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheMailOnlyForAKnownEmail() throws Exception {
        account("ana@correo.example", "secreto1");
        Activity login = open(launch(), R.id.menu_login);

        // Runs the reset dialog once for a known email and once for an unknown one. button2 is its
        // OK and closes it either way.
        for (String email : new String[]{"ana@correo.example", "nadie@correo.example"}) {
            click(login.findViewById(R.id.btn_forgot_password));
            Dialog ask = dialog();
            ((EditText) ask.findViewById(android.R.id.text1)).setText(email);
            assertEquals(login.getString(android.R.string.ok), text(ask, android.R.id.button2));
            click(ask.findViewById(android.R.id.button2));
            assertFalse(ask.isShowing());
        }
        java.util.List<Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // The list ends ask, result, ask, result, so the known email's result sits third from the
        // end. The unknown email's result is the latest dialog and reads invalid_mail.
        assertEquals(login.getString(R.string.send_mail_reset_pass), text(dialogs.get(dialogs.size() - 3), android.R.id.message));
        assertEquals(login.getString(R.string.invalid_mail), shown());
    }

    @Test
    public void logOutFromTheMenuBringsBackTheGuestMenu() throws Exception {
        signIn("ana@correo.example");
        Activity home = launch(new Intent().putExtra("publi", true)).get();
        // The publi extra makes the home start another activity first. Taking that intent off the
        // queue means the next one read is the restart.
        shadowOf(home).getNextStartedActivity();
        shadowOf(home).clickMenuItem(R.id.menu_logout);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        // The restart carries no extras, so publi is not replayed for the guest.
        assertNull(restart.getExtras());
        assertEquals(GUEST_MENU, menu(Robolectric.buildActivity(MainActivity.class, restart).setup().get()));
    }

    @Test
    public void qrCodeWithAnAccountSignsIn() throws Exception {
        account("ana@correo.example", "secreto1");
        Activity home = launch();
        ReaderQRActivity reader = (ReaderQRActivity) open(home, R.id.menu_qr_reader);

        // A well-formed code for an unknown account fails the sign-in, shows the QR error and
        // keeps the reader open.
        reader.handleResult(new Result("nadie@correo.example\nsecreto1", null, null, BarcodeFormat.QR_CODE));
        idle();
        assertEquals("El código QR no es válido", text(dialog(), android.R.id.message));
        assertFalse(reader.isFinishing());

        // A known account's email and password on two lines sign in and return RESULT_OK, which
        // restarts the home with the user menu.
        reader.handleResult(new Result("ana@correo.example\nsecreto1", null, null, BarcodeFormat.QR_CODE));
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals(USER_MENU, menu(back(home, reader)));
    }
}
