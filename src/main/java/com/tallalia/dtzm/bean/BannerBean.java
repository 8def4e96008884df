/*
 * Holds one banner page's drawable resource id, set once in the constructor.
 */
package com.tallalia.dtzm.bean;

/**
 * 轮播图的一页：一张 drawable 资源。
 */
public class BannerBean {
    private int resId;

    public BannerBean(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
