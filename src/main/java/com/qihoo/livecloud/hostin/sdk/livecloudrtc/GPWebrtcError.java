/*
 * Integer error codes 1 through 4, one for each named failure.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

public interface GPWebrtcError {
    int ON_STREAM_CONNECT_FAIL = 0x000001;
    int ON_NEED_RESCHEDULING   = 0x000002;
    int ON_JOIN_ROOM_ERROR     = 0x000003;
    int ON_CHANNEL_START_FAILED = 0X000004;
}
