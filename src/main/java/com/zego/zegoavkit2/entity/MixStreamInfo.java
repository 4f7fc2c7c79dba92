package com.zego.zegoavkit2.entity;

/**
 * Mix stream configuration entry
 */
public class MixStreamInfo {

    /* 要进行混流的streamID */
    public String streamID;

    /* 流内容的摆放区域 */
    public int top;
    /**
     * Together with top, these four values give the edges of the rectangle where the stream is
     * placed.
     */
    public int left;

    public int bottom;
    public int right;

}
