/*
 * Carries a video's url, title, cover image, next-episode flag, progress, id, source and album id
 * across processes. The only constructor reads a Parcel, so instances come only through CREATOR.
 * The constructor and writeToParcel share one field order, and toString renders all eight fields.
 */
package com.vivo.upnpserver.circulation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 投送的视频信息
 */
public class VideoInfo implements Parcelable {

    public static final Parcelable.Creator<VideoInfo> CREATOR =
            new Parcelable.Creator<VideoInfo>() {
                @Override
                public VideoInfo createFromParcel(Parcel source) {
                    return new VideoInfo(source);
                }

                @Override
                public VideoInfo[] newArray(int size) {
                    return new VideoInfo[size];
                }
            };
    private String videoUrl;
    private String title;
    private String coverImage;
    /**
     * Sent as one byte, 1 or 0; any non-zero byte reads back as true.
     */
    private boolean hasNextEpisode;
    private int playProgress;
    private String id;
    private String source;
    private String albumId;

    /**
     * Reads the eight fields in exactly the order writeToParcel writes them. A field added on one
     * side only would shift every later value, for example putting id's string where
     * playProgress's int is expected.
     */
    protected VideoInfo(Parcel in) {
        videoUrl = in.readString();
        title = in.readString();
        coverImage = in.readString();
        hasNextEpisode = in.readByte() != 0;
        playProgress = in.readInt();
        id = in.readString();
        source = in.readString();
        albumId = in.readString();
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getCoverImage() {
        return coverImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * 是否有下一集的视频
     */
    public boolean hasNextEpisode() {
        return hasNextEpisode;
    }

    @Override
    public String toString() {
        // String fields are quoted and print as null when unset; the boolean and the int are not
        // quoted.
        return "VideoInfo{"
                + "videoUrl='"
                + videoUrl
                + '\''
                + ", title='"
                + title
                + '\''
                + ", coverImage='"
                + coverImage
                + '\''
                + ", hasNextEpisode="
                + hasNextEpisode
                + ", playProgress="
                + playProgress
                + ", id='"
                + id
                + '\''
                + ", source='"
                + source
                + '\''
                + ", albumId='"
                + albumId
                + '\''
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null. Parcel writes null so that readString gives null back on the other
        // side.
        dest.writeString(this.videoUrl);
        dest.writeString(this.title);
        dest.writeString(this.coverImage);
        dest.writeByte(this.hasNextEpisode ? (byte) 1 : (byte) 0);
        dest.writeInt(this.playProgress);
        dest.writeString(this.id);
        dest.writeString(this.source);
        dest.writeString(this.albumId);
    }
}
