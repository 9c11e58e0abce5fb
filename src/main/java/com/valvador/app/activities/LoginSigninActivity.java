/*
 * Shows the login and sign-up layout in full screen, with the window's fullscreen flag set and the
 * system bars hidden through the decor view.
 */
package com.valvador.app.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.valvador.app.R;

public class LoginSigninActivity extends BaseActivity {


    private Button btnTienda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signin);

        View decorView = getWindow().getDecorView();
        // The window flag and the decor view's UI flag both request full screen, so the status bar
        // stays hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

    }

}
