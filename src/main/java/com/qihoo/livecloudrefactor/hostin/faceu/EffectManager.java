/*
 * Copies face model files out of the app's assets on a new background thread named
 * copy-face-models, so the caller does not block.
 */
package com.qihoo.livecloudrefactor.hostin.faceu;

import com.qihoo.unityrtc.BasicConfig;
import com.zenvoria.utils.FileUtils;

/**
 * 人脸特效资源：把 assets 里的人脸模型拷贝到 FileUtils.MODEL_ROOT
 */
public class EffectManager {

    public static void copyAndUnzipModelFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.copyFiles(BasicConfig.getInstance().getContext());
            }
        }, "copy-face-models").start();
    }
}
