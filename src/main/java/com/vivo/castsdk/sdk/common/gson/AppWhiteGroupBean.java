/*
 * Holds four sets of package names and a list version number as public fields, with no logic; each
 * set stays null until assigned.
 */
package com.vivo.castsdk.sdk.common.gson;

import java.util.HashSet;

public class AppWhiteGroupBean {
    //所有应用的白名单 列表
    public HashSet<String> appWhiteList;
    //多窗口 应用的白名单 列表
    public HashSet<String> multipleWindowWhiteList;
    //Music应用的白名单列表
    public HashSet<String> appMusicWhiteList;
    public HashSet<String> appRelyWhiteList;

    // 应用白名单列表版本号
    public int versionCode;
}
