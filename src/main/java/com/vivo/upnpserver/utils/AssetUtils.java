package com.vivo.upnpserver.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Finds the copy of an asset for the phone's language: "<language>-<country>/<name>", then
 * "<language>/<name>", else the asset itself.
 */
public class AssetUtils {
    public static String getAssetPath(Context context, String fileName) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String[] candidates = {
                locale.getLanguage() + "-" + locale.getCountry() + "/" + fileName,
                locale.getLanguage() + "/" + fileName};
        AssetManager assets = context.getAssets();
        for (String candidate : candidates) {
            try (InputStream in = assets.open(candidate)) {
                return candidate;
            } catch (IOException ignored) {
                // not there: try the next one
            }
        }
        return fileName;
    }
}
