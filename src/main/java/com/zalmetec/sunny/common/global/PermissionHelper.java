/*
 * Gates navigation to screens by user level before starting them. Each listed screen maps to the
 * lowest level it needs, and a screen not in the map needs only the visitor level. Both start
 * methods rank the current user as visitor, logged-in or real-name user through LoginUserHelper,
 * then either start the target or open LoginActivity with the target class name and an action
 * type, 0 for a plain start and 1 for a start for result.
 */
package com.zalmetec.sunny.common.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalmetec.sunny.module.charge.ui.ChargeTypeActivity;
import com.zalmetec.sunny.module.mine.ui.CollectActivity;
import com.zalmetec.sunny.module.mine.ui.FeedbackActivity;
import com.zalmetec.sunny.module.mine.ui.LoginActivity;
import com.zalmetec.sunny.module.mine.ui.MyOrderActivity;
import com.zalmetec.sunny.module.mine.ui.MyWalletActivity;
import com.zalmetec.sunny.module.mine.ui.SettingActivity;
import com.zalmetec.sunny.module.mine.ui.UserInfoActivity;

import java.util.HashMap;

public class PermissionHelper {
    /**
     * Levels are compared numerically with >=, so a higher level passes every check a lower one
     * does.
     */
    private static final int VISITOR = 1000;
    private static final int LOGINUSER = 1001;
    private static final int REALNAMEUSER = 1002;
    private static final HashMap<String, Integer> PERMISSIONMAP = new HashMap<>();
    private static PermissionHelper instance;
    private PermissionHelper(){
    }

    static {
        PERMISSIONMAP.put(MyOrderActivity.class.getName(), LOGINUSER);
        PERMISSIONMAP.put(MyWalletActivity.class.getName(), LOGINUSER);
        PERMISSIONMAP.put(CollectActivity.class.getName(), LOGINUSER);
        PERMISSIONMAP.put(SettingActivity.class.getName(), VISITOR);
        PERMISSIONMAP.put(UserInfoActivity.class.getName(), LOGINUSER);
        PERMISSIONMAP.put(FeedbackActivity.class.getName(), LOGINUSER);
        // No entry requires the real-name level, so real-name and logged-in users pass the same
        // checks.
        PERMISSIONMAP.put(ChargeTypeActivity.class.getName(), LOGINUSER);
    }

    public static PermissionHelper getHelper(){
        synchronized (PermissionHelper.class){
            if (instance == null){
                instance = new PermissionHelper();
            }
            return instance;
        }

    }
    public void startActivity(Context context, Intent intent){
        // The intent must name its component, e.g. built with a class, or getComponent returns
        // null here.
        String actClassName = intent.getComponent().getClassName();
        Integer permission = PERMISSIONMAP.get(actClassName) != null ? PERMISSIONMAP.get(actClassName) : VISITOR;
        int currentPermission = LoginUserHelper.getHelper().isLogined() ?
                (LoginUserHelper.getHelper().isRealNameUser() ? REALNAMEUSER : LOGINUSER) : VISITOR;
        Bundle bundle = intent.getExtras();
        // For example a logged-in user without real-name status (1001) opening MyWalletActivity
        // (1001) passes, while a visitor (1000) is sent to login.
        if (currentPermission >= permission){
            context.startActivity(intent);
        } else {
            Intent i = new Intent(context, LoginActivity.class);
            i.putExtra("orginalAction", actClassName);
            i.putExtra("actionType", 0);
            if (bundle != null) {
                i.putExtras(bundle);
            }
            context.startActivity(i);
        }
    }

    public void startActivityForResult(Context context, Intent intent, int requestCode) {
        String actClassName = intent.getComponent().getClassName();
        Integer permission = PERMISSIONMAP.get(actClassName) != null ? PERMISSIONMAP.get(actClassName) : VISITOR;
        int currentPermission = LoginUserHelper.getHelper().isLogined() ?
                (LoginUserHelper.getHelper().isRealNameUser() ? REALNAMEUSER : LOGINUSER) : VISITOR;
        if (currentPermission >= permission) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        } else {
            Intent i = new Intent(context, LoginActivity.class);
            i.putExtra("orginalAction", actClassName);
            i.putExtra("actionType", 1);
            // Unlike startActivity, this redirect carries neither the original extras nor the
            // request code.
            context.startActivity(i);
        }
    }
}
