/*
 * Mutable static strings, so any assignment changes them for every later reader; path is catalog
 * with a trailing slash.
 */
package com.tallalia.dtzm.utils;

/**
 * 没有指定模型时使用的 Live2D 模型：assets 里自带的那一个。
 */
public class Moc3Utils {
    public static String path = "baomao/";
    public static String catalog = "baomao";
    public static String bgPath = "pop_live2d_bg.png";
}
