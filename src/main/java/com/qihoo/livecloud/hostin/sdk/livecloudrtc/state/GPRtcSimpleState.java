/*
 * Minimal holder pairing an int state code with two double rates. Nothing is validated or derived,
 * and unset fields read as zero.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

public class GPRtcSimpleState {
    /**
     * No constants for this code are defined here, so its meaning rests with whoever sets it.
     */
    private int state;
    private double averageFPS;
    private double absoluteBPS;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getAverageFPS() {
        return averageFPS;
    }

    public void setAverageFPS(double averageFPS) {
        this.averageFPS = averageFPS;
    }

    public double getAbsoluteBPS() {
        return absoluteBPS;
    }

    public void setAbsoluteBPS(double absoluteBPS) {
        this.absoluteBPS = absoluteBPS;
    }
}
