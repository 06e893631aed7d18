/*
 * Plain holder for one video file's details, set and read through paired accessors with no checks.
 * Each field is null until its setter runs.
 */
package com.branodor.saxvideoplayerpopup.model;

/**
 * One video file: its name, path and formatted size.
 */
public class LBRT_VideoModel {
    private String videoName;
    private String videoPath;
    /**
     * The size is stored already formatted as text; VideoListTest expects "2.00 Kbs" for a
     * 2,048-byte file.
     */
    private String videoSize;

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }
}
