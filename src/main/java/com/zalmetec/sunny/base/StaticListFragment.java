/*
 * Paged list base whose constructor runs after the parent's and turns pull-to-refresh off.
 */
package com.zalmetec.sunny.base;

/**
 * 创建静态列表界面
 * 默认不可刷新
 */
public abstract class StaticListFragment<T, V extends BasePresenter<T>> extends RefreshListFragment<T, BasePresenter<T>> {

    public StaticListFragment() {
        refreshable = false;
    }

}
