/*
 * Turns BluetoothLeScanner results into the same listener calls the legacy scan path makes. Each
 * result becomes FOUND_NEW_DEVICE, with the device, RSSI and raw record bytes in a Properties
 * object. A scan failure becomes UNKNOWN.
 */
package com.alnoza.uart.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.util.List;
import java.util.Properties;

final class ModernScanCallback extends ScanCallback {
    final LollipopScanner scanner;

    ModernScanCallback(LollipopScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * Batched results are dropped, so only onScanResult reports devices.
     */
    public final void onBatchScanResults(List results){
    }

    /**
     * The error code is not passed on: the listener gets UNKNOWN with null properties. The holder
     * keeps the scanner until stopScan.
     */
    public final void onScanFailed(int errorCode){
        if (this.scanner.callback != null) {
            this.scanner.callback.onStateChangedCallback(
                    this.scanner.holder,
                    AU_BLE_STATE.UNKNOWN,
                    null
            );
        }
    }

    public final void onScanResult(int callbackType, ScanResult result){
        ScanRecord scanRecord = result.getScanRecord();
        BluetoothDevice device = result.getDevice();
        // getRssi returns an int, which is boxed to Integer when put into properties, as in
        // LegacyScanCallback.
        int rssi = result.getRssi();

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
            // Raw bytes in the same format as the legacy callback, so listeners handle both scan
            // paths alike. A result without a scan record leaves the key out.
            if (scanRecord != null) {
                properties.put(
                        PropertyKeys.PROPERTY_KEY_SCAN_RECORD,
                        scanRecord.getBytes()
                );
            }
            this.scanner.callback.onStateChangedCallback(
                    this.scanner.holder,
                    AU_BLE_STATE.FOUND_NEW_DEVICE,
                    properties
            );
        }
    }

}
