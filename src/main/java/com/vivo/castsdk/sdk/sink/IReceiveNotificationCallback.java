/*
 * Single-method listener that takes a notification's key, type, text and picture lengths, and its
 * payload bytes.
 */
package com.vivo.castsdk.sdk.sink;

public interface IReceiveNotificationCallback {
    void onNotificationReceive(String notificationKey, int notificationType, int textLength, int picLength, byte[] message);
}
