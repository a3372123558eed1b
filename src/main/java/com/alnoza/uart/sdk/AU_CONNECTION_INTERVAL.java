package com.alnoza.uart.sdk;

/**
 * 定义连接时间间隔的集合
 */
public enum AU_CONNECTION_INTERVAL {
    /**
     * Each value is the interval in milliseconds divided by 10, e.g. _150ms is 15. INFINITY is 0,
     * which disconnect() also sends.
     */
    INFINITY((byte) 0), _20ms((byte) 2),
    _30ms((byte) 3), _40ms((byte) 4),
    _50ms((byte) 5), _60ms((byte) 6),
    _70ms((byte) 7), _80ms((byte) 8),
    _90ms((byte) 9), _100ms((byte) 10),
    _110ms((byte) 11), _120ms((byte) 12),
    _130ms((byte) 13), _140ms((byte) 14),
    _150ms((byte) 15), _160ms((byte) 16),
    _170ms((byte) 17), _180ms((byte) 18),
    _190ms((byte) 19), _200ms((byte) 20),
    _210ms((byte) 21), _220ms((byte) 22),
    _230ms((byte) 23), _240ms((byte) 24),
    _250ms((byte) 25), _260ms((byte) 26),
    _270ms((byte) 27), _280ms((byte) 28),
    _290ms((byte) 29), _300ms((byte) 30),
    _310ms((byte) 31), _320ms((byte) 32);

    private byte value;

    AU_CONNECTION_INTERVAL(byte value) {
        this.value = value;
    }

    /**
     * How to identify the value of Enum
     * @return byte
     */
    public final byte getValue() {
        return this.value;
    }

    /**
     * Dump the value to a string object.
     * @return byte in the text format
     */
    public final String toString() {
        // Returns the numeric value, not the constant name, e.g. _20ms gives "2".
        return String.valueOf(this.value);
    }

}
