/*
 * Receives results from the pre-Lollipop adapter scan and forwards each one to the listener as
 * FOUND_NEW_DEVICE. The device, RSSI and raw advertising bytes are packed into a Properties
 * object.
 */
package com.alnoza.uart.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Properties;

final class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {

    final LegacyScanner scanner;

    LegacyScanCallback(LegacyScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * This method will not be called in android version above LOLIPOP.
     * @param device
     * @param rssi
     * @param scanRecord
     */
    public final void onLeScan(
            final BluetoothDevice device,
            int rssi,
            byte[] scanRecord
    ) {
        // With no listener, each result is dropped. A fresh Properties object is built per result,
        // and rssi is boxed to an Integer, matching what ModernScanCallback puts under the same
        // keys.
        if (this.scanner.callback != null) {
            Properties properties = new Properties();
            properties.put(
                    PropertyKeys.PROPERTY_KEY_DEVICE,
                    device
            );
            properties.put(
                    PropertyKeys.PROPERTY_KEY_RSSI,
                    rssi
            );
            properties.put(
                    PropertyKeys.PROPERTY_KEY_SCAN_RECORD,
                    scanRecord
            );
            this.scanner.callback.onStateChangedCallback(
                    this.scanner.holder,
                    AU_BLE_STATE.FOUND_NEW_DEVICE,
                    properties
            );
        }
    }
}
