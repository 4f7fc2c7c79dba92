/*
 * Holds one process-wide ZegoAVKit and initializes it once with an app id and a decrypted sign
 * key. It can also install QHLiveCloudVideoSourceForZego as the engine's capture factory. initSDK
 * must run before getVideoSource returns non-null. uninit tears the engine down and drops the
 * singleton, so the next getInstance builds a fresh manager.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.content.Context;

import com.qihoo.livecloud.tools.RC4;
import com.qihoo.livecloud.tools.URLSafeBase64;
import com.zego.zegoavkit2.ZegoAVKit;

import java.util.concurrent.atomic.AtomicBoolean;

public class QHLiveCloudZegoMananger {
    private final String RC4_KEY = "YOUR_RC4_KEY";

    private static QHLiveCloudZegoMananger sInstance = null;
    private ZegoAVKit mZegoAVKit = null;
    /**
     * Set only after ZegoAVKit.init returns, so an exception during initSDK leaves it false and a
     * later call retries.
     */
    private AtomicBoolean mHaveInit = new AtomicBoolean(false);
    private QHLiveCloudVideoSourceForZego mVideoSource;

    private QHLiveCloudZegoMananger() {
        mZegoAVKit = new ZegoAVKit();
    }

    public static QHLiveCloudZegoMananger getInstance() {
        if (sInstance == null) {
            synchronized (QHLiveCloudZegoMananger.class) {
                if (sInstance == null) {
                    sInstance = new QHLiveCloudZegoMananger();
                }
            }
        }

        return sInstance;
    }

    public void initSDK(Context context, String appKey, String signKey, boolean bUseVideoCapture, boolean bUseExternalRender) {
        if (!mHaveInit.get()) {
            // Replaces the instance made by the constructor.
            mZegoAVKit = new ZegoAVKit();
            String log = "/sdcard/zegoLog";
            mZegoAVKit.setLogLevel(context, 4, log);

            if (bUseVideoCapture || bUseExternalRender) {
                mVideoSource = new QHLiveCloudVideoSourceForZego();
                // The capture factory is registered before init is called; the source exists only
                // when capture or external render was requested.
                mZegoAVKit.setVideoCaptureFactory(mVideoSource);
            }

            byte[] signkey = getSignKey(signKey);
            // appKey must be a decimal number, or parseLong throws NumberFormatException before
            // init is reached.
            long lappAppID = Long.parseLong(appKey);

            if (bUseExternalRender) {
                mZegoAVKit.setExternalRender(true);
            }

            mZegoAVKit.init(lappAppID, signkey, context);

            mHaveInit.set(true);
        }
    }

    public ZegoAVKit getZegoAVKit() {
        return mZegoAVKit;
    }

    public QHLiveCloudVideoSourceForZego getVideoSource() {
        return mVideoSource;
    }

    // the sign is base64-decoded and RC4-decrypted twice
    public byte[] getSignKey(String appSign) {
        // The order matters: decode, decrypt to text, decode that text, then decrypt to the final
        // bytes.
        byte[] signBase64 = URLSafeBase64.decode(appSign, 2);
        String decryStr = RC4.decry_RC4(signBase64, RC4_KEY);

        byte[] signBase64_bytes = URLSafeBase64.decode(decryStr, 2);
        byte[] after_decoded = RC4.decry_RC4_toByte(signBase64_bytes, RC4_KEY);

        return after_decoded;
    }

    public void uninit() {
        if (mZegoAVKit != null) {
            mZegoAVKit.unInit();
        }

        mZegoAVKit = null;
        mHaveInit.set(false);
        // mVideoSource is not cleared, and callers holding the old instance see a null engine
        // until they call initSDK on it again.
        sInstance = null;
    }

}
