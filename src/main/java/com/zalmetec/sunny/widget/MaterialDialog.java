package com.zalmetec.sunny.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框: title, message, an optional custom view and up to two buttons. The buttons run only
 * their listeners and leave the dialog open; it closes with dismiss().
 */
public class MaterialDialog {
    private AlertDialog alertDialog;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public MaterialDialog(Context context) {
        alertDialog = new AlertDialog.Builder(context).create();
    }

    public boolean isShow() {
        return alertDialog.isShowing();
    }

    public MaterialDialog setTitle(CharSequence title) {
        alertDialog.setTitle(title);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        alertDialog.setMessage(message);
        return this;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveListener = listener;
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeListener = listener;
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
    }

    /**
     * A null view leaves the dialog with its title and message only.
     */
    public MaterialDialog setContentView(View view) {
        if (view != null) {
            alertDialog.setView(view);
        }
        return this;
    }

    public void show() {
        alertDialog.show();
        // The dialog's own button handling would close it, so the buttons get the listeners instead.
        if (positiveListener != null) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
        if (negativeListener != null) {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        }
    }

    public void dismiss() {
        alertDialog.dismiss();
    }
}
