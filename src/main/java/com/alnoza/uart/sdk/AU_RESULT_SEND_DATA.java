/*
 * Results of sendData. OK means the stack queued the write.
 */
package com.alnoza.uart.sdk;

public enum AU_RESULT_SEND_DATA {
    AU_RESULT_SEND_DATA_UNKNOWN,
    AU_RESULT_SEND_DATA_OK,
    AU_RESULT_SEND_DATA_BLE_OFF,
    AU_RESULT_SEND_DATA_DEVICE_DISCONNECTED,
    AU_RESULT_SEND_DATA_VALUE_OUT_OF_RANGE;
}
