/*
 * Builds one shared upload client, with a fresh config and a fixed endpoint, the first time
 * getClient is called; later calls return that same instance and ignore the context passed in.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;

public class CloudClientHolder {

    private static cloudstorage.CloudConfig uploadConfig;

    private static cloudstorage.CloudClient client;

    /**
     * Returns the shared upload client, creating it on first use.
     */
    public static cloudstorage.CloudClient getClient(Context context) {
        if (client == null) {
            uploadConfig = cloudstorage.CloudConfig.create();
            client = new cloudstorage.CloudClient("", "", context);
            client.setConfig(uploadConfig);
            client.setEndpoint("upload-pre.example");
        }
        return client;
    }
}
