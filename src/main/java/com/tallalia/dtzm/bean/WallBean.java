/*
 * Plain data for one wallpaper, filled by Gson from the JSON list by field name. Only like and
 * islike have setters, so they are the only fields changed after loading. Being Serializable, a
 * bean can be put into an Intent extra whole.
 */
package com.tallalia.dtzm.bean;

import java.io.Serializable;

/**
 * 一张壁纸：title 是 assets/wallpaper/ 下的文件名（.jpg 图片或 .mp4 视频），type 是它所属的分类。
 */
public class WallBean implements Serializable {
    private String title;
    private String desc;
    private String type;
    private int like;
    private int islike;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }

    @Override
    public String toString() {
        return "WallBean{title='" + title + "', desc='" + desc + "', type='" + type
                + "', like=" + like + ", islike=" + islike + "}";
    }
}
