/*
 * Holds string keys for the video autoplay, GIF autoplay and auto-next playback settings.
 */
package tv.caldeto.android.utils;

public class PlayConfigUtils {
    /**
     * 设置视频自动播放
     */
    public static String VIDEO_AUTOPLAY = "video_autoplay";

    /**
     * 设置gif自动播放
     */
    public static String GIF_AUTOPLAY = "gif_autoplay";
    /**
     * 自动播放下一条
     */
    public static String AUTO_NEXT = "auto_next";
}
