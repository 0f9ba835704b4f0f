/*
 * Builds the view tree that BaseActivity installs as its content: a full-size FrameLayout holding
 * the screen's own layout and, above it, the shared toolbar with a title text, a city label and a
 * location progress bar. The constructor fills the root in order: first the content, pushed down
 * by the action bar height unless the theme overlays the action bar, then the toolbar layout,
 * which as the later child draws on top. Callers then read the root and toolbar and change the
 * title, city and progress views through the public methods.
 */
package com.zalmetec.sunny.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.module.main.ui.RegionSelectActivity;

public class TitleBarHelper {

    /**
     * Read by index in inflateContent, where index 0 is the overlay flag and index 1 the action
     * bar height, so this order must match.
     */
    private static int[] themeAttrs = {R.attr.windowActionBarOverlay,
            R.attr.actionBarSize};

    private Context context;
    private LayoutInflater inflater;

    private FrameLayout rootLayout;
    private View contentView;

    private Toolbar toolbar;
    private TextView cityView;
    private TextView titleView;
    private ProgressBar progressBar;

    private int actionBarHeight = 0;

    public TitleBarHelper(Context context, int resId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Must come first, since both later steps add children to rootLayout.
        createRootLayout();
        inflateContent(resId);
        initToolbar();
    }

    private void createRootLayout() {
        this.rootLayout = new FrameLayout(this.context);
        ViewGroup.LayoutParams rootLp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.rootLayout.setLayoutParams(rootLp);
    }

    private void initToolbar() {
        // With a parent given, inflate attaches the layout and returns that parent, so the lookups
        // below search the whole root.
        View toolbarLayout = inflater.inflate(R.layout.toolbar, this.rootLayout);
        toolbar = (Toolbar) toolbarLayout.findViewById(R.id.toolbar);
        titleView = (TextView) toolbarLayout .findViewById(R.id.tb_title);
        cityView = (TextView) toolbarLayout.findViewById(R.id.tv_city);
        progressBar = (ProgressBar) toolbarLayout.findViewById(R.id.progress_loc);

        setCityClickListener();

        toolbar.setBackgroundColor(context.getResources().getColor(R.color.toolbar_bg));
        //去除Toolbar默认标题
        toolbar.setTitle("");

    }

    private void setCityClickListener() {
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is the one given to the constructor; BaseActivity passes itself, so this
                // starts from an Activity.
                Intent intent = new Intent(context, RegionSelectActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private void inflateContent(int resId) {
        // Inflated with no parent, so the layout's own root parameters are dropped and contentLp
        // below is used instead.
        this.contentView = inflater.inflate(resId, null);

        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        final TypedArray styledAttributes = context
                .getTheme().obtainStyledAttributes(themeAttrs);
        boolean windowActionBarOverlay = styledAttributes.getBoolean(0,
                false);
        // Falls back to the library's default action bar height when the theme does not define
        // actionBarSize.
        actionBarHeight = (int) styledAttributes.getDimension(1,
                (int) context.getResources().getDimension(
                        R.dimen.abc_action_bar_default_height_material));
        styledAttributes.recycle();

        contentLp.topMargin = windowActionBarOverlay ? 0 : actionBarHeight;
        this.rootLayout.addView(contentView, contentLp);
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public TextView getCityView() {
        return cityView;
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void hideCity() {
        cityView.setVisibility(View.GONE);
    }

    public void showCity() {
        cityView.setVisibility(View.VISIBLE);
    }
}
