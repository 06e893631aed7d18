/*
 * Plain holder for one video folder's details, filled through setters and read back through
 * getters with no checks. Every field stays null until its setter runs.
 */
package com.branodor.saxvideoplayerpopup.model;

/**
 * One video folder: its bucket name, path, cover file and the count of its videos.
 */
public class LBRT_AlbumModel {
    private String albumName;
    private String albumPath;
    private String albumThumbnailPath;
    /**
     * The count is kept as a String, so a caller converts it before doing any arithmetic on it.
     */
    private String videosInAlbum;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public String getAlbumThumbnailPath() {
        return albumThumbnailPath;
    }

    public void setAlbumThumbnailPath(String albumThumbnailPath) {
        this.albumThumbnailPath = albumThumbnailPath;
    }

    public String getVideosInAlbum() {
        return videosInAlbum;
    }

    public void setVideosInAlbum(String videosInAlbum) {
        this.videosInAlbum = videosInAlbum;
    }
}
