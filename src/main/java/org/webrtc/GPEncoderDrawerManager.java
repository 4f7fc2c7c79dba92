/*
 * Eagerly created singleton that keeps the encoder drawers in a plain ArrayList in add order,
 * duplicates included, with no synchronization.
 */
package org.webrtc;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * 编码绘制队列管理器
 */
class GPEncoderDrawerManager {
    private static GPEncoderDrawerManager instance = new GPEncoderDrawerManager();
    private List<GPDrawer> list = new ArrayList<>();

    private GPEncoderDrawerManager() {
    }

    void addDrawer(GPDrawer drawer) {
        list.add(drawer);
    }

    /**
     * Each drawer is released before the list is cleared; a drawer added twice gets release called
     * twice.
     */
    void removeAllDrawer() {
        for (GPDrawer drawer : list) {
            drawer.release();
        }
        list.clear();
    }

    List<GPDrawer> getList() {
        // Returns the live list, so callers see later adds and clears.
        return list;
    }

    void setFacePosition(PointF[] faceInfo,float[] flatPoints, int rotation) {
        for (GPDrawer i : list) {
            i.setFacePositions(faceInfo, flatPoints, rotation);
        }
    }

    static GPEncoderDrawerManager getInstance() {
        return instance;
    }


}
