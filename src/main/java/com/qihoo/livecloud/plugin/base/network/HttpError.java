/*
 * Wraps an IOException as a checked exception whose cause is that IOException.
 */
package com.qihoo.livecloud.plugin.base.network;

import java.io.IOException;

public class HttpError extends Exception {

    public HttpError(IOException e) {
        super(e);
    }
}
