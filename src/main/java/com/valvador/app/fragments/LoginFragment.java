/*
 * Lets a user log in, create an account or request a password reset through Firebase
 * Authentication. The form is prefilled from default SharedPreferences. Login and sign-up validate
 * the form first, show the host activity's progress dialog, then report the result in a dialog.
 * Only after a success dialog is dismissed does configureSettingsAndLaunchMenuActivity save the
 * email, move the device to the matching messaging topic and finish the activity with RESULT_OK.
 * The host must be LoginSigninActivity, because it is cast to that class to show and hide
 * progress.
 */
package com.valvador.app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valvador.app.R;
import com.valvador.app.activities.LoginSigninActivity;
import com.valvador.app.helpers.Dialogs;
import com.valvador.app.helpers.MyUtils;
import com.valvador.common.Configuration;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.messaging.FirebaseMessaging;

import mehdi.sakout.fancybuttons.FancyButton;

public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";

    // [START declare_auth]
    private FirebaseAuth mAuth;
    // [END declare_auth]

    private EditText mEmailField;
    private EditText mPasswordField;

    /**
     * Default preferences, holding the last email under "shared_user" and possibly a password
     * under "shared_pass".
     */
    private SharedPreferences mSharedPref;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_login_signin, container, false);

        mEmailField = (EditText) view.findViewById(R.id.et_user);
        mPasswordField = (EditText) view.findViewById(R.id.et_pass);

        mAuth = FirebaseAuth.getInstance();

        // Application context is used so the preferences are not tied to this activity instance.
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // restore saved credentials from SharedPreferences
        String sharedUser = mSharedPref.getString("shared_user", "");
        // configureSettingsAndLaunchMenuActivity always removes this key, so it is filled only if
        // it was written by other code.
        String sharedPass = mSharedPref.getString("shared_pass", "");
        if (!TextUtils.isEmpty(sharedUser)) {
            mEmailField.setText(sharedUser);
        }

        if (!TextUtils.isEmpty(sharedPass)) {
            mPasswordField.setText(sharedPass);
        }


        // btnLogin
        FancyButton btnLogin = (FancyButton) view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current field text; validateForm reads the same fields again, so both
                // agree.
                login(mEmailField.getText().toString(), mPasswordField.getText().toString());
            }
        });

        FancyButton btnSignin = (FancyButton) view.findViewById(R.id.btn_signin);
        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAccount(mEmailField.getText().toString(), mPasswordField.getText().toString());
            }
        });

        Button btnForgotPass = (Button) view.findViewById(R.id.btn_forgot_password);
        btnForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPass();
            }
        });

        // Logs the topic name that admin devices subscribe to.
        Log.v("Valid name", MyUtils.getOnlyStrings(Configuration.APP_NAME) + "--");

        return view;
    }

    /**
     * Opens an input dialog for an email. The first listener, the cancel button, only closes it.
     * The second sends a Firebase reset email and reports the outcome in a separate dialog.
     */
    private void forgotPass() {
        SweetAlertDialog alert = Dialogs.newEditTextDialog(getActivity(), "Introduce el correo", "",
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        String emailAddress = sweetAlertDialog.getEditTextText();
                        FirebaseAuth auth = FirebaseAuth.getInstance();
                        auth.sendPasswordResetEmail(emailAddress)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Log.d(TAG, "Email sent.");

                                            Dialogs.newAlertDialog(getActivity(), "", getString(R.string.send_mail_reset_pass), getString(R.string.aceptar), null).show();

                                        } else {
                                            try {
                                                // Rethrows the task's failure so the catch blocks
                                                // can sort it by type; any FirebaseException is
                                                // shown as an invalid address, and other errors are
                                                // only logged.
                                                throw task.getException();
                                            } catch (FirebaseException e) {
                                                Log.e(TAG, e.getMessage());
                                                Dialogs.newErrorAlertDialog(getActivity(), "", getString(R.string.invalid_mail), getString(R.string.aceptar)).show();

                                            } catch (Exception e) {
                                                Log.e(TAG, e.getMessage());
                                            }

                                        }
                                    }
                                });

                        // The input dialog closes at once, before the reset request completes; the
                        // result dialog appears later from the callback.
                        sweetAlertDialog.cancel();
                    }
                },
                getResources().getString(android.R.string.cancel),
                getResources().getString(android.R.string.ok), -1);

        alert.show();
    }

    /**
     * Ends the login screen with RESULT_OK, which goes back to the activity that started it for a
     * result, such as CalendarFragment with LOGREG_REQUEST.
     */
    private void startMenuActivity() {
        Intent returnIntent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Validation failure returns before any network call. The completion listener is scoped to the
     * activity, and the progress dialog is hidden after either outcome has been handled.
     */
    private void login(String email, String password) {
        Log.d(TAG, "login:" + email);
        if (!validateForm()) {
            return;
        }

        // [START sign_in_with_email]
        ((LoginSigninActivity) getActivity()).showProgressDialog();
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            try {
                                // Unknown user, wrong password and any other failure each get
                                // their own message.
                                throw task.getException();
                            } catch (FirebaseAuthInvalidUserException e) {
                                Dialogs.newErrorAlertDialog(getActivity(), "", getString(R.string.user_doesnt_exists), getString(R.string.aceptar)).show();
                            } catch (FirebaseAuthInvalidCredentialsException e) {
                                Log.e(TAG, e.getMessage());
                                Dialogs.newErrorAlertDialog(getActivity(), "", getString(R.string.pass_doesnt_match), getString(R.string.aceptar)).show();
                            } catch (Exception e) {
                                Log.e(TAG, "login", e);
                                Dialogs.newErrorAlertDialog(getActivity(), "", getString(R.string.error_try_again), getString(R.string.aceptar)).show();
                            }

                        } else {
                            Dialogs.newSuccessAlertDialog(getActivity(), "", getString(R.string.login_correct), getString(R.string.aceptar),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            // Settings are saved and the screen closed only when
                                            // the user dismisses the success dialog.
                                            configureSettingsAndLaunchMenuActivity(email, password);
                                        }
                                    }
                            ).show();
                        }
                        ((LoginSigninActivity) getActivity()).hideProgressDialog();
                    }
                });
        // [END sign_in_with_email]
    }

    /**
     * Mirrors login but creates the account; on success Firebase also signs the new user in, so
     * the same settings step follows.
     */
    private void createAccount(final String email, final String password) {
        Log.d(TAG, "createAccount:" + email);
        if (!validateForm()) {
            return;
        }
        // [START create_user_with_email]
        ((LoginSigninActivity) getActivity()).showProgressDialog();
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (!task.isSuccessful()) {
                            try {
                                // FirebaseAuthWeakPasswordException is a subclass of
                                // FirebaseAuthInvalidCredentialsException, so it must be caught
                                // first or a weak password would be reported as an invalid email.
                                throw task.getException();
                            } catch (FirebaseAuthWeakPasswordException e) {
                                Dialogs.newErrorAlertDialog(getActivity(), "", getString(R.string.pass_weak), getString(R.string.aceptar)).show();
                            } catch (FirebaseAuthInvalidCredentialsException e) {
                                Dialogs.newErrorAlertDialog(getActivity(), "", getString(R.string.invalid_mail), getString(R.string.aceptar)).show();
                            } catch (FirebaseAuthUserCollisionException e) {
                                Dialogs.newErrorAlertDialog(getActivity(), "", getString(R.string.mail_exists), getString(R.string.aceptar)).show();
                            } catch (Exception e) {
                                Log.e(TAG, "createAccount", e);
                                Dialogs.newErrorAlertDialog(getActivity(), "", getString(R.string.error_try_again), getString(R.string.aceptar)).show();
                            }
                        } else {
                            Dialogs.newAlertDialog(getActivity(), "", getString(R.string.succesfully_create_account), getString(R.string.aceptar),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            configureSettingsAndLaunchMenuActivity(email, password);
                                        }
                                    }).show();
                        }
                        ((LoginSigninActivity) getActivity()).hideProgressDialog();
                    }
                });
        // [END create_user_with_email]
    }


    /**
     * Configure settings and launch menu
     *
     * @param email
     * @param password
     */
    private void configureSettingsAndLaunchMenuActivity(String email, String password) {
        // set new SharedPreferences
        SharedPreferences.Editor editor = mSharedPref.edit();
        // Remembers the email for the next prefill.
        editor.putString("shared_user", email);
        // Removes any stored password so it is never kept after a successful login.
        editor.remove("shared_pass");
        // apply writes asynchronously, so the activity can finish without waiting.
        editor.apply();
        // The admin email subscribes to the topic built from Configuration.APP_NAME and leaves
        // "Users"; everyone else does the opposite, so a device is left in only one of the two
        // topics.
        if (email.equals(Configuration.USER_ADMIN)) {
            FirebaseMessaging.getInstance().subscribeToTopic(MyUtils.getOnlyStrings(Configuration.APP_NAME));
            FirebaseMessaging.getInstance().unsubscribeFromTopic("Users");
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("Users");
            FirebaseMessaging.getInstance().unsubscribeFromTopic(MyUtils.getOnlyStrings(Configuration.APP_NAME));
        }

        startMenuActivity();

    }

    /**
     * Checks both fields every time so all errors appear together. The email must be non-empty,
     * and the password non-empty and at least 6 characters; for example, "abc12" fails with the
     * minimum-length error. Passing fields have their errors cleared.
     */
    private boolean validateForm() {
        boolean valid = true;

        String email = mEmailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            mEmailField.setError("Necesario.");
            valid = false;
        } else {
            mEmailField.setError(null);
        }

        String password = mPasswordField.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mPasswordField.setError("Necesario.");
            valid = false;
        } else if (password.length() < 6) {
            mPasswordField.setError("Mínimo 6 caracteres.");
            valid = false;
        } else {
            mPasswordField.setError(null);
        }

        return valid;
    }


}
