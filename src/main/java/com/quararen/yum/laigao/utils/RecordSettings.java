/*
 * Holds the display labels for the short-video recording options; settings store an index into
 * these arrays, so an entry's position is its meaning.
 */
package com.quararen.yum.laigao.utils;

/**
 * 短视频录制设置的选项文字. VideoSettingActivity 保存所选下标, VideoRecordActivity 按下标取用.
 */
public class RecordSettings {

    /**
     * Reordering or inserting entries in any array changes which option an already saved index
     * refers to.
     */
    public static final String[] PREVIEW_SIZE_RATIO_TIPS_ARRAY = {"4:3", "16:9"};

    public static final String[] PREVIEW_SIZE_LEVEL_TIPS_ARRAY = {"240P", "360P", "480P", "720P", "960P", "1080P", "1200P"};

    public static final String[] ENCODING_MODE_LEVEL_TIPS_ARRAY = {"硬编", "软编"};

    public static final String[] ENCODING_SIZE_LEVEL_TIPS_ARRAY = {
            "240x240", "320x240", "352x352", "640x352", "360x360", "480x360", "640x360", "480x480",
            "640x480", "848x480", "544x544", "720x544", "720x720", "960x720", "1088x1088", "1440x1088"};

    public static final String[] ENCODING_BITRATE_LEVEL_TIPS_ARRAY = {
            "500Kbps", "800Kbps", "1000Kbps", "1200Kbps", "1600Kbps", "2000Kbps", "2500Kbps", "4000Kbps", "8000Kbps"};
}
