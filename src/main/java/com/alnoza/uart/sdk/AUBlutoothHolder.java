/*
 * Drives one BLE link to a UART chip. It chooses the service, write, notify and config
 * characteristic UUIDs for the chip type, starts and stops a scan, opens a GATT connection, and
 * writes data or a one-byte connection interval to the chip. Scanning goes through a LeScanner
 * chosen by API level, which reports found devices to the listener. The GattCallback passed to
 * connectGatt discovers services, enables notifications on notifyUuid and reports CONNECTED,
 * STATE_READY, DISCONNECTED and received data. That callback shares the gatt field and closes and
 * clears it on disconnect. Writes look up their characteristic through gatt.getService, so before
 * discovery they return UNKNOWN.
 */
package com.alnoza.uart.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * Holds the BLE connection to a UART chip and the GATT characteristics
 * used to configure it and exchange data with it.
 */

public final class AUBlutoothHolder {
    /**
     * GattCallback looks up this descriptor on the notify characteristic and writes it to enable
     * notifications. A successful write of it is what becomes STATE_READY.
     */
    final static UUID CLIENT_CONFIG_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Identify the chip used
     */
    private int chipType = 1;

    /**
     * Retrieve the Uuid according to the type of chip used.
     */
    UUID serviceUuid;
    private UUID writeUuid;
    /**
     * Package-visible so GattCallback can match incoming notifications against it and subscribe to
     * it. For chip type 2 it equals the write characteristic.
     */
    UUID notifyUuid;
    /**
     * Characteristic that takes a single interval byte, written by setConnectionInterval and by
     * disconnect.
     */
    private UUID configUuid;

    /**
     * Platform Bluetooth objects, the running scanner and the open gatt.
     */
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    private TransmissionMode transmissionMode;
    private LeScanner scanner;
    AUStateChangedCallback stateCallback;
    /**
     * Set by connect and set to null only by GattCallback on STATE_DISCONNECTED. Every write
     * method treats null as disconnected.
     */
    BluetoothGatt gatt;

    public AUBlutoothHolder(Context context, AUStateChangedCallback callback) {
        // chipType starts at 1, so this picks the CC2640 set: write on characteristic 3, notify on
        // 4, configure on 1.
        switch (chipType) {
            case 1:
                this.serviceUuid = Cc2640Uuids.SERVICE_UUID;
                writeUuid = Cc2640Uuids.CHARACTERISTIC_UUID_3;
                notifyUuid = Cc2640Uuids.CHARACTERISTIC_UUID_4;
                configUuid = Cc2640Uuids.CHARACTERISTIC_UUID_1;
                break;
            case 2:
                this.serviceUuid = Cc2541Uuids.SERVICE_UUID;
                writeUuid = Cc2541Uuids.CHARACTERISTIC_UUID_5;
                notifyUuid = Cc2541Uuids.CHARACTERISTIC_UUID_5;
                configUuid = Cc2541Uuids.CHARACTERISTIC_UUID_3;
                break;
        }
        this.context = context;
        this.bluetoothManager = (BluetoothManager)
                this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        this.transmissionMode = TransmissionMode.RAW_MODE;
        this.stateCallback = callback;
    }

    /**
     * Whether a bluetooth adapter exists and is enabled.
     */
    private boolean isBluetoothEnabled() {
        if (supportBlutooth()) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * The first failing check decides the result: no adapter gives BLE_UNKNOWN, adapter off gives
     * BLE_OFF, no LE feature gives BLE_UNSUPPORTED, and a scanner still held gives SCANNING.
     */
    public final AU_RESULT_START_ADDING_MODE startLeScan() {
        if (bluetoothAdapter == null) {
            return AU_RESULT_START_ADDING_MODE.MODE_BLE_UNKNOWN;
        }
        if (!isBluetoothEnabled()) {
            return AU_RESULT_START_ADDING_MODE.MODE_BLE_OFF;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return AU_RESULT_START_ADDING_MODE.MODE_BLE_UNSUPPORTED;
        }
        // The scanner reference stays set until stopScan clears it, so a second start without
        // stopScan returns MODE_SCANNING.
        if (scanner != null) {
            return AU_RESULT_START_ADDING_MODE.MODE_SCANNING;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanner = new LollipopScanner(this, bluetoothAdapter, stateCallback);
        } else {
            scanner = new LegacyScanner(this, bluetoothAdapter, stateCallback);
        }
        scanner.start();
        return AU_RESULT_START_ADDING_MODE.MODE_OK;
    }

    public final void stopScan() {
        if (scanner != null) {
            scanner.stop();
            scanner = null;
        }
    }

    /**
     * Returns the gatt's device only while the system reports it connected on the GATT profile. A
     * gatt that is still connecting or has dropped gives null.
     */
    public final BluetoothDevice connectedDevice() {
        if (gatt != null) {
            BluetoothDevice target = gatt.getDevice();
            int connectionState = bluetoothManager.getConnectionState(target,
                    BluetoothGatt.GATT);
            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                return target;
            }
        }
        return null;
    }

    /**
     *
     * @param value
     * @return AU_RESULT_SEND_DATA
     */
    public final AU_RESULT_SEND_DATA sendData(byte[] value) {
        // Length is checked before Bluetooth state, so an oversized array is rejected even with
        // Bluetooth off. For example, 20 bytes pass and 21 return VALUE_OUT_OF_RANGE. An empty
        // array passes.
        if (value.length > 20) {
            return AU_RESULT_SEND_DATA.AU_RESULT_SEND_DATA_VALUE_OUT_OF_RANGE;
        }
        if (!isBluetoothEnabled()) {
            return AU_RESULT_SEND_DATA.AU_RESULT_SEND_DATA_BLE_OFF;
        }
        // With a gatt present, a missing service or write characteristic, or a write the stack
        // refuses, returns UNKNOWN. OK only means the write was queued, because
        // onCharacteristicWrite just logs.
        if (gatt != null) {
            BluetoothGattCharacteristic charac;
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service != null) {
                charac = service.getCharacteristic(writeUuid);
                if (charac != null) {
                    charac.setValue(value);
                    if (gatt.writeCharacteristic(charac)) {
                        return AU_RESULT_SEND_DATA.AU_RESULT_SEND_DATA_OK;
                    }
                }
            }
            return AU_RESULT_SEND_DATA.AU_RESULT_SEND_DATA_UNKNOWN;
        }
        return AU_RESULT_SEND_DATA.AU_RESULT_SEND_DATA_DEVICE_DISCONNECTED;
    }

    /**
     * Connect bluetooth device
     * @param device bluetoothDevice object.
     */
    public final void connect(BluetoothDevice device, Context context) {
        // device connect interface. A gatt from an earlier connect is closed first, which frees
        // its client slot.
        if (this.gatt != null) {
            this.gatt.close();
        }
        // autoConnect false asks for a direct connection. The new GattCallback reports to this
        // holder's listener and clears gatt when the link drops.
        this.gatt = device.connectGatt(context, false, new GattCallback(this));
    }

    /**
     * Does not close the gatt. It writes INFINITY's byte 0 to the config characteristic;
     * GattCallback closes and clears the gatt when a STATE_DISCONNECTED change arrives. Without a
     * gatt, service or characteristic, nothing happens.
     */
    public final void disconnect() {
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service != null) {
                BluetoothGattCharacteristic charac =
                        service.getCharacteristic(configUuid);
                if (charac != null) {
                    charac.setValue(new byte[]{AU_CONNECTION_INTERVAL.INFINITY.getValue()});
                    gatt.writeCharacteristic(charac);
                }
            }
        }
    }

    public final boolean supportBlutooth() {
        return bluetoothAdapter != null;
    }

    /**
     * Get a bluetooth device object by specified address
     * @param address bluetooth mac address
     * @return bluetooth device object
     */
    public final BluetoothDevice getBluetoothDeivce(String address) {
        return bluetoothAdapter.getRemoteDevice(address);
    }

    public final String getVersion() {
        if (chipType == 1) {
            return "CC2640_v1.1.0";
        } else if (chipType == 2) {
            return "CC2541_v1.1.0";
        } else {
            return "v1.1.0";
        }
    }

    /**
     * Allow the user to define the connection interval.
     */
    public final AU_RESULT_CONFIG_DEVICE setConnectionInterval(
            AU_CONNECTION_INTERVAL interval
    ) {
        // Same order and results as sendData, minus the length check: Bluetooth off first, then no
        // gatt gives DISCONNECTED, then a missing service or characteristic or a refused write
        // gives UNKNOWN.
        if (!isBluetoothEnabled()) {
            return AU_RESULT_CONFIG_DEVICE.CONFIG_DEVICE_BLE_OFF;
        }
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service != null) {
                BluetoothGattCharacteristic charac =
                        service.getCharacteristic(configUuid);
                if (charac != null) {
                    // The enum's byte goes out as a one-byte value: _50ms writes {5}.
                    charac.setValue(new byte[]{interval.getValue()});
                    if (gatt.writeCharacteristic(charac)) {
                        return AU_RESULT_CONFIG_DEVICE.CONFIG_DEVICE_OK;
                    }
                }
            }
            return AU_RESULT_CONFIG_DEVICE.CONFIG_DEVICE_UNKNOWN;
        } else {
            return AU_RESULT_CONFIG_DEVICE.CONFIG_DEVICE_DEVICE_DISCONNECTED;
        }
    }
}
