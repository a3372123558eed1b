package com.alnoza.uart.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

final class LollipopScanner extends LeScanner {

    /**
     * The adapter to scan with, and the holder and listener that results are reported to.
     */
    private BluetoothAdapter adapter;
    AUBlutoothHolder holder;
    AUStateChangedCallback callback;
    private ScanCallback scanCallback;

    public LollipopScanner(
            AUBlutoothHolder holder,
            BluetoothAdapter adapter,
            AUStateChangedCallback callback) {
        this.scanCallback = new ModernScanCallback(this);
        this.holder = holder;
        this.adapter = adapter;
        this.callback = callback;
    }

    public final void start() {
        // stopScan must pass the same scanCallback instance so the platform can match it to this
        // scan.
        BluetoothLeScanner scanner = this.adapter.getBluetoothLeScanner();
        scanner.startScan(this.scanCallback);
    }

    public final void stop() {
        // The scanner object is fetched again; matching relies on scanCallback, not on this
        // reference. It is null once Bluetooth is off, and the scan has then ended already.
        BluetoothLeScanner scanner = this.adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(this.scanCallback);
        }
    }

}
