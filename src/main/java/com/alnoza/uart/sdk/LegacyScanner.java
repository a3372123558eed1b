/*
 * Runs the adapter's deprecated LE scan for AUBlutoothHolder below Lollipop. It reports through a
 * LegacyScanCallback that reads holder and callback from this object.
 */
package com.alnoza.uart.sdk;

import android.bluetooth.BluetoothAdapter;

final class LegacyScanner extends LeScanner {
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BluetoothAdapter adapter;
    AUBlutoothHolder holder;
    AUStateChangedCallback callback;
    public LegacyScanner(
            AUBlutoothHolder holder,
            BluetoothAdapter adapter,
            AUStateChangedCallback callback) {
        // One callback instance serves both calls, which lets stopLeScan find the scan that
        // startLeScan began.
        this.leScanCallback = new LegacyScanCallback(this);
        this.holder = holder;
        this.adapter = adapter;
        this.callback = callback;
    }

    public final void start() {
        this.adapter.startLeScan(this.leScanCallback);
    }

    public final void stop() {
        this.adapter.stopLeScan(this.leScanCallback);
    }
}
