package com.calnolor.heepay.exception;

/**
 * No device id could be read (from one source, or from all of them).
 */
public class IdLookupException extends Exception {

    public IdLookupException() {
        super();
    }
}
