package com.zalmetec.sunny.common.global;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.widget.MaterialDialog;

/**
 * Keeps only the most recently created dialog in a static field; dismiss acts on that one.
 */
public class DialogHelper {

    /**
     * 展示带进度条的Dialog
     *
     * @param context
     * @param msg
     */
    public static void showLoadingDialog(Context context, String msg) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_progressbar, null);
        showDialog(context, null, v, msg);
    }

    /**
     * 展示带进度条的Dialog
     * @param context
     * @param msg
     * @param persent
     * @return
     */
    public static View showLoadingDialog(Context context, String msg, int persent) {
        // Returns the inflated view so the caller can update it while the dialog is shown.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_progressbar_with_persent, null);
        showDialog(context, null, v, msg);
        return v;
    }

    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, "请稍候");
    }

    public static void showCustomDialog(Context context, View customView, String... params) {
        /**
         * params must be {title, msg, cancel, ok}
         */

        showDialog(context, null, customView, params);

    }

    /**
     * 展示对话框
     * String... params 必须按照 title, msg, cancel, ok的顺序
     *
     * @param context
     * @param listener 监听事件, 为空则`确定`按钮不可用
     * @param customView 自定义布局 此参数若填充，其他参数可为空
     * @param params 对话框的文字设置
     */
    public static void showDialog(Context context, final View.OnClickListener listener, View customView
                 , String... params) {
        // No cancel button on this path.
        showDialog(context, listener, customView, false, params);
    }

    /**
     * 展示对话框
     * String... params 必须按照 title, msg, cancel, ok的顺序
     *
     * @param context
     * @param listener 监听事件, 为空则`确定`按钮不可用
     * @param customView 自定义布局 此参数若填充，其他参数可为空
     * @param params 对话框的文字设置
     */
    public static void showDialog(Context context, final View.OnClickListener listener, View customView
            , boolean isCancel, String... params) {
        MaterialDialog alert = new MaterialDialog(context);
        // A dialog still showing is closed first, so the one kept below is the only one open.
        if (mDialog != null && mDialog.isShow()){
            mDialog.dismiss();
        }
        mDialog = alert;
        String ok = null;
        String cancel = null;
        String title = null;
        String msg = null;
        // Missing trailing params throw and stop the assignments at that point, leaving the rest
        // null. For example, two params set only the title and msg.
        try {
            title = params[0];
            msg = params[1];
            cancel = params[2];
            ok = params[3];
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // A null or empty title falls back to the app name; a null message becomes an empty one.
        alert.setTitle(title == null || TextUtils.isEmpty(title)
                ? context.getString(R.string.app_name) : title)
                .setMessage(msg == null || TextUtils.isEmpty(msg) ? "" : msg);

        // Without a listener there is no positive button at all.
        if (listener != null) {
            alert.setPositiveButton(ok == null
                    || TextUtils.isEmpty(ok) ? context.getString(R.string.done) : ok, listener);
        }
        if (isCancel) {
            // The cancel button closes the dialog through the static dismiss.
            alert.setNegativeButton(cancel == null
                            || TextUtils.isEmpty(cancel) ? context.getString(R.string.cancel) : cancel,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
        }

        alert.setContentView(customView).show();
    }

    private static MaterialDialog mDialog;

    /**
     * Clears mDialog only when it was showing; otherwise the reference stays.
     */
    public static void dismiss() {
        if (mDialog != null && mDialog.isShow()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
