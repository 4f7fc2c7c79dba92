package com.zego.zegoavkit2.callback;

import java.nio.ByteBuffer;

/**
 * Media side information callback
 */
public interface ZegoMediaSideCallback {

    /**
     * Received Media side messages
     *
     * @param metaData  data
     * @param totalSize  total size
     */
    void onRecvMediaSideInfo(ByteBuffer metaData, int totalSize);
}
