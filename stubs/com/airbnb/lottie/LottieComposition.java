// Stand-in for com.airbnb.lottie.LottieComposition (Lottie animation library, not served on Maven Central): an
// animation file read from the app's assets, of which only the timing is kept (in and out frame, frame rate);
// this stand-in draws no frames.
package com.airbnb.lottie;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LottieComposition {
    final float startFrame;
    final float endFrame;
    final float frameRate;

    LottieComposition(float startFrame, float endFrame, float frameRate) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.frameRate = frameRate;
    }

    /** Duration in ms. */
    public long getDuration() {
        return frameRate <= 0 ? 0 : (long) ((endFrame - startFrame) / frameRate * 1000);
    }

    /** Reads the asset; null when it is missing or not an animation file. */
    static LottieComposition fromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            return new LottieComposition((float) json.optDouble("ip", 0), (float) json.optDouble("op", 0),
                    (float) json.optDouble("fr", 0));
        } catch (IOException | org.json.JSONException e) {
            return null;
        }
    }

    public static class Factory {
        public static void fromAssetFileName(Context context, String fileName, OnCompositionLoadedListener listener) {
            LottieComposition c = fromAsset(context, fileName);
            if (c != null) {
                listener.onCompositionLoaded(c);
            }
        }
    }
}
