package com.vivo.upnpserver.bean;

/**
 * One picture album (a media-store bucket) of the picture lists: its id, folder, the newest
 * picture as its thumbnail and how many pictures it holds. TYPE_OTHERS is the row that groups
 * the albums besides the main ones; TYPE_SPECIAL_DIR marks the albums of the picture picker.
 */
public class ImageDirBean {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_OTHERS = 1;
    public static final int TYPE_SPECIAL_DIR = 2;

    private long id;
    private int type = TYPE_IMAGE;
    private String dirName;
    private String label;
    private String path;
    private String thumbnail;
    private int count;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The media store's bucket id of the album, the same as its id. */
    public long getBucketId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    /** The name shown for the album; its folder name until a screen sets another. */
    public String getLabel() {
        return label != null ? label : dirName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The folder that holds the album's pictures. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Path of the album's newest picture. */
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
