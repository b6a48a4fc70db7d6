/*
 * Encodes the window the phone shows as a three-field ProtoBody. The Builder fills one body, and
 * build returns that same instance.
 */
package com.evrebex.maxhub.mobile.protocol.old.protobuf;

/**
 * The window the phone shows: orientation (1), width (2) and height (3).
 */
public final class CameraInfo {
    private CameraInfo() {
    }

    public static final class WindowBody extends ProtoBody {
        WindowBody() {
            // Three fields are used, numbered 1 to 3. Slot 0 of the array is unused.
            super(3);
        }

        public int getOrientation() {
            return get(1);
        }

        public int getScreenWidth() {
            return get(2);
        }

        public int getScreenHeight() {
            return get(3);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            /**
             * The builder holds one body for its whole life, so setters called after build still
             * change the body already returned.
             */
            private final WindowBody body = new WindowBody();

            public Builder setOrientation(int value) {
                // A value of 0, such as orientation 0, is left out when encoded and reads back as
                // 0.
                body.set(1, value);
                return this;
            }

            public Builder setScreenWidth(int value) {
                body.set(2, value);
                return this;
            }

            public Builder setScreenHeight(int value) {
                body.set(3, value);
                return this;
            }

            public WindowBody build() {
                return body;
            }
        }
    }
}
