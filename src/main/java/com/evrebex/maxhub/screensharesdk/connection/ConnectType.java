package com.evrebex.maxhub.screensharesdk.connection;

/**
 * How the phone reached the board: by scanning its QR code, through the board's access point, or
 * on the same LAN.
 */
public enum ConnectType {
    QR_CODE,
    AP,
    SAME_LAN
}
