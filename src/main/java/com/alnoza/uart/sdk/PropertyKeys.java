/*
 * Names the Properties keys. Both scan callbacks fill device, rssi and scan_record; AdvertData
 * sets the PROERTY_ keys for known AD types. AD types without a name here appear under their Byte
 * value instead.
 */
package com.alnoza.uart.sdk;

/**
 * Keys of the Properties handed to listeners and returned by AdvertData.getParsedData.
 */
public final class PropertyKeys {
    public static final String PROPERTY_KEY_DEVICE = "bluetooth-device";
    public static final String PROPERTY_KEY_RSSI = "rssi";
    public static final String PROPERTY_KEY_SCAN_RECORD = "scan_record";
    public static final String PROERTY_KEY_MANUFACTURE_DATA = "manufacture_data";
    public static final String PROERTY_KEY_FLAGS = "flags";
    public static final String PROERTY_KEY_TX_POWER_LEVEL = "tx_power_level";
    public static final String PROERTY_KEY_LOCAL_NAME_COMPLETE = "local_name_complete";
    public static final String PROERTY_KEY_SERVICE_UUIDS_16_BIT_PARTIAL = "service_uuids_16_bit_partial";
    public static final String PROERTY_KEY_SLAVE_CONN_INTERVAL_RANGE = "slave_conn_interval_range";
}
