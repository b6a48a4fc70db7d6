/*
 * Encodes how the board shows the mirror as a one-field ProtoBody, built through a Builder that
 * returns its own body instance.
 */
package com.evrebex.maxhub.mobile.protocol.old.protobuf;

/**
 * How the board shows the mirror: display mode (1).
 */
public final class ScreenDisplayInfo {
    private ScreenDisplayInfo() {
    }

    public static final class ScreenDisplayBody extends ProtoBody {
        ScreenDisplayBody() {
            super(1);
        }

        public int getDisplayMode() {
            return get(1);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ScreenDisplayBody body = new ScreenDisplayBody();

            /**
             * Display mode 0 is not written, so it encodes to an empty body, which the board reads
             * as 0.
             */
            public Builder setDisplayMode(int value) {
                body.set(1, value);
                return this;
            }

            public ScreenDisplayBody build() {
                return body;
            }
        }
    }
}
