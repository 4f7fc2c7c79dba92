/*
 * Groups callback contracts: a cancellation interface and an empty generic marker.
 */
package com.qihoo.unityrtc.common;

public interface Callback {

    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    interface GroupCallback<ItemType> {
    }
}
