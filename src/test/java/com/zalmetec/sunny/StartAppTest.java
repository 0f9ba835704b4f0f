package com.zalmetec.sunny;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.os.SystemClock;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.StartPage;
import com.zalmetec.sunny.module.main.ui.MainActivity;

import org.junit.Test;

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
}
