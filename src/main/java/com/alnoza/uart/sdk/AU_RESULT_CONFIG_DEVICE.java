package com.alnoza.uart.sdk;

/**
 * Define the result of configuring the device.
 */
public enum AU_RESULT_CONFIG_DEVICE {
    /**
     * Service or characteristic missing, or the write was not queued.
     */
    CONFIG_DEVICE_UNKNOWN,
    CONFIG_DEVICE_OK,
    CONFIG_DEVICE_BLE_OFF,
    CONFIG_DEVICE_DEVICE_DISCONNECTED,
    CONFIG_DEVICE_VALUE_OUT_OF_RANGE
}
