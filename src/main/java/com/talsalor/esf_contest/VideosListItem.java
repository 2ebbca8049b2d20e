/*
 * Holds one video entry's video, picture and thumbnail URLs and its date. All four are set only by
 * the constructor and read through getters, with no setters.
 */
package com.talsalor.esf_contest;

public class VideosListItem {
    private String urlVideo;
    private String urlPicture;
    private String urlThumb;
    private String date;

    public VideosListItem(String urlVideo, String urlPicture, String urlThumb, String date) {
        this.urlVideo = urlVideo;
        this.urlPicture = urlPicture;
        this.urlThumb = urlThumb;
        this.date = date;
    }

    public String getUrlVideo() {
        return urlVideo;
    }

    public String getUrlPicture() {
        return urlPicture;
    }

    public String getUrlThumb() {
        return urlThumb;
    }

    public String getDate() {
        return date;
    }
}
