package com.zalmetec.sunny;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.os.SystemClock;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.StartPage;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.module.main.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's start as a user sees it: the start page moves on to the main screen, which lists the stations. */
public class StartAppTest extends AppTest {

    @Test
    public void startShowsMainScreenWithStations() throws Exception {
        StartPage start = launch(StartPage.class);
        Animation animation = start.findViewById(R.id.bglayout).getAnimation();
        // The framework runs a view's animation while it draws frames; here the frames are stepped by hand.
        Transformation t = new Transformation();
        animation.getTransformation(SystemClock.uptimeMillis(), t);
        later(animation.getDuration() + 100);
        animation.getTransformation(SystemClock.uptimeMillis(), t);
        assertTrue(start.isFinishing());
        final MainActivity main = follow(start, MainActivity.class);
        waitFor(() -> screenText(main).contains("km") || screenText(main).contains("m |"));
        String text = screenText(main);
        System.out.println("MainActivity shows: " + text);
        assertTrue(text, text.contains("首页") && text.contains("充电") && text.contains("我的"));
    }

    @Test
    public void savedLoginYoungerThanSevenDaysLogsInAgainAtStart() throws Exception {
        LoginUserHelper user = LoginUserHelper.getHelper();
        user.logOut();
        login("13800000000", "123456"); // saves the login
        user.logOut(); // the app starts anew: the saved login is left
        StartPage start = launch(StartPage.class);
        waitFor(() -> user.isLogined());
        assertEquals("13800000000", user.getUserInfo().mobile);

        SharedPreferences saved = start.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        long day = 24 * 60 * 60 * 1000L;
        user.logOut();
        saved.edit().putLong("time", System.currentTimeMillis() - 7 * day + 60000).apply();
        launch(StartPage.class);
        waitFor(() -> user.isLogined());

        user.logOut();
        saved.edit().putLong("time", System.currentTimeMillis() - 7 * day - 60000).apply();
        launch(StartPage.class);
        for (int i = 0; i < 30; i++) {
            later(10);
            Thread.sleep(10);
        }
        assertFalse(user.isLogined());
    }
}
