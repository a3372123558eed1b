package com.alnoza.uart.sdk;

/**
 * Define the required interface for scanning on LOLLIPOP and later, and
 * through the deprecated adapter scan on older releases.
 */
abstract class LeScanner {
    /**
     * The holder calls stop once and then discards the instance.
     */
    public abstract void start();
    public abstract void stop();
}
