/*
 * Shared constants for the host-in SDK: the log tag, scheduling result codes, the isp names that
 * scheduling returns and the engine matches against, and the integer codes for roles, render
 * modes, stream types, encoders, log filters, warnings, network quality, video formats and report
 * formats. The isp strings are compared with equals for agora and zego but with equalsIgnoreCase
 * for the 360 value in QHLiveCloudEngine and QHLiveCloudHostInUtils.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

public class QHLiveCloudConstant {
    public static final String TAG = "LiveCloudHostIn";

    /**
     * ERR_SCHEDULE_OK and ERR_SCHEDULE_ERROR are the codes passed to
     * QHLiveCloudPrepareCallBack.scheduleCallback, and ERR_SCHEDULE_ERROR is also the starting
     * value of prepare's return code.
     */
    public static final int ERR_SCHEDULE_OK = 0;
    public static final int ERR_SCHEDULE_ERROR = -1;
    public static final int ERR_PARAM_TYPE_TRANSFORM_ERROR = -101;

    /**
     * Compared against QHLiveCloudConfig.getIsp to pick the engine, source and render view; for
     * example a scheduled isp of "qlive" still selects the 360 branch because that one is matched
     * case-insensitively.
     */
    public static final String ISP_AGORA = "agora";
    public static final String ISP_360LIVECLOUD = "Qlive";
    public static final String ISP_ZEGO = "zego";

    /**
     * String role names, kept apart from the integer CLIENT_ROLE codes below.
     */
    public static final String ROLE_BROADCASTER = "anchor";
    public static final String ROLE_GUEST = "guest";

    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;
    public static final int RENDER_MODE_ADAPTIVE = 3;

    /**
     * Broadcaster 1, audience 2 and guest 8, so these values do not form a contiguous range.
     */
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
    public static final int CLIENT_ROLE_GUEST = 8;

    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    /**
     * Stream selectors are not ordered by quality: high is 0, low is 1 and medium is 2.
     */
    public static final int VIDEO_STREAM_HIGH = 0;
    public static final int VIDEO_STREAM_LOW = 1;
    public static final int VIDEO_STREAM_MEDIUM = 2;

    public static final int STREAM_MODE_SEPARATE = 1;
    public static final int STREAM_MODE_COMBINE = 2;

    /**
     * Encoder choice where 0 is hardware and 1 is software.
     */
    public static final int HARDWARE_ENCODER = 0;
    public static final int SOFEWARE_ENCODER = 1;


    // 日志过滤类型
    public static final int  LOG_FILTER_INFO    = 0x01;
    /**
     * Each filter value is a single bit (0x01, 0x02, 0x04, 0x800, 0x8000), so filters can be OR-ed
     * together; for example INFO | ERROR gives 0x05.
     */
    public static final int  LOG_FILTER_WARNING = 0x02;
    public static final int  LOG_FILTER_ERROR   = 0x04;
    public static final int  LOG_FILTER_DEBUG   = 0x800;
    public static final int  LOG_FILTER_CONSOLE = 0x8000;

    /**
     * SDK warning type.
     */
    public static final int WARN_PENDING = 20;
    /**
     * Warning codes fall into separate numeric bands (20, 100s, 700s, 1000s), so they are compared
     * as exact values, not ranges.
     */
    public static final int WARN_NO_AVAILABLE_CHANNEL = 103;
    public static final int WARN_LOOKUP_CHANNEL_TIMEOUT = 104;
    public static final int WARN_LOOKUP_CHANNEL_REJECTED = 105;
    public static final int WARN_OPEN_CHANNEL_TIMEOUT = 106;
    public static final int WARN_OPEN_CHANNEL_REJECTED = 107;

    public static final int WARN_SWITCH_LIVE_VIDEO_TIMEOUT = 111;
    public static final int WARN_SET_CLIENT_ROLE_TIMEOUT = 118;
    public static final int WARN_SET_CLIENT_ROLE_NOT_AUTHORIZED = 119;

    public static final int WARN_ADM_RUNTIME_PLAYOUT_WARNING = 1014;
    public static final int WARN_ADM_RUNTIME_RECORDING_WARNING = 1016;
    public static final int WARN_ADM_RECORD_AUDIO_SILENCE = 1019;
    public static final int WARN_ADM_PLAYOUT_MALFUNCTION = 1020;
    public static final int WARN_ADM_RECORD_MALFUNCTION = 1021;

    public static final int WARN_APM_HOWLING = 1051;

    public static final int WARN_AUDIO_MIXING_OPEN_ERROR = 701;


    /**
     * Quality levels run from 0 for unknown up to 6, where a larger number means a worse network.
     */
    public interface RtcNetwork {

        /**
         * The last-mile network probe result is unknown.
         */
        int Rtc_Quality_Unknown = 0;


        /**
         * The last-mile network probe result is excellent.
         */
        int Rtc_Quality_Excellent = 1;

        /**
         * The last-mile network probe result is good.
         */
        int Rtc_Quality_Good = 2;

        /**
         * The last-mile network probe result is medium (fair but not bad).
         */
        int Rtc_Quality_Poor = 3;


        /**
         * The last-mile network probe result is poor (bad but can communicate).
         */
        int Rtc_Quality_Bad = 4;


        /**
         * The last-mile network probe result is very poor (very bad and hardly
         * can communicate).
         */
        int Rtc_Quality_VBad = 5;

        /**
         * Value 6, one step beyond VBad and the top of the scale.
         */
        int Rtc_Quality_Down = 6;
    }

    /**
     * QUALITY_UNKNOWN is the literal 0, equal to Rtc_Quality_Unknown, while the other QUALITY
     * values alias RtcNetwork so the two sets cannot drift apart.
     */
    public final static int QUALITY_UNKNOWN = 0;
    public final static int QUALITY_EXCELLENT = RtcNetwork.Rtc_Quality_Excellent;
    public final static int QUALITY_GOOD = RtcNetwork.Rtc_Quality_Good;
    public final static int QUALITY_POOR = RtcNetwork.Rtc_Quality_Poor;
    public final static int QUALITY_BAD = RtcNetwork.Rtc_Quality_Bad;
    public final static int QUALITY_VBAD = RtcNetwork.Rtc_Quality_VBad;
    public final static int QUALITY_DOWN = RtcNetwork.Rtc_Quality_Down;

    /**
     * The video format for external sink or source.
     */
    public interface VideoFormat {
        /**
         * 1: yuv format
         */
        int I420 = 1;

        /**
         * 2: ARGB format
         */
        int ARGB = 2;

        /**
         * 3: NV21 format
         */
        int NV21 = 3;

        /**
         * 4: RGBA format
         */
        int RGBA = 4;

    }

    /**
     * Report output format where JSON is 0 and HTML is 1.
     */
    public final static int QUALITY_REPORT_FORMAT_JSON = 0;
    public final static int QUALITY_REPORT_FORMAT_HTML = 1;

}
