/*
 * Stand-in for the CC2640 UART bridge chip, built on Robolectric's Bluetooth shadows. It is not the
 * chip: it plays just enough of the chip, and of the stack between it and the phone, for the
 * holder's own code to run under Robolectric. Its serial port is looped back.
 */
package com.alnoza.uart.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

/**
 * A UART chip in range: a scan started after it is made reports it, and a connectGatt to its
 * device reaches it. Like the real stack, it calls the phone back later, on the main looper.
 */
public final class UartChip {
    private static final UUID SERVICE = uuid("fff0");
    private static final UUID CONFIG = uuid("fff1");
    private static final UUID DATA_IN = uuid("fff3");
    private static final UUID DATA_OUT = uuid("fff4");
    private static final UUID CLIENT_CONFIG = uuid("2902");

    private final BluetoothManager manager;
    private final BluetoothDevice device;
    private final BluetoothGattService service =
            new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic dataOut = new BluetoothGattCharacteristic(DATA_OUT,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattDescriptor clientConfig = new BluetoothGattDescriptor(CLIENT_CONFIG,
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
    private final Handler stack = new Handler(Looper.getMainLooper());
    private byte connectionInterval;

    public UartChip(Context context, String address, byte[] advert) {
        manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(advert), -60, SystemClock.elapsedRealtimeNanos()));
        dataOut.addDescriptor(clientConfig);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /**
     * The last byte written to fff1.
     */
    public byte connectionInterval() {
        return connectionInterval;
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt link = shadowOf(gatt);
        link.setGattCallback(new Link(link.getGattCallback()));
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(dataOut);
        stack.post(() -> {
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            link.notifyConnection(device.getAddress());
        });
    }

    /**
     * Sits between the shadow gatt and the phone's callback: the chip's side of each write, and
     * each answer posted for later.
     */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            stack.post(() -> phone.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The service is found at once; its characteristics come with the later answer.
            stack.post(() -> {
                if (service.getCharacteristics().isEmpty()) {
                    service.addCharacteristic(writable(CONFIG));
                    service.addCharacteristic(writable(DATA_IN));
                    service.addCharacteristic(dataOut);
                }
                phone.onServicesDiscovered(gatt, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                int status) {
            stack.post(() -> phone.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            if (characteristic.getUuid().equals(DATA_IN)) {
                // Out through the serial port, which is looped back, and in again.
                stack.post(() -> notify(gatt, value));
            } else if (characteristic.getUuid().equals(CONFIG)) {
                connectionInterval = value[0];
                if (connectionInterval == 0) {
                    stack.post(() -> shadowOf(gatt).notifyDisconnection(device.getAddress()));
                }
            }
            stack.post(() -> phone.onCharacteristicWrite(gatt, characteristic, status));
        }

        private void notify(BluetoothGatt gatt, byte[] value) {
            if (Arrays.equals(clientConfig.getValue(),
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                dataOut.setValue(value);
                phone.onCharacteristicChanged(gatt, dataOut, value);
            }
        }
    }

    private static BluetoothGattCharacteristic writable(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }
}
