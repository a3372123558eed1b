package com.alnoza.uart.sdk;

/**
 * Define the require interface for scanning LOLLIPOP & DEPLICATED
 * device.
 */
abstract class LeScanner {
    /**
     * The holder calls stop once and then discards the instance.
     */
    public abstract void start();
    public abstract void stop();
}
