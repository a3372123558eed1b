/*
 * Holds the UUIDs for the CC2640 chip, with the same service and characteristic values as the
 * CC2541 set. AUBlutoothHolder writes data to characteristic 3, takes notifications from 4 and
 * sends the interval byte to 1.
 */
package com.alnoza.uart.sdk;

import java.util.UUID;

final class Cc2640Uuids {
    public static final UUID SERVICE_UUID = UUID.fromString(
            "0000fff0-0000-1000-8000-00805f9b34fb"
    );

    public static final UUID CHARACTERISTIC_UUID_1 = UUID.fromString(
            "0000fff1-0000-1000-8000-00805f9b34fb"
    );

    public static final UUID CHARACTERISTIC_UUID_2 = UUID.fromString(
            "0000fff2-0000-1000-8000-00805f9b34fb"
    );

    public static final UUID CHARACTERISTIC_UUID_3 = UUID.fromString(
            "0000fff3-0000-1000-8000-00805f9b34fb"
    );

    public static final UUID CHARACTERISTIC_UUID_4 = UUID.fromString(
            "0000fff4-0000-1000-8000-00805f9b34fb"
    );

    public static final UUID CHARACTERISTIC_UUID_5 = UUID.fromString(
            "0000fff5-0000-1000-8000-00805f9b34fb"
    );
}
