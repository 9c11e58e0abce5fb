/*
 * Turns a scanned QR code into a Firebase sign-in. The scanner view fills the screen and runs the
 * camera only between onResume and onPause, handing each decoded code to handleResult. A code with
 * exactly two lines is tried as email and password. Success ends the activity with RESULT_OK for
 * whoever started it. A code of the wrong shape, or a failed sign-in, shows an error dialog and
 * resumes scanning.
 */
package com.valvador.app.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.valvador.app.helpers.Dialogs;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Signs in with a QR code holding an account's email and password, one per line.
 */
public class ReaderQRActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on every resume, together with starting the camera, so each
        // return to the screen scans anew.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Trims, then splits on newlines together with any blanks around them. For example
        // "user\r\n  pass " gives ["user", "pass"], and blank lines in between merge into one
        // separator. A single-line code gives a length of 1 and is rejected.
        String[] lines = rawResult.getText().trim().split("\\s*\\n\\s*");
        if (lines.length != 2) {
            showError();
            return;
        }
        FirebaseAuth.getInstance().signInWithEmailAndPassword(lines[0], lines[1])
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // The listener is bound to this activity, so it is not called once the
                        // activity has stopped.
                        if (task.isSuccessful()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showError();
                        }
                    }
                });
    }

    private void showError() {
        Dialogs.newErrorAlertDialog(this, "", "El código QR no es válido", "Volver").show();
        // The scanner stops delivering after a result, so the preview is resumed here to let the
        // next code be read.
        mScannerView.resumeCameraPreview(this);
    }
}
