/*
 * Holds one MediaStore video row for the album grid; path and duration are fixed at construction.
 */
package com.jalnetix.alalamp.filter2;

import java.io.File;

/**
 * 本地视频:路径与时长(毫秒)
 */
public class LocalVideoModel {
    private String videoPath;
    private long duration;

    public LocalVideoModel(String videoPath, long duration) {
        this.videoPath = videoPath;
        this.duration = duration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The file name shown in the album.
     */
    public String getName() {
        // The last path segment: "/sdcard/DCIM/a.mp4" gives "a.mp4".
        return new File(videoPath).getName();
    }
}
