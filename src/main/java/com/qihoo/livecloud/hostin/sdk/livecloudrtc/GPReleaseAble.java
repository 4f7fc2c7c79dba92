/*
 * Single-method contract for objects whose resources are freed by release().
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

public interface GPReleaseAble {
    public void release();
}
