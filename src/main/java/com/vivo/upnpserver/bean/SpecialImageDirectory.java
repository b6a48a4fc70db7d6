package com.vivo.upnpserver.bean;

/**
 * An album of the picture picker, with the kind of folder it is: 1 the camera's pictures
 * (DCIM/Camera), 4 screenshots, -1 any other folder (named from its path).
 */
public class SpecialImageDirectory extends ImageDirBean {
    public static final int KIND_NONE = -1;
    public static final int KIND_CAMERA = 1;
    public static final int KIND_SCREENSHOTS = 4;

    private int kind = KIND_NONE;

    public SpecialImageDirectory() {
        setType(TYPE_SPECIAL_DIR);
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }
}
