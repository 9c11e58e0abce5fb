/*
 * Runs the home screen: it logs a home analytics event, reacts to push-notification extras on its
 * launch intent, and builds an options menu whose entries depend on whether a guest, a user or an
 * admin is signed in. Menu choices open the reservations dialog, notification settings, a promo
 * page, the store listing, or the login and QR screens. A successful result from those two
 * screens, a logout, or the first launch all go through restartActivity, so the menu is rebuilt
 * from the current sign-in state.
 */
package com.valvador.app.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valvador.app.R;
import com.valvador.app.helpers.Dialogs;
import com.valvador.app.helpers.FirebaseUtils;
import com.valvador.app.helpers.ManageReservation;
import com.valvador.app.model.Reserva;
import com.valvador.app.views.DialogMisReservas;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    /**
     * Analytics handle, created in onCreate and used to log the home screen selection.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Reservations shown to the current user; rebuilt on each showMisReservas call and exposed
     * through the getter and setter below.
     */
    private ArrayList<Reserva> misReservasList;
    /**
     * Request code shared by the login and QR reader screens, so onActivityResult cannot tell
     * which of them returned.
     */
    public final static int LOGREG_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A blank title keeps the toolbar from showing the default activity label.
        setTitle("");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // On the very first run, any existing Firebase session is signed out and the activity is
        // relaunched with the same intent, less its extras, which this instance handles below.
        if(isFirstTime()) {
            FirebaseUtils.logoutFirebase();
            restartActivity();
        }

        // Extras arrive when the activity is opened from a notification; after restartActivity
        // they are cleared, so this block is skipped.
        if(getIntent().getExtras()!=null) {
            String body = getIntent().getExtras().getString("body");
            String type = getIntent().getExtras().getString("type");
            String title = getIntent().getExtras().getString("title");
            String randomUser = getIntent().getExtras().getString("randomUser");

            // Logs every extra key and value, including keys this code never reads.
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d("MainActivity: ", "Key: " + key + " Value: " + value);
            }

            // All four fields must be non-empty; for example, a chat push with an empty randomUser
            // opens nothing.
            if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(randomUser)) {
                if(type.equals("chat")) {
                    Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                    Bundle bundle2 = new Bundle();
                    // The chat screen receives the title as the chat user and randomUser under its
                    // own key.
                    bundle2.putString("user.chat", title);
                    bundle2.putString("ramdon_user.chat", randomUser);
                    intent.putExtras(bundle2);
                    startActivity(intent);
                }
            }

            // The promo page opens once, whether publi or type asks for it.
            if(getIntent().getBooleanExtra("publi", false)) {
                showPubli();
            }
            else if(getIntent().hasExtra("type") && getIntent().getStringExtra("type").equals("publi")) {
                showPubli();
            }
        }


    }

    /**
     * Returns true only on the first call for this app's default preferences: it finds RanBefore
     * unset, stores true, and every later call reads true and returns false.
     */
    private boolean isFirstTime()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            // apply writes to disk in the background, but the in-memory value changes at once, so
            // an immediate second call already returns false.
            editor.apply();
        }
        return !ranBefore;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items leave this true; unknown ids take the superclass answer.
        boolean status = true;

        switch (item.getItemId()) {
            case R.id.menu_mis_reservas:
                showMisReservas();
                break;
            case R.id.menu_logout:
                // Signing out and then restarting makes onCreateOptionsMenu run again and build
                // the guest menu.
                FirebaseUtils.logoutFirebase();
                restartActivity();
                break;
            case R.id.menu_ofertas_url:
                showPubli();
                break;
            case R.id.menu_settings_push_user:
                showSettingsDialogUser();
                break;
            case R.id.menu_share:
                shareInPlayStore();
                break;
            case R.id.menu_login:
                Intent myIntent = new Intent(MainActivity.this, LoginSigninActivity.class);
                // A RESULT_OK from this screen reaches onActivityResult, which restarts the
                // activity with the new sign-in state.
                MainActivity.this.startActivityForResult(myIntent, LOGREG_REQUEST);
                break;
            case R.id.menu_qr_reader:
                Intent intentQR = new Intent(MainActivity.this, ReaderQRActivity.class);
                MainActivity.this.startActivityForResult(intentQR, LOGREG_REQUEST);
                break;
            // Pops one fragment from the back stack and hides the up arrow again.
            case android.R.id.home:
                getSupportFragmentManager().popBackStack();
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                break;
            default:
                status = super.onOptionsItemSelected(item);
        }

        return status;
    }


    /**
     * Opens the promo page in whichever app handles a view intent for that address.
     */
    private void showPubli() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://promo.example/"));
        startActivity(i);
    }

    private void showMisReservas() {

        // A fresh list on each call keeps results from an earlier opening from piling up.
        misReservasList = new ArrayList<>();
        ManageReservation.getAllReservations(new ManageReservation.OnFinished() {
            @Override
            public void returnReservations(ArrayList<Reserva> arrayReservas, DataSnapshot dataSnapshot) {

                // Admins keep every reservation; other users keep only those whose email equals
                // the value returned by FirebaseUtils.getUser.
                for(Reserva reserva : arrayReservas) {
                    if(FirebaseUtils.isAdminLogged()) {
                        misReservasList.add(reserva);
                    }
                    else {
                        if (reserva.getEmail().equals(FirebaseUtils.getUser())) {
                                misReservasList.add(reserva);
                        }
                    }
                }

                // Runs inside the callback, so the dialog opens only after the list has been
                // filled.
                DialogMisReservas dialog = new DialogMisReservas();
                dialog.show(getSupportFragmentManager(), "DialogMisReservas");
            }
        });
    }

    /**
     * Tries the store app's market link first; if no activity can handle it, falls back to the web
     * page for the same package id.
     */
    private void shareInPlayStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void showSettingsDialogUser() {

        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        // Both switches default to on when they have never been saved.
        Boolean pushOfertas = shared.getBoolean("shared_push_ofertas", true);
        Boolean pushPromociones = shared.getBoolean("shared_push_promociones", true);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.settings_push_layout, null);

        final AppCompatCheckBox cbOfertas = (AppCompatCheckBox) view.findViewById(R.id.cb_ofertas);
        final AppCompatCheckBox cbPromociones = (AppCompatCheckBox) view.findViewById(R.id.cb_promociones);

        cbOfertas.setChecked(pushOfertas);
        cbPromociones.setChecked(pushPromociones);

        // Preferences are written only from the ok button; the cancel listener is null, so
        // cancelling leaves the stored values untouched.
        Dialogs.newCustomDialog(this, "Notificaciones", "Recibir notificaciones de:", view, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                SharedPreferences.Editor editor = shared.edit();
                editor.putBoolean("shared_push_ofertas", cbOfertas.isChecked());
                editor.putBoolean("shared_push_promociones", cbPromociones.isChecked());
                editor.apply();

                sweetAlertDialog.dismiss();

            }
        }, null, "ok", "cancel", -1);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        // Admins get the manager menu and other signed-in users get the user menu; in both cases
        // the login entry is hidden.
        if(FirebaseUtils.isUserLogged()) {
            if(FirebaseUtils.isAdminLogged()) {
                inflater.inflate(R.menu.menu_main_gestor, menu);
            }
            else {
                inflater.inflate(R.menu.menu_main_user, menu);
            }

            MenuItem loginItem = menu.findItem(R.id.menu_login);
            loginItem.setVisible(false);
        }
        else {
            // Guests get the user menu with logout and notification settings hidden, since both
            // need a signed-in account.
            inflater.inflate(R.menu.menu_main_user, menu);

            MenuItem item = menu.findItem(R.id.menu_logout);
            item.setVisible(false);
            item = menu.findItem(R.id.menu_settings_push_user);
            item.setVisible(false);
        }

        return true;
    }

    /**
     * Relaunches with the original intent less its extras, so push data is not handled again.
     */
    public void restartActivity()
    {
        Log.v("MainActivity","restartActivity");
        // The copied intent keeps the launch intent's action, data and target but drops its
        // extras; finishing this instance leaves the relaunched one as the only copy.
        Intent mIntent = new Intent(getIntent()).replaceExtras((Bundle) null);
        finish();
        startActivity(mIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("MainActivity","onResume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result that is not RESULT_OK, leaves the activity
        // unchanged.
        if (requestCode == LOGREG_REQUEST && resultCode == RESULT_OK) {
            restartActivity();
        }
    }

    public ArrayList<Reserva> getMisReservasList() {
        return misReservasList;
    }

    public void setMisReservasList(ArrayList<Reserva> misReservasList) {
        this.misReservasList = misReservasList;
    }

    /**
     * Builds a privacy policy dialog with an empty message that cannot be dismissed by tapping
     * outside it; ok just closes it, while cancel finishes the activity.
     */
    private void showAlertDialogTermsOfUse() {

        AlertDialog ad = new AlertDialog.Builder(this)
                .setMessage("")
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Políticas de privacidad")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        ad.show();

    }

}
