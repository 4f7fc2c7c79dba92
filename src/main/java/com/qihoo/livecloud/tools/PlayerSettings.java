/*
 * Holds one set of player tuning values as mutable fields, each read and written through a getter
 * and setter pair that stores and returns the value unchanged. Most fields start at the shared
 * value -1000, while the skip-detection switch, buffering type, hardware decode switch and sound
 * speed start at zero. The fields are package-private, so other classes in this package can also
 * read and write them directly. No method checks ranges or relations between fields, and toString
 * renders every field on one line.
 */
package com.qihoo.livecloud.tools;

public class PlayerSettings {
    /**
     * Default for every int field except skipDetectFull, bufferingType and use_hw_decode, and for
     * the long upload size; it is negative and far from the 0 and 1 switch values, so an untouched
     * field stays distinct from one set to 0 or 1.
     */
    private static final int NO_USE_CLOUDCONTROL = -1000;

    /**
     * Starts at 0 rather than -1000, so an untouched instance reports the "do not skip" setting.
     */
    int skipDetectFull = 0;   //是否跳过流检测 1: 跳过   0: 不跳过
    /**
     * Likewise starts at 0, the first of its two listed modes.
     */
    int bufferingType = 0;    //0 - 5S策略  1 - 直播质量优先

    int bufferingFirst = NO_USE_CLOUDCONTROL;    //首缓冲时长
    /**
     * The -1000 default falls in the <=0 range that the note marks as having no effect.
     */
    int bufferingMaxTime = NO_USE_CLOUDCONTROL;   //最大缓冲时长   >0 生效  <=0无效

    // Anchor-Volume-Hack-Hint
    int use_sound_speed = NO_USE_CLOUDCONTROL;  //是否使用网络加速  0-net_player  1-hack_send_speed
    int duration_sound_speed_1 = NO_USE_CLOUDCONTROL;    //临时自己扩展
    /**
     * The only float field; it defaults to 0.0f rather than -1000, so a zero read back may be
     * either the default or a set value.
     */
    float sound_speed_1 = 0.0f;  //临时自己扩展

    // Anchor-Volume-Reconnect-Hint
    int use_rtmp_delay_reconnection = NO_USE_CLOUDCONTROL;  //是否使用延时重连 0:不使用  1：使用
    /**
     * Each reconnection value keeps its own -1000 default and setter, so setting one leaves the
     * other unchanged.
     */
    int duration_delay_reconnection = NO_USE_CLOUDCONTROL; //临时自己扩展

    // Anchor-Volume-FrameDrop-Hint
    int use_framedrop_first =  NO_USE_CLOUDCONTROL;  //1:使用丢帧策略  0：不使用 （解决直播卡死问题）

    // Anchor-Volume-Max-Delay-Hint
    int max_buffering_delay = NO_USE_CLOUDCONTROL;  //最大缓冲时长 (us)  ，单位微妙最大缓冲  10*1000*1000 表示10秒  控制在1-25秒内

    // Anchor-Volume-Waittime-Hint
    int max_rtmp_reconnection_waittime = NO_USE_CLOUDCONTROL;       //长断时间设置

    // LiveMode: Anchor-Volume-fullstream-Hint
    int huikan_skip_detect_fullstreaminfo =  NO_USE_CLOUDCONTROL;

    // LiveMode: Anchor-Volume-bufferingfirst-Hint
    int huikan_buffering_first = NO_USE_CLOUDCONTROL;

    // LiveMode: Anchor-Volume-buffering_max_time-Hint
    int huikan_buffering_max_time = NO_USE_CLOUDCONTROL;

    // LiveMode: Anchor-Volume-Useze-Hint
    int use_hw_decode = 0;  //	是否开启硬件解码 0:软件 1:硬件

    //播放上报开关(只控制正常事件,ANR到时间就会上报)
    int gp_play_state_upload = NO_USE_CLOUDCONTROL;

    //上报时间间隔,0表示播放器默认(5分钟)
    long gp_play_state_upload_size = NO_USE_CLOUDCONTROL;

    public int getSkipDetectFull() {
        return skipDetectFull;
    }

    public void setSkipDetectFull(int skipDetectFull) {
        this.skipDetectFull = skipDetectFull;
    }

    public int getBufferingType() {
        return bufferingType;
    }

    public void setBufferingType(int bufferingType) {
        this.bufferingType = bufferingType;
    }

    public int getBufferingFirst() {
        return bufferingFirst;
    }

    public void setBufferingFirst(int bufferingFirst) {
        this.bufferingFirst = bufferingFirst;
    }

    public int getBufferingMaxTime() {
        return bufferingMaxTime;
    }

    public void setBufferingMaxTime(int bufferingMaxTime) {
        this.bufferingMaxTime = bufferingMaxTime;
    }

    public int getUse_sound_speed() {
        return use_sound_speed;
    }

    public void setUse_sound_speed(int use_sound_speed) {
        this.use_sound_speed = use_sound_speed;
    }

    public int getDuration_sound_speed_1() {
        return duration_sound_speed_1;
    }

    public void setDuration_sound_speed_1(int duration_sound_speed_1) {
        this.duration_sound_speed_1 = duration_sound_speed_1;
    }

    public float getSound_speed_1() {
        return sound_speed_1;
    }

    public void setSound_speed_1(float sound_speed_1) {
        this.sound_speed_1 = sound_speed_1;
    }

    public int getUse_rtmp_delay_reconnection() {
        return use_rtmp_delay_reconnection;
    }

    public void setUse_rtmp_delay_reconnection(int use_rtmp_delay_reconnection) {
        this.use_rtmp_delay_reconnection = use_rtmp_delay_reconnection;
    }

    public int getDuration_delay_reconnection() {
        return duration_delay_reconnection;
    }

    public void setDuration_delay_reconnection(int duration_delay_reconnection) {
        this.duration_delay_reconnection = duration_delay_reconnection;
    }

    public int getUse_framedrop_first() {
        return use_framedrop_first;
    }

    public void setUse_framedrop_first(int use_framedrop_first) {
        this.use_framedrop_first = use_framedrop_first;
    }

    public int getMax_buffering_delay() {
        return max_buffering_delay;
    }

    /**
     * Stored as given with no clamping; the 1 to 25 second range is 1,000,000 to 25,000,000
     * microseconds, well inside int, while the -1000 default lies below it.
     */
    public void setMax_buffering_delay(int max_buffering_delay) {
        this.max_buffering_delay = max_buffering_delay;
    }

    public int getHuikan_skip_detect_fullstreaminfo() {
        return huikan_skip_detect_fullstreaminfo;
    }

    public void setHuikan_skip_detect_fullstreaminfo(int huikan_skip_detect_fullstreaminfo) {
        this.huikan_skip_detect_fullstreaminfo = huikan_skip_detect_fullstreaminfo;
    }

    public int getHuikan_buffering_first() {
        return huikan_buffering_first;
    }

    public void setHuikan_buffering_first(int huikan_buffering_first) {
        this.huikan_buffering_first = huikan_buffering_first;
    }

    public int getHuikan_buffering_max_time() {
        return huikan_buffering_max_time;
    }

    public void setHuikan_buffering_max_time(int huikan_buffering_max_time) {
        this.huikan_buffering_max_time = huikan_buffering_max_time;
    }

    public int getUse_hw_decode() {
        return use_hw_decode;
    }

    public void setUse_hw_decode(int use_hw_decode) {
        this.use_hw_decode = use_hw_decode;
    }

    public void setGp_play_state_upload(int gp_play_state_upload) {
        this.gp_play_state_upload = gp_play_state_upload;
    }

    public int getGp_play_state_upload() {
        return gp_play_state_upload;
    }

    /**
     * Takes a long, and the -1000 default is the int constant widened to -1000L; per the note, 0
     * selects the player's own interval, which is a different value from this default.
     */
    public void setGp_play_state_upload_size(long gp_play_state_upload_size) {
        this.gp_play_state_upload_size = gp_play_state_upload_size;
    }

    public long getGp_play_state_upload_size() {
        return gp_play_state_upload_size;
    }

    public int getMax_rtmp_reconnection_waittime() {
        return max_rtmp_reconnection_waittime;
    }

    public void setMax_rtmp_reconnection_waittime(int max_rtmp_reconnection_waittime) {
        this.max_rtmp_reconnection_waittime = max_rtmp_reconnection_waittime;
    }

    @Override
    public String toString() {
        // Fields are listed in a different order from their declarations:
        // max_rtmp_reconnection_waittime follows max_buffering_delay, and use_hw_decode comes
        // last. Only use_hw_decode has spaces around its equals sign, so the text does not follow
        // one uniform name=value form.
        return "PlayerSettings{" +
                "skipDetectFull=" + skipDetectFull +
                ", bufferingType=" + bufferingType +
                ", bufferingFirst=" + bufferingFirst +
                ", bufferingMaxTime=" + bufferingMaxTime +
                ", use_sound_speed=" + use_sound_speed +
                ", duration_sound_speed_1=" + duration_sound_speed_1 +
                ", sound_speed_1=" + sound_speed_1 +
                ", use_rtmp_delay_reconnection=" + use_rtmp_delay_reconnection +
                ", duration_delay_reconnection=" + duration_delay_reconnection +
                ", use_framedrop_first=" + use_framedrop_first +
                ", max_buffering_delay=" + max_buffering_delay +
                ", max_rtmp_reconnection_waittime=" + max_rtmp_reconnection_waittime +
                ", huikan_skip_detect_fullstreaminfo=" + huikan_skip_detect_fullstreaminfo +
                ", huikan_buffering_first=" + huikan_buffering_first +
                ", huikan_buffering_max_time=" + huikan_buffering_max_time +
                ", gp_play_state_upload=" + gp_play_state_upload +
                ", gp_play_state_upload_size=" + gp_play_state_upload_size +
                ", use_hw_decode = " + use_hw_decode +
                '}';
    }
}
