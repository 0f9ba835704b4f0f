package com.zalmetec.sunny;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.mine.ui.LoginActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in runs, and the app runs in Robolectric against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** Runs the main looper (where replies of background requests arrive) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(10);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Lets the app's clock run on by the given milliseconds, running what falls due. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, null);
    }

    /** The screen that the activity started last, launched as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(cls.getName()))
            fail("expected " + cls.getSimpleName() + " to start, got " + next);
        return launch(cls, next);
    }

    /** Logs in through the login screen, as a user does (the seed user: 13800000000 / 123456). */
    public static void login(String phone, String pwd) {
        LoginActivity screen = launch(LoginActivity.class);
        ((EditText) screen.findViewById(R.id.et_login_mobile)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_login_pwd)).setText(pwd);
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(() -> LoginUserHelper.getHelper().isLogined());
    }

    /** The text of the latest toast; the app's own toasts show it in a view of their own. */
    public static String toast() {
        android.widget.Toast latest = ShadowToast.getLatestToast();
        View view = latest == null ? null : latest.getView();
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(R.id.content)).getText().toString();
    }

    /** The texts the user sees on the screen, in order. */
    public static String screenText(Activity activity) {
        return viewText(activity.getWindow().getDecorView());
    }

    /** The texts the user sees in the view, in order. */
    public static String viewText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), sb);
    }
}
