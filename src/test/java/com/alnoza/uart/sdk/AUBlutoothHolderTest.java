/*
 * Tests AUBlutoothHolder against the UartChip stub under Robolectric. setUp enables the adapter
 * and the LE feature, puts a chip advertising ADVERT at ADDRESS in range, and builds a holder. Its
 * listener records every state, keeps the properties of the last found device, and tries a send as
 * soon as CONNECTED arrives. Scan reports arrive within startLeScan. Connection and the chip's
 * answers are posted to the main looper, so tests idle it before checking. Static Robolectric
 * settings that would outlive a test are restored in finally blocks.
 */
package com.alnoza.uart.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.alnoza.uart.stubs.UartChip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AUBlutoothHolderTest {
    private static final String ADDRESS = "00:11:22:33:AA:BB";
    /**
     * The advert is one complete-local-name structure: the length byte 5 counts the type plus the
     * four letters "UART". The zero that follows ends the record.
     */
    private static final byte[] ADVERT = {5, 0x09, 'U', 'A', 'R', 'T', 0, 0};

    private final List<AU_BLE_STATE> states = new ArrayList<>();
    private final List<byte[]> received = new ArrayList<>();
    /**
     * Properties of the last FOUND_NEW_DEVICE, read by the scan tests.
     */
    private Properties found;
    /**
     * The result of a send made inside the CONNECTED callback, before STATE_READY arrives.
     * sendRefusesWhatCannotGo expects it to be AU_RESULT_SEND_DATA_UNKNOWN.
     */
    private AU_RESULT_SEND_DATA sentOnConnected;

    private final AUStateChangedCallback listener = new AUStateChangedCallback() {
        @Override
        public void onStateChangedCallback(AUBlutoothHolder holder, AU_BLE_STATE state,
                Properties properties) {
            states.add(state);
            if (state == AU_BLE_STATE.FOUND_NEW_DEVICE) {
                found = properties;
            } else if (state == AU_BLE_STATE.CONNECTED) {
                sentOnConnected = holder.sendData(new byte[]{1});
            }
        }

        @Override
        public void onReceivedData(byte[] data) {
            received.add(data);
        }
    };

    private Context context;
    private BluetoothAdapter adapter;
    private UartChip chip;
    private AUBlutoothHolder holder;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        chip = new UartChip(context, ADDRESS, ADVERT);
        holder = new AUBlutoothHolder(context, listener);
    }

    /**
     * Connects by address without scanning, then idles the main looper so the posted connection
     * and discovery finish before the caller checks anything.
     */
    private BluetoothDevice connect() {
        BluetoothDevice device = holder.getBluetoothDeivce(ADDRESS);
        holder.connect(device, context);
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    @Test
    public void scanFindsTheChip() {
        assertEquals(AU_RESULT_START_ADDING_MODE.MODE_OK, holder.startLeScan());

        // The chip adds a single scan result, so the listener hears of it exactly once.
        assertEquals(List.of(AU_BLE_STATE.FOUND_NEW_DEVICE), states);
        // The holder must hand on the adapter's own device object for ADDRESS, not an equal one.
        assertSame(adapter.getRemoteDevice(ADDRESS), found.get(PropertyKeys.PROPERTY_KEY_DEVICE));
        assertTrue(found.get(PropertyKeys.PROPERTY_KEY_RSSI) instanceof Integer);
        assertArrayEquals(ADVERT, (byte[]) found.get(PropertyKeys.PROPERTY_KEY_SCAN_RECORD));

        // A second start while scanning gives MODE_SCANNING, and stopScan clears that.
        assertEquals(AU_RESULT_START_ADDING_MODE.MODE_SCANNING, holder.startLeScan());
        holder.stopScan();
        assertEquals(AU_RESULT_START_ADDING_MODE.MODE_OK, holder.startLeScan());

        // Bluetooth switched off while scanning: the adapter then has no LE scanner.
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        shadowOf(adapter).setEnabled(false);
        // stopScan must still clear the scanning state when the scanner is gone, or the next start
        // would return MODE_SCANNING.
        holder.stopScan();
        shadowOf(adapter).setEnabled(true);
        assertEquals(AU_RESULT_START_ADDING_MODE.MODE_OK, holder.startLeScan());
    }

    @Test
    public void scanRefusesWithoutBluetoothAndReportsAFailedScan() {
        shadowOf(adapter).setEnabled(false);
        // With the adapter off the result is MODE_BLE_OFF. With the LE feature missing it is
        // MODE_BLE_UNSUPPORTED.
        assertEquals(AU_RESULT_START_ADDING_MODE.MODE_BLE_OFF, holder.startLeScan());
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(AU_RESULT_START_ADDING_MODE.MODE_BLE_UNSUPPORTED, holder.startLeScan());
        shadowOf(context.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        holder.startLeScan();
        // The scan callback the holder registered is taken from the shadow scanner and failed by
        // hand. The listener must then see UNKNOWN as its last state.
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanFailed(2);
        assertEquals(AU_BLE_STATE.UNKNOWN, states.get(states.size() - 1));

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            AUBlutoothHolder noAdapter = new AUBlutoothHolder(context, listener);
            assertEquals(AU_RESULT_START_ADDING_MODE.MODE_BLE_UNKNOWN, noAdapter.startLeScan());
        } finally {
            // Robolectric's reset leaves this flag as it is.
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }

    @Test
    public void scanBeforeLollipopGoesThroughTheAdapter() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is 19 only for startLeScan, so the holder takes the adapter path. The finally
        // block restores the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            assertEquals(AU_RESULT_START_ADDING_MODE.MODE_OK, holder.startLeScan());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // The chip's scan result only feeds the LE scanner, so the adapter's LE callback is fired
        // by hand with RSSI -50.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, ADVERT);

        assertEquals(List.of(AU_BLE_STATE.FOUND_NEW_DEVICE), states);
        assertSame(device, found.get(PropertyKeys.PROPERTY_KEY_DEVICE));
        holder.stopScan();
        // SDK_INT is back to its real value here, yet stopScan must still remove the adapter
        // callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void connectsToADeviceByAddress() {
        BluetoothDevice device = connect();

        // No FOUND_NEW_DEVICE appears, since connect() goes by address.
        assertEquals(List.of(AU_BLE_STATE.CONNECTED, AU_BLE_STATE.STATE_READY), states);
        assertSame(device, holder.connectedDevice());
    }

    @Test
    public void sentDataComesBackThroughTheChip() {
        connect();

        assertEquals(AU_RESULT_SEND_DATA.AU_RESULT_SEND_DATA_OK, holder.sendData("one\n".getBytes()));
        assertEquals(AU_RESULT_SEND_DATA.AU_RESULT_SEND_DATA_OK, holder.sendData("two\n".getBytes()));
        // Each send is echoed by the chip through a posted task. Idling delivers the echoes one
        // per send, in order.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, received.size());
        assertArrayEquals("one\n".getBytes(), received.get(0));
        assertArrayEquals("two\n".getBytes(), received.get(1));
    }

    @Test
    public void sendRefusesWhatCannotGo() {
        // Before any connection, a send reports the device as disconnected.
        assertEquals(AU_RESULT_SEND_DATA.AU_RESULT_SEND_DATA_DEVICE_DISCONNECTED,
                holder.sendData(new byte[]{1}));
        connect();
        assertEquals(AU_RESULT_SEND_DATA.AU_RESULT_SEND_DATA_UNKNOWN, sentOnConnected);
        // A 21-byte payload is refused as out of range while the link is up.
        assertEquals(AU_RESULT_SEND_DATA.AU_RESULT_SEND_DATA_VALUE_OUT_OF_RANGE,
                holder.sendData(new byte[21]));
        // The link is still up, but with the adapter off the result is BLE_OFF.
        shadowOf(adapter).setEnabled(false);
        assertEquals(AU_RESULT_SEND_DATA.AU_RESULT_SEND_DATA_BLE_OFF,
                holder.sendData(new byte[]{1}));
    }

    @Test
    public void setsTheChipsConnectionInterval() {
        assertEquals(AU_RESULT_CONFIG_DEVICE.CONFIG_DEVICE_DEVICE_DISCONNECTED,
                holder.setConnectionInterval(AU_CONNECTION_INTERVAL._100ms));
        connect();

        assertEquals(AU_RESULT_CONFIG_DEVICE.CONFIG_DEVICE_OK,
                holder.setConnectionInterval(AU_CONNECTION_INTERVAL._100ms));
        // _100ms arrives at the chip as the byte 10.
        assertEquals(10, chip.connectionInterval());
    }

    @Test
    public void disconnectLetsTheChipDropTheLink() {
        connect();
        // The gatt is read from the package-visible field before disconnecting, so its closing can
        // be checked afterwards.
        BluetoothGatt gatt = holder.gatt;

        holder.disconnect();
        shadowOf(Looper.getMainLooper()).idle();

        // Disconnect leaves the chip's interval at 0, the byte on which the stub drops the link.
        // Once that drop is delivered, the gatt is closed, the device is cleared and sends are
        // refused.
        assertEquals(0, chip.connectionInterval());
        assertEquals(AU_BLE_STATE.DISCONNECTED, states.get(states.size() - 1));
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(holder.connectedDevice());
        assertEquals(AU_RESULT_SEND_DATA.AU_RESULT_SEND_DATA_DEVICE_DISCONNECTED,
                holder.sendData(new byte[]{1}));
    }
}
