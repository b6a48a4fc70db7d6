/*
 * Turns usage lists into a report parameter map with one key, "info", whose value is a Gson JSON
 * array with one string map per item. Opened-file entries carry file_type and file_count, and app
 * entries carry pkg and times; counts are turned into strings with String.valueOf.
 */
package com.vivo.castmodule.common.utils;

import com.google.gson.Gson;
import com.vivo.castsdk.sdk.common.gson.AppInfo;
import com.vivo.castsdk.sdk.common.gson.OpenFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportDataUtil {

    /**
     * An empty list gives "info" mapped to "[]"; a null list throws NullPointerException at
     * isEmpty in toMapFileList.
     */
    public static Map<String, String> toMapFile(List<OpenFileInfo> fileInfos) {
        List<Map<String, String>> list = toMapFileList(fileInfos);
        Map<String, String> map = new HashMap<>();
        map.put("info", new Gson().toJson(list));
        return map;
    }

    private static List<Map<String, String>> toMapFileList(List<OpenFileInfo> fileInfos) {
        List<Map<String, String>> list = new ArrayList<>();
        if (fileInfos.isEmpty()) {
            return list;
        }
        // Walks the list by index, so the JSON array keeps the order of fileInfos.
        for (int i = 0; i < fileInfos.size(); i++) {
            Map<String, String> map = new HashMap<>();
            OpenFileInfo fileInfo = fileInfos.get(i);
            map.put("file_type", fileInfo.getFile_type());
            map.put("file_count", String.valueOf(fileInfo.getFile_count()));
            list.add(map);
        }
        return list;
    }

    /**
     * Same shape as toMapFile, for AppInfo entries; an empty list again gives "[]".
     */
    public static Map<String, String> toMapInfo(List<AppInfo> appInfos) {
        List<Map<String, String>> list = toMapInfoList(appInfos);
        Map<String, String> map = new HashMap<>();
        map.put("info", new Gson().toJson(list));
        return map;
    }

    private static List<Map<String, String>> toMapInfoList(List<AppInfo> appInfos) {
        List<Map<String, String>> list = new ArrayList<>();
        if (appInfos.isEmpty()) {
            return list;
        }
        for (int i = 0; i < appInfos.size(); i++) {
            Map<String, String> map = new HashMap<>();
            AppInfo appInfo = appInfos.get(i);
            map.put("pkg", appInfo.getPkg());
            map.put("times", String.valueOf(appInfo.getTimes()));
            list.add(map);
        }
        return list;
    }
}
