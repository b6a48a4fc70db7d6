/*
 * Parcelable value holder for the title, subtitle, cover bitmap and the first, last and playing
 * flags that the control view shows. The public constructor sets only the text and the cover, so
 * all three flags start false until their setters run. getArtwork and getBitmap return the cover,
 * and getArtist returns the subtitle.
 */
package com.vivo.upnpserver.keyguard;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class KeyguardInfo implements Parcelable {
    public static final Creator<KeyguardInfo> CREATOR = new Creator<KeyguardInfo>() {
        public KeyguardInfo createFromParcel(Parcel in) {
            return new KeyguardInfo(in);
        }

        public KeyguardInfo[] newArray(int i) {
            return new KeyguardInfo[i];
        }
    };
    private Bitmap cover;
    private boolean first;
    private boolean last;
    private boolean playing;
    private String subtitle;
    private String title;

    public KeyguardInfo(String title, String subtitle, Bitmap cover) {
        this.title = title;
        this.subtitle = subtitle;
        this.cover = cover;
    }

    public Bitmap getCover() {
        return this.cover;
    }

    public Bitmap getArtwork() {
        return getCover();
    }

    public Bitmap getBitmap() {
        return getCover();
    }

    public String getTitle() {
        return this.title;
    }

    public int describeContents() {
        return 0;
    }

    public boolean isFirst() {
        return this.first;
    }

    public boolean isLast() {
        return this.last;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getArtist() {
        return getSubtitle();
    }

    public void setFirst(boolean first2) {
        this.first = first2;
    }

    public void setLast(boolean last2) {
        this.last = last2;
    }

    public void setPlaying(boolean playing2) {
        this.playing = playing2;
    }

    /**
     * The write order must match the Parcel constructor: two strings, the bitmap, then first, last
     * and playing as 1 or 0 ints. Changing only one side shifts every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        this.cover.writeToParcel(dest, 0);
        int b;
        dest.writeInt(this.first ? 1 : 0);
        dest.writeInt(this.last ? 1 : 0);
        if (this.playing) {
            b = 1;
        } else {
            b = 0;
        }
        dest.writeInt(b);
    }

    /**
     * Reads the fields in the same order that writeToParcel wrote them. Any nonzero int becomes
     * true.
     */
    protected KeyguardInfo(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.cover = Bitmap.CREATOR.createFromParcel(in);
        this.first = in.readInt() != 0;
        this.last = in.readInt() != 0;
        this.playing = in.readInt() != 0;
    }
}
