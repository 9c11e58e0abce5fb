/*
 * Builds SweetAlertDialog instances for alerts, confirmations, progress, text input and custom
 * views. Each builder sets the dialog type, title, message, button texts and listeners. Most
 * methods only configure and return the dialog, so the caller must call show(). showAlertDialog
 * and newCustomDialog show it themselves. In the builders that take an icon, -1 means no custom
 * image, and no method keeps state between calls.
 */
package com.valvador.app.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valvador.app.R;

public class Dialogs {
	
	/**
	 * Plain dialog with a single confirm button. The dismiss listener may be null, as the
	 * reservation code passes, which leaves the dialog with no dismiss callback.
	 */
	public static Dialog newAlertDialog(final Context c, String title, String message, String textButton, DialogInterface.OnDismissListener onDismissListener) {
		SweetAlertDialog dialog = new SweetAlertDialog(c, SweetAlertDialog.NORMAL_TYPE);
		dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText(textButton);
        dialog.setOnDismissListener(onDismissListener);
		return dialog;
	}
	
	/**
	 * Success variant without a dismiss listener. Apart from that it matches the next overload.
	 */
	public static Dialog newSuccessAlertDialog(final Context c, String title, String message, String textButton) {
        SweetAlertDialog dialog = new SweetAlertDialog(c, SweetAlertDialog.SUCCESS_TYPE);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText(textButton);
        return dialog;
	}
	
	public static Dialog newSuccessAlertDialog(final Context c, String title, String message, String textButton, DialogInterface.OnDismissListener onDismissListener) {
        SweetAlertDialog dialog = new SweetAlertDialog(c, SweetAlertDialog.SUCCESS_TYPE);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText(textButton);
        dialog.setOnDismissListener(onDismissListener);
        return dialog;
	}
	
	/**
	 * Error variant without a dismiss listener, used where the caller only needs the user to read
	 * the message.
	 */
	public static Dialog newErrorAlertDialog(final Context c, String title, String message, String textButton) {
        SweetAlertDialog dialog = new SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText(textButton);
        return dialog;
	}
	
	public static Dialog newErrorAlertDialog(final Context c, String title, String message, String textButton, DialogInterface.OnDismissListener onDismissListener) {
        SweetAlertDialog dialog = new SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText(textButton);
        dialog.setOnDismissListener(onDismissListener);
        return dialog;
	}
	
	/**
	 * The button texts come from the platform's OK and Cancel strings, and the image is always the
	 * launcher icon. It returns the broader Dialog type, so callers that need SweetAlertDialog
	 * setters should use the overload below.
	 */
	public static Dialog newConfirmDialog(final Context c, String title, String message, SweetAlertDialog.OnSweetClickListener okButtonListener, SweetAlertDialog.OnSweetClickListener cancelButtonListener) {
		SweetAlertDialog dialog = new SweetAlertDialog(c, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
				.setTitleText(title)
				.setContentText(message)
		        .setConfirmText(c.getString(android.R.string.ok))
		        .setCustomImage(R.drawable.ic_launcher)
		        .setConfirmClickListener(okButtonListener)
		        .setCancelText(c.getString(android.R.string.cancel))
		        .setCancelClickListener(cancelButtonListener);
		return dialog;	
	}
	
	/**
	 * Fully configurable confirm dialog. It returns SweetAlertDialog, so callers can keep calling
	 * its setters before showing it.
	 */
	public static SweetAlertDialog newConfirmDialog(final Context c, String title, String message, SweetAlertDialog.OnSweetClickListener okButtonListener, SweetAlertDialog.OnSweetClickListener cancelButtonListener, String positiveButtontext, String negativeButtontext, int iconResource) {
		SweetAlertDialog dialog = new SweetAlertDialog(c, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
				.setTitleText(title)
				.setContentText(message)
		        .setConfirmText(positiveButtontext)
		        .setConfirmClickListener(okButtonListener)
		        .setCancelText(negativeButtontext)
		        .setCancelClickListener(cancelButtonListener);
        // -1 is the sentinel for no icon. For example, iconResource = R.drawable.ic_launcher sets
        // that image, while -1 passes null instead of a resource id.
        if (iconResource != -1) {
            dialog.setCustomImage(iconResource);
        }
        else {
            dialog.setCustomImage(null);
        }
        return dialog;
	}
	
	/**
	 * Builds and immediately shows a plain dialog. No button text or listener is set here, and no
	 * reference is returned, so the caller cannot dismiss it later.
	 */
	public static void showAlertDialog(Context context, String title, String message) {
		SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
		dialog.setTitleText(title);
		dialog.setContentText(message);
		dialog.show();
	}
	
	/**
	 * The title is always the app name from resources. status is unboxed for setCancelable, so it
	 * must not be null. false stops the user from dismissing the spinner with the back key or an
	 * outside tap.
	 */
	public static SweetAlertDialog newProgressDialog(final Context context, String message,
                                                     Boolean status) {
        SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setContentText(message);
        progressDialog.setTitleText(context.getString(R.string.app_name));
        progressDialog.setCancelable(status);
        return progressDialog;
	}

    /**
     * Uses the same button, listener and -1 icon handling as the eight-argument newConfirmDialog.
     * The returned dialog is not shown yet.
     */
    public static SweetAlertDialog newEditTextDialog(final Context c, String title, String message, SweetAlertDialog.OnSweetClickListener okButtonListener, SweetAlertDialog.OnSweetClickListener cancelButtonListener, String positiveButtontext, String negativeButtontext, int iconResource) {
        // type 6: dialog with a single text input
        SweetAlertDialog dialog = new SweetAlertDialog(c, 6)
                .setTitleText(title)
                .setContentText(message)
                .setCancelText(negativeButtontext)
                .setCancelClickListener(cancelButtonListener)
                .setConfirmText(positiveButtontext)
                .setConfirmClickListener(okButtonListener);
        if (iconResource != -1) {
            dialog.setCustomImage(iconResource);
        }
        else {
            dialog.setCustomImage(null);
        }
        return dialog;
    }

    /**
     * The hints are placeholder texts and the two String text arguments are the fields' starting
     * values. Both are applied before the message and buttons.
     */
    public static SweetAlertDialog newTwoEditTextDialog(final Context c, String title, String message, String editTextHint1, String editTextHint2, String editTextText1, String editTextText2, SweetAlertDialog.OnSweetClickListener okButtonListener, SweetAlertDialog.OnSweetClickListener cancelButtonListener, String positiveButtontext, String negativeButtontext, int iconResource) {
        // type 7: dialog with two text inputs
        SweetAlertDialog dialog = new SweetAlertDialog(c, 7)
                .setTitleText(title)
                .setTwoEditTextHint1(editTextHint1)
                .setTwoEditTextHint2(editTextHint2)
                .setTwoEditTextString1(editTextText1)
                .setTwoEditTextString2(editTextText2)
                .setContentText(message)
                .setCancelText(negativeButtontext)
                .setCancelClickListener(cancelButtonListener)
                .setConfirmText(positiveButtontext)
                .setConfirmClickListener(okButtonListener);
        if (iconResource != -1) {
            dialog.setCustomImage(iconResource);
        }
        else {
            dialog.setCustomImage(null);
        }
        return dialog;
    }

    /**
     * Unlike the other builders, this one shows the dialog and returns nothing. The caller keeps
     * no reference to it outside the button listeners.
     */
    public static void newCustomDialog(final Context c, String title, String message, View view, SweetAlertDialog.OnSweetClickListener okButtonListener, SweetAlertDialog.OnSweetClickListener cancelButtonListener, String positiveButtontext, String negativeButtontext, int iconResource) {
        // type 8: dialog hosting a custom view
        SweetAlertDialog dialog = new SweetAlertDialog(c, 8)
                .setTitleText(title)
                .setContentText(message)
                .setCancelText(negativeButtontext)
                .setCancelClickListener(cancelButtonListener)
                .setConfirmText(positiveButtontext)
                .setConfirmClickListener(okButtonListener);
        if (iconResource != -1) {
            dialog.setCustomImage(iconResource);
        }
        else {
            dialog.setCustomImage(null);
        }
        // show() runs before the custom layout is fetched, so the view is inserted into a dialog
        // already on screen. The view must not already have a parent, or addView throws.
        dialog.show();
        FrameLayout fl = dialog.getCustomLayout();
        fl.addView(view);
    }
}
