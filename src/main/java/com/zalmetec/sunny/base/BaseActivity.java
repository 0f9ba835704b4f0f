/*
 * Supplies a common base for screens: it wraps each subclass layout under a shared toolbar,
 * installs that toolbar as the action bar, closes the screen on the up button and forwards pause
 * and resume to the JPush SDK. Subclasses supply the title and their view setup through two
 * abstract hooks, which setContentView calls in a fixed order.
 */
package com.zalmetec.sunny.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import cn.jpush.android.api.JPushInterface;

import com.zalmetec.edsz.R;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {
    private TitleBarHelper titleBarHelper;

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {

        // 在这里，将完整组装的layout放进框架里
        titleBarHelper = new TitleBarHelper(this, layoutResID);


        // getPageTitle is called before any view exists, so it must not depend on views. A null
        // or empty title keeps the title text from the toolbar layout.
        if (!TextUtils.isEmpty(getPageTitle())) {
            titleBarHelper.setTitle(getPageTitle());
        }

        toolbar = titleBarHelper.getToolbar();
        // Calls the View overload rather than this int overload, so it does not recurse.
        setContentView(titleBarHelper.getRootLayout());

        // Must run before setupToolbar, whose getSupportActionBar call relies on this toolbar
        // being installed first.
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
        // Runs after the wrapped layout is attached, so subclass lookups by id find their views;
        // onContentReady follows as a later hook.
        initViews();
        onContentReady();
    }

    public TitleBarHelper getTitleBarHelper() {
        return titleBarHelper;
    }

    protected void onContentReady() {
    }

    public void setupToolbar(Toolbar toolbar) {
        toolbar.setContentInsetsAbsolute(0, 0);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The up arrow set in setupToolbar reports this id; it closes the screen rather than
            // navigating to a parent.
            case android.R.id.home:
                finish();

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        JPushInterface.onResume(this);

    }

    /**
     * subclass should init the views when this method is call.
     */
    protected abstract void initViews();

    protected abstract String getPageTitle();
}
