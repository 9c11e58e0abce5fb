// Stand-in for the modified SweetAlertDialog library that the app was written against, which no
// registry serves: a plain Dialog with a title, a message, an optional image, one text field
// (type 6), two (type 7) or a custom layout (type 8), a progress bar, and confirm and cancel buttons.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;

    private final TextView title, content;
    private final ImageView image;
    private final EditText edit1, edit2;
    private final FrameLayout custom;
    private final Button confirm, cancel;
    private OnSweetClickListener confirmListener, cancelListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        // ERROR_TYPE and SUCCESS_TYPE show no icon in this stub, since the image stays hidden
        // until setCustomImage; the library draws an animated error or success mark for them.
        image = add(layout, new ImageView(context), android.R.id.icon, false);
        title = add(layout, new TextView(context), android.R.id.title, true);
        title.setTextSize(20);
        content = add(layout, new TextView(context), android.R.id.message, true);
        edit1 = add(layout, new EditText(context), android.R.id.text1, alertType == 6 || alertType == 7);
        edit2 = add(layout, new EditText(context), android.R.id.text2, alertType == 7);
        custom = add(layout, new FrameLayout(context), android.R.id.custom, alertType == 8);
        add(layout, new ProgressBar(context), android.R.id.progress, alertType == PROGRESS_TYPE);
        confirm = add(layout, new Button(context), android.R.id.button1, alertType != PROGRESS_TYPE);
        confirm.setText(android.R.string.ok);
        cancel = add(layout, new Button(context), android.R.id.button2, false);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, confirm dismisses at once in this stub, unlike the library,
                // which dismisses with its closing animation.
                if (confirmListener != null) confirmListener.onClick(SweetAlertDialog.this);
                else dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) cancelListener.onClick(SweetAlertDialog.this);
                else cancel();
            }
        });
        setContentView(layout);
    }

    private static <T extends View> T add(LinearLayout layout, T view, int id, boolean visible) {
        view.setId(id);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        layout.addView(view);
        return view;
    }

    public SweetAlertDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        content.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirm.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancel.setText(text);
        cancel.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setCustomImage(int resourceId) {
        image.setImageResource(resourceId);
        image.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setCustomImage(Drawable drawable) {
        image.setImageDrawable(drawable);
        image.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setTwoEditTextHint1(String hint) {
        edit1.setHint(hint);
        return this;
    }

    public SweetAlertDialog setTwoEditTextHint2(String hint) {
        edit2.setHint(hint);
        return this;
    }

    public SweetAlertDialog setTwoEditTextString1(String text) {
        edit1.setText(text);
        return this;
    }

    public SweetAlertDialog setTwoEditTextString2(String text) {
        edit2.setText(text);
        return this;
    }

    public String getEditTextText() {
        return edit1.getText().toString();
    }

    public String getTwoEditTextText1() {
        return edit1.getText().toString();
    }

    public String getTwoEditTextText2() {
        return edit2.getText().toString();
    }

    public FrameLayout getCustomLayout() {
        return custom;
    }
}
