/*
 * Holds the measurements of one upload. Each field is set through its own setter and is never read
 * in this class. Numeric fields stay 0 and strings stay null until they are set.
 */
package com.qihoo.livecloud.tools;

/**
 * 上传打点数据，经 Stats.notifyUploadData 上报（字段名即上报的键）
 */
public class UploadDataInfo {
    private String uri;
    private String dip;
    private int conTime;
    private int respTime;
    private double avgSpeed;
    private long totalBytes;
    private int errCode;
    private int blockID;
    private int retryCnt;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setDip(String dip) {
        this.dip = dip;
    }

    public void setConTime(int conTime) {
        this.conTime = conTime;
    }

    public void setRespTime(int respTime) {
        this.respTime = respTime;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setBlockID(int blockID) {
        this.blockID = blockID;
    }

    public void setRetryCnt(int retryCnt) {
        this.retryCnt = retryCnt;
    }
}
