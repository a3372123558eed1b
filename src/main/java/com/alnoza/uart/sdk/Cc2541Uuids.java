/*
 * Holds the UUIDs for the CC2541 chip: service fff0 and characteristics fff1 to fff5, all in the
 * Bluetooth base UUID form. AUBlutoothHolder uses characteristic 5 for both writing and
 * notifications, and 3 for configuration.
 */
package com.alnoza.uart.sdk;

import java.util.UUID;

final class Cc2541Uuids {
    public final static UUID SERVICE_UUID = UUID.fromString(
            "0000fff0-0000-1000-8000-00805f9b34fb"
    );

    public final static UUID CHARACTERISTIC_UUID_1 = UUID.fromString(
            "0000fff1-0000-1000-8000-00805f9b34fb"
    );

    public final static UUID CHARACTERISTIC_UUID_2 = UUID.fromString(
            "0000fff2-0000-1000-8000-00805f9b34fb"
    );

    public final static UUID CHARACTERISTIC_UUID_3 = UUID.fromString(
            "0000fff3-0000-1000-8000-00805f9b34fb"
    );

    public final static UUID CHARACTERISTIC_UUID_4 = UUID.fromString(
            "0000fff4-0000-1000-8000-00805f9b34fb"
    );

    public final static UUID CHARACTERISTIC_UUID_5 = UUID.fromString(
            "0000fff5-0000-1000-8000-00805f9b34fb"
    );

    /**
     * Equal to AUBlutoothHolder.CLIENT_CONFIG_UUID, which is the copy GattCallback uses.
     */
    public final static UUID CLIENT_CONFIG_UUID = UUID.fromString(
            "00002902-0000-1000-8000-00805f9b34fb"
    );
}
