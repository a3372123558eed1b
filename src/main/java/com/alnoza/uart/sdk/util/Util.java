/*
 * Static helpers that cannot be instantiated: one splits a BLE scan record into an ordered map
 * from type byte to data, the other formats a byte as two hex digits.
 */
package com.alnoza.uart.sdk.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers for AdvertData: splitting a scan record and printing bytes.
 */
public final class Util {

    private Util() {
    }

    /**
     * Splits a scan record, a run of [length][type][length - 1 bytes of data], into a map from
     * each type (a Byte) to its data, in the order of the record. A length of 0 ends the record,
     * as does a structure that would run past the end of the array.
     */
    public static Map parseBleScanRecord(byte[] scanRecord) {
        Map<Byte, byte[]> parsed = new LinkedHashMap<Byte, byte[]>();
        int index = 0;
        // A null record throws NullPointerException here.
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            // A structure's last byte sits at index + length, so that position must be inside the
            // array: for {2, 0x01, 0x06}, 0 + 2 < 3 keeps the flags structure.
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            // A length of 1 is a type with no data and gives an empty array.
            byte[] data = new byte[length - 1];
            System.arraycopy(scanRecord, index + 2, data, 0, length - 1);
            // A repeated type overwrites the earlier data but keeps the position where it first
            // appeared.
            parsed.put(scanRecord[index + 1], data);
            index += length + 1;
        }
        return parsed;
    }

    /**
     * The byte as two upper-case hex digits, e.g. (byte) 0xFF gives "FF".
     */
    public static String byteToString(byte value) {
        return String.format("%02X", value & 0xFF);
    }
}
