package com.alnoza.uart.sdk;

import java.util.Properties;

/**
 * Listener for the holder's state changes and for data received from the chip.
 */

public interface AUStateChangedCallback {

    /**
     * properties is null for every state except FOUND_NEW_DEVICE.
     */
    void onStateChangedCallback(
            AUBlutoothHolder holder,
            AU_BLE_STATE state, Properties properties
    );

    void onReceivedData(byte[] data);
}
