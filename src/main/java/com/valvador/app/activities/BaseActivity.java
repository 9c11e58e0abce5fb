/*
 * Keeps one progress dialog per screen, built lazily on the first show and reused after that. A
 * subclass calls showProgressDialog before a long task and hideProgressDialog when it ends.
 */
package com.valvador.app.activities;

import android.support.v7.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valvador.app.helpers.Dialogs;

/**
 * Shared by the app's screens: one progress dialog that long operations show and hide.
 */
public class BaseActivity extends AppCompatActivity {

    private SweetAlertDialog mProgressDialog;

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = Dialogs.newProgressDialog(this, "Cargando...", false);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Hiding before any show, or hiding twice, does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
