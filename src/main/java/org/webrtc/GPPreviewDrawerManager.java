/*
 * Eagerly created singleton that keeps the preview drawers in a plain ArrayList in add order,
 * duplicates included, with no synchronization.
 */
package org.webrtc;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览绘制队列管理器
 */
class GPPreviewDrawerManager {
    private static GPPreviewDrawerManager instance = new GPPreviewDrawerManager();
    private List<GPDrawer> list = new ArrayList<>();

    private GPPreviewDrawerManager() {
    }

    void addDrawer(GPDrawer drawer) {
        list.add(drawer);
    }

    /**
     * Every queued drawer is released before the list is emptied; a drawer added twice gets
     * release called twice.
     */
    void removeAllDrawer() {
        for (GPDrawer drawer : list) {
            drawer.release();
        }
        list.clear();
    }

    List<GPDrawer> getList() {
        // Returns the live list itself; GPDrawer.hasPreview reads its size directly.
        return list;
    }

    void setFacePosition(PointF[] faceInfo,float[] flatPoints, int rotation) {
        for (GPDrawer i : list) {
            i.setFacePositions(faceInfo, flatPoints, rotation);
        }
    }

    static GPPreviewDrawerManager getInstance() {
        return instance;
    }


}
