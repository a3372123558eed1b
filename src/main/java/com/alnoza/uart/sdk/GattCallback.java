package com.alnoza.uart.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.UUID;

/**
 * Event order: connected, service discovery, notifications enabled, descriptor written,
 * STATE_READY. The platform calls these methods on a binder thread, so listeners are invoked off
 * the main thread.
 */
final class GattCallback extends BluetoothGattCallback {
    final AUBlutoothHolder holder;

    GattCallback(AUBlutoothHolder holder) {
        this.holder = holder;
    }

    /**
     * Call back when received device's action.
     * @param gatt
     * @param characteristic
     */
    public final void onCharacteristicChanged(
            BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic
    ) {
        // Only the holder's notify characteristic is forwarded to onReceivedData.
        Log.i("AUBlutoothHolder", "onCharacteristicChanged ");
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(this.holder.notifyUuid)) {
            byte[] value = characteristic.getValue();
            if (this.holder.stateCallback != null) {
                this.holder.stateCallback.onReceivedData(value);
            }
        }
    }

    /**
     * Notify the event has happen while it is written
     *
     * @param gatt
     * @param characteristic
     * @param status
     */
    public final void onCharacteristicWrite(
            BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic,
            int status
    ) {
        Log.i("AUBlutoothHolder", "onCharacteristicWrite " +
                characteristic.getUuid().toString());
    }

    /**
     * This is the call back when descriptor write event has been triggered.
     * Reports STATE_READY once the client config descriptor is written.
     *
     * @param gatt
     * @param descriptor
     * @param status
     */
    public final void onDescriptorWrite(
            BluetoothGatt gatt,
            BluetoothGattDescriptor descriptor,
            int status
    ) {
        Log.i("AUBlutoothHolder", "onDescriptorWrite");
        // A failed descriptor write reports nothing, so the listener sees CONNECTED but never
        // STATE_READY.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            UUID uuid = descriptor.getUuid();
            if (uuid.equals(AUBlutoothHolder.CLIENT_CONFIG_UUID)) {
                if (this.holder.stateCallback != null) {
                    this.holder.stateCallback.onStateChangedCallback(
                            this.holder,
                            AU_BLE_STATE.STATE_READY, null
                    );
                }
            }
        }
    }

    public final void onConnectionStateChange(
            BluetoothGatt gatt,
            int status, int newState
    ) {
        /*
         * The callback is implemented here via which,
         * listener/user will  aware of the connection state
         * change event.
         *
         */
        switch (newState) {
            // CONNECTED is reported before discovery finishes. Until STATE_READY, sendData and
            // setConnectionInterval return UNKNOWN because getService finds nothing yet.
            case BluetoothProfile.STATE_CONNECTED: {
                Log.i("AUBlutoothHolder", "STATE_CONNECTED");
                gatt.discoverServices();
                if (this.holder.stateCallback != null) {
                    this.holder.stateCallback.onStateChangedCallback(
                            this.holder,
                            AU_BLE_STATE.CONNECTED, null
                    );
                }
                break;
            } case BluetoothProfile.STATE_CONNECTING: {
                Log.i("AUBlutoothHolder", "STATE_CONNECTING");
                break;
            } case BluetoothProfile.STATE_DISCONNECTED: {
                Log.i("AUBlutoothHolder", "STATE_DISCONNECTED");
                /**
                 * Close gatt when disconnected.
                 */
                if (this.holder.gatt != null) {
                    // Status is not checked, so an error disconnect takes the same path. Clearing
                    // gatt makes sendData report DEVICE_DISCONNECTED and connectedDevice return
                    // null.
                    this.holder.gatt.close();
                    this.holder.gatt = null;
                }
                if (this.holder.stateCallback != null) {
                    this.holder.stateCallback.onStateChangedCallback(
                            this.holder,
                            AU_BLE_STATE.DISCONNECTED, null
                    );
                }
                break;
            } case BluetoothProfile.STATE_DISCONNECTING: {
                Log.i("AUBlutoothHolder", "STATE_DISCONNECTING");
                break;
            }
        }
    }

    /**
     * Once services are discovered, enables notifications on the
     * holder's notify characteristic.
     * @param gatt
     * @param status
     */
    public final void onServicesDiscovered(
            BluetoothGatt gatt,
            int status
    ) {
        // A failed discovery reports nothing to the listener.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            /**
             * services discoverd.
             */
            Log.i("AUBlutoothHolder", "onServicesDiscovered");
            BluetoothGattService agreedService = gatt.getService(
                    this.holder.serviceUuid
            );
            if (agreedService != null) {
                /**
                 * If service has been found, the holder will retrieve
                 * the notify characteristic from it.
                 */
                BluetoothGattCharacteristic charac = agreedService.getCharacteristic(
                        this.holder.notifyUuid
                );
                // setCharacteristicNotification only enables local delivery. The peer starts
                // sending only after the descriptor write below.
                if (charac != null) {
                    /**
                     * Enable characteristic change notifications.
                     */
                    gatt.setCharacteristicNotification(charac, true);

                    /**
                     * Retrieve the client descriptor from characteristic
                     * what is received notification.
                     */
                    BluetoothGattDescriptor descriptor = charac.getDescriptor(
                            AUBlutoothHolder.CLIENT_CONFIG_UUID
                    );
                    // Without this descriptor no write happens, so STATE_READY never follows.
                    if (descriptor != null) {
                        /**
                         * And then set the value of descriptor.
                         */
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        /**
                         * The descriptor object has been configured
                         * and now commit the values translated to the peer.
                         */
                        gatt.writeDescriptor(descriptor);
                        Log.i("AUBlutoothHolder", "to writeDescriptor");
                    }
                }
            }
        }
    }
}
