/*
 * Parcelable snapshot of an app icon shown by the floating ball: its position, bounds, bitmap,
 * scale, orientation, top activity and owning user and task ids. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: position, bound, package name, user id,
 * task id, scale, landscape, top activity, icon. CREATOR rebuilds instances through that
 * constructor. The public constructor sets only five fields, and the package name, top activity,
 * user id and task id keep their defaults until they are assigned directly.
 */
package com.vivo.castmodule.view.floatingball.bean;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用图标信息，实现了 {@link Parcelable}。
 */
public class AppIconInfoBean implements Parcelable {
    public Point position;
    public Rect bound;
    public String packageName;
    public float scale = 1.0f;
    public boolean landscape;
    public ComponentName topActivity;

    /**
     * app图标
     * */
    public Bitmap icon;

    public int userId;
    public int taskId;

    public AppIconInfoBean(Point position, Rect bound, Bitmap bitmap, float scale, boolean landscape) {
        this.position = position;
        this.bound = bound;
        this.icon = bitmap;
        this.scale = scale;
        this.landscape = landscape;
    }

    @Override
    public String toString() {
        return "mPosition: " + position + ", " +
                "mBound: " + bound + ", " +
                "mPackageName: " + packageName + "\', " +
                "mUserId: " + userId + ", " +
                "mTaskId: " + taskId + ", " +
                "mScale: " + scale + ", " +
                "mLandscape: " + landscape + "\', " +
                "mTopActivity: " + topActivity;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedObject writes a presence flag before each object, so a null position or bound
        // survives the round trip, and readTypedObject reads that flag back.
        dest.writeTypedObject(this.position, flags);
        dest.writeTypedObject(this.bound, flags);
        dest.writeString(this.packageName);
        dest.writeInt(this.userId);
        dest.writeInt(this.taskId);
        dest.writeFloat(this.scale);
        dest.writeBoolean(this.landscape);
        // ComponentName.writeToParcel writes a null marker when topActivity is null, and
        // readFromParcel turns that marker back into null.
        ComponentName.writeToParcel(this.topActivity, dest);
        dest.writeTypedObject(this.icon, flags);
    }

    protected AppIconInfoBean(Parcel in) {
        this.scale = 1.0F;
        this.position = (Point)in.readTypedObject(Point.CREATOR);
        this.bound = (Rect)in.readTypedObject(Rect.CREATOR);
        this.packageName = in.readString();
        this.userId = in.readInt();
        this.taskId = in.readInt();
        // The parcelled scale replaces the 1.0 default set just above.
        this.scale = in.readFloat();
        this.landscape = in.readBoolean();
        this.topActivity = ComponentName.readFromParcel(in);
        this.icon = (Bitmap)in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Creator<AppIconInfoBean> CREATOR = new Creator<AppIconInfoBean>() {
        public AppIconInfoBean createFromParcel(Parcel in) {
            return new AppIconInfoBean(in);
        }

        public AppIconInfoBean[] newArray(int size) {
            return new AppIconInfoBean[size];
        }
    };
}
