package com.alnoza.uart.sdk;

public enum AU_BLE_STATE {
    /**
     * Reported when a scan fails.
     */
    UNKNOWN,
    /**
     * The device has been connected and its services are being
     * discovered.
     */
    CONNECTED,
    /**
     * devices can communicative with bluetooth device.
     */
    STATE_READY,

    /**
     * Reported after the holder's gatt has been closed and cleared.
     */
    DISCONNECTED,

    FOUND_NEW_DEVICE
}
