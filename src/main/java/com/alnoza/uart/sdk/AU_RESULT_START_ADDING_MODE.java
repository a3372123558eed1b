package com.alnoza.uart.sdk;

/**
 * Results of startLeScan, the scan for devices to add.
 */

public enum AU_RESULT_START_ADDING_MODE {
    /**
     * No bluetooth adapter is available.
     */
    MODE_BLE_UNKNOWN,
    /**
     * A new scanner was started; devices arrive as FOUND_NEW_DEVICE events.
     */
    MODE_OK,
    /**
     * Inside the holder, only one scanner can scan at a time,
     * so that means the processing has not finished.
     */
    MODE_SCANNING,
    /**
     * Bluetooth is off.
     */
    MODE_BLE_OFF,
    /**
     * The device does not support bluetooth low energy.
     */
    MODE_BLE_UNSUPPORTED
}
