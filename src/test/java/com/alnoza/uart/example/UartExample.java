/*
 * Runs the SDK end to end under Robolectric, with the UartChip stub as the device. The test turns
 * Bluetooth on, puts an advertising chip in range, and builds an AUBlutoothHolder whose callback
 * drives everything else. When the chip is found, the callback reads its name from the advert,
 * stops scanning and connects; on STATE_READY it sends two lines and sets the interval. The scan
 * report arrives during startLeScan, but the chip posts its connection and answers to the main
 * looper, so those happen only when the looper is idled. Nothing is asserted; it only prints.
 */
package com.alnoza.uart.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alnoza.uart.sdk.AUBlutoothHolder;
import com.alnoza.uart.sdk.AUStateChangedCallback;
import com.alnoza.uart.sdk.AU_BLE_STATE;
import com.alnoza.uart.sdk.AU_CONNECTION_INTERVAL;
import com.alnoza.uart.sdk.AdvertData;
import com.alnoza.uart.sdk.PropertyKeys;
import com.alnoza.uart.stubs.UartChip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

/**
 * Finds a UART chip, connects, sends two lines, sets the connection interval and disconnects.
 * Run it with: mvn -B test -Dtest=UartExample
 */
@RunWith(RobolectricTestRunner.class)
public class UartExample {

    @Test
    public void run() {
        // The host's part: Robolectric plays the phone, with Bluetooth on, and UartChip the chip.
        final Context context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter()).setEnabled(true);
        shadowOf(context.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The advert is a flags structure, then a complete local name whose length byte 8 counts
        // the type plus the seven characters "UART-01". The trailing zero length ends the record.
        new UartChip(context, "00:11:22:33:AA:BB",
                new byte[]{2, 0x01, 0x06, 8, 0x09, 'U', 'A', 'R', 'T', '-', '0', '1', 0, 0});

        // The app's part.
        AUBlutoothHolder holder = new AUBlutoothHolder(context, new AUStateChangedCallback() {
            @Override
            public void onStateChangedCallback(AUBlutoothHolder holder, AU_BLE_STATE state,
                    Properties properties) {
                System.out.println("state: " + state);
                if (state == AU_BLE_STATE.FOUND_NEW_DEVICE) {
                    BluetoothDevice device =
                            (BluetoothDevice) properties.get(PropertyKeys.PROPERTY_KEY_DEVICE);
                    AdvertData advert = new AdvertData(
                            (byte[]) properties.get(PropertyKeys.PROPERTY_KEY_SCAN_RECORD));
                    // The complete local name comes back as a String, which AdvertDataTest also
                    // checks.
                    System.out.println("found " + advert.getParsedData()
                            .get(PropertyKeys.PROERTY_KEY_LOCAL_NAME_COMPLETE)
                            + " at " + device.getAddress());
                    // Stopping the scan lets a later startLeScan return MODE_OK instead of
                    // MODE_SCANNING, as AUBlutoothHolderTest shows.
                    holder.stopScan();
                    holder.connect(device, context);
                } else if (state == AU_BLE_STATE.STATE_READY) {
                    // Sending waits for STATE_READY. AUBlutoothHolderTest shows that a send made
                    // on CONNECTED returns AU_RESULT_SEND_DATA_UNKNOWN.
                    System.out.println("send: " + holder.sendData("hello\n".getBytes()));
                    System.out.println("send: " + holder.sendData("world\n".getBytes()));
                    // AUBlutoothHolderTest shows _100ms reaching the chip as the byte 10.
                    System.out.println("interval: "
                            + holder.setConnectionInterval(AU_CONNECTION_INTERVAL._100ms));
                }
            }

            @Override
            public void onReceivedData(byte[] data) {
                // The chip loops sent bytes back, so each line sent returns here with its own
                // newline. That is why print is used rather than println.
                System.out.print("received: " + new String(data));
            }
        });
        System.out.println(holder.getVersion() + " scan: " + holder.startLeScan());
        // A single idle runs every posted step: connection, discovery, STATE_READY with its sends,
        // and the echoed lines. Tasks posted during the idle also run before it returns.
        shadowOf(Looper.getMainLooper()).idle();
        // AUBlutoothHolderTest shows that disconnect leaves the chip's interval at 0, and the stub
        // drops the link on 0. The drop is delivered only by the idle that follows, so
        // connectedDevice then prints null.
        holder.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("connected device: " + holder.connectedDevice());
    }
}
