/*
 * Has only RAW_MODE, which the AUBlutoothHolder constructor assigns.
 */
package com.alnoza.uart.sdk;

public enum TransmissionMode {
    RAW_MODE;
}
