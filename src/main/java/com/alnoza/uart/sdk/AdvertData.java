/*
 * Wraps one raw BLE advertising record. The constructor copies the bytes and hands them to
 * Util.parseBleScanRecord, then turns the resulting map of AD type byte to value bytes into a
 * Properties object keyed by PropertyKeys names. Only the raw bytes are written to a Parcel. The
 * Parcel constructor, reached through AdvertDataCreator, and clone both rebuild the parsed state
 * by parsing again, so rawData is the one source for scanRecord and properties.
 */
package com.alnoza.uart.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnoza.uart.sdk.util.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Bluetooth advertising data associated with a class that can parse and
 * store various types of advertisement data.
 */

public class AdvertData implements Parcelable {

    /**
     * Store the original data
     */
    private byte[] rawData;
    /**
     * Store the parsed data.
     */
    private Map scanRecord;
    /**
     * Known AD types get String keys from PropertyKeys. The complete local name is stored as a
     * String; other values are the byte arrays from scanRecord.
     */
    private Properties properties;

    private final static Map adTypeNames = new HashMap();
    static {
        adTypeNames.put((byte) 0x01, "Flags");
        adTypeNames.put((byte) 0x02, "More 16-bit UUIDs available");
        adTypeNames.put((byte) 0x03, "Complete list of 16-bit UUIDs");
    }

    private final static Map flagNames = new HashMap();
    static {
        flagNames.put((byte) 0x01, "LE Limited Discoverable Mode");
        flagNames.put((byte) 0x02, "LE General Discoverable Mode");
        flagNames.put((byte) 0x04, "BR/EDR Not Supported");
    }

    public AdvertData(byte[] srcData) {
        /**
         * Requires rawData cannot be null.
         */
        if (srcData == null) {
            throw new IllegalArgumentException("The srcData can not be null");
        }
        /**
         * Copy the byte element from original data to rawData.
         */
        this.rawData = copyBytes(srcData);
        // Parsing runs once, on the private copy, so later changes to the caller's array affect
        // neither rawData nor the parsed maps.
        parseRecord();
    }

    /**
     * True when any parsed AD value has exactly the given bytes, compared element by element with
     * Arrays.equals. AD type keys are not compared.
     */
    public boolean containValue(byte[] value) {
        for (Object content : this.scanRecord.values()) {
            if (Arrays.equals((byte[]) content, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The method used to parse the data.Currently, the scanRecord can
     * contain most of bluetooth advertising data definition.
     */
    private void parseRecord() {
        this.scanRecord = Util.parseBleScanRecord(this.rawData);
        /**
         * Set properties to the parsed scanRecord.
         */
        properties = new Properties();
        Set<Byte> keySet = this.scanRecord.keySet();
        Iterator<Byte> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Byte key = iterator.next();
            // The Byte key is unboxed for the switch. The 0xFF label needs its cast because case
            // labels must fit in a byte. AD types with no case, such as 0x03, keep their Byte key
            // in properties.
            switch (key) {
                case 0x01: {
                    /**
                     * Bluetooth Flags
                     */
                    properties.put(PropertyKeys.PROERTY_KEY_FLAGS,
                            this.scanRecord.get(key));
                    break;
                } case 0x02: {
                    /**
                     * Incomplete List of 16-bit Service UUIDs
                     */
                    properties.put(PropertyKeys.PROERTY_KEY_SERVICE_UUIDS_16_BIT_PARTIAL,
                            this.scanRecord.get(key));
                    break;
                } case 0x09: {
                    byte[] srcData = (byte[]) this.scanRecord.get(key);
                    // new String decodes the name bytes with the platform default charset.
                    String complete = new String(copyBytes(srcData));
                    properties.put(PropertyKeys.PROERTY_KEY_LOCAL_NAME_COMPLETE,
                            complete);
                    break;
                } case 0x0A: {
                    /**
                     * Tx Power Level
                     */
                    properties.put(PropertyKeys.PROERTY_KEY_TX_POWER_LEVEL,
                            this.scanRecord.get(key));
                    break;
                } case 0x12: {
                    /**
                     * Slave Connection Interval Range
                     */
                    properties.put(PropertyKeys.PROERTY_KEY_SLAVE_CONN_INTERVAL_RANGE,
                            this.scanRecord.get(key));
                    break;
                } case (byte) 0xFF: {
                    /**
                     * Manufacturer Specific Data
                     */
                    properties.put(PropertyKeys.PROERTY_KEY_MANUFACTURE_DATA,
                            this.scanRecord.get(key));
                    break;
                } default: {
                    properties.put(key, this.scanRecord.get(key));
                }
            }
        }
    }

    public Properties getParsedData() {
        return this.properties;
    }

    /**
     * Copies len bytes of src, starting at index start.
     * @return the copy
     */
    private static byte[] copyBytes(byte[] src, int start, final int len) {
        // Reads src[start] through src[start+len-1]. For src of length 5, start 1 and len 3, it
        // copies indices 1, 2 and 3; a range past the end throws ArrayIndexOutOfBoundsException.
        byte[] dst = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = start + i;
            dst[i] = src[pos];
        }
        return dst;
    }
    private static byte[] copyBytes(byte[] src) {
        return copyBytes(src, 0, src.length);
    }

    @Override
    public final String toString(){
        /**
         * Parse the record from scanRecord.
         */
        if (this.scanRecord != null) {
            // Each record gives one line with its AD type and one line with its value bytes. Every
            // byte is written with a 0x prefix and followed by a space.
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry> entrySet = this.scanRecord.entrySet();
            Iterator<Map.Entry> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry next = iterator.next();
                sb.append("key:").append("0x" + Util.byteToString((Byte) next.getKey()))
                        .append("\n");
                sb.append("content:");
                byte[] content = (byte[]) next.getValue();
                for (final byte v : content) {
                    sb.append("0x" + Util.byteToString(v)).append(" ");
                }
                sb.append("\n");
            }
            return sb.toString();
        }
        // Falls back to Object.toString only when scanRecord was never set.
        return super.toString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Only rawData is written; the parsed maps are rebuilt from it on read.
        dest.writeByteArray(this.rawData);
    }

    /**
     * 建造者方法，已经实现序列化。
     */
    public static final Parcelable.Creator CREATOR = new AdvertDataCreator();

    /**
     * Retrieve the source byte data from a parcel object.
     * @param in parcel object.
     */
    AdvertData(Parcel in) {
        // Reads back the single byte array that writeToParcel wrote, then parses it as the public
        // constructor does.
        this.rawData = in.createByteArray();
        this.parseRecord();
    }

    protected Object clone() {
        // Goes through the public constructor, so the clone gets its own copy of rawData and its
        // own parsed maps.
        return new AdvertData(this.rawData);
    }

}
