/*
 * Finds the app's launcher activity in the manifest and starts it under Robolectric with native
 * graphics. It agrees to the first-start consent dialog if one is showing, then prints every
 * visible text. Finally it lays the window out at 1080 by 2340 pixels and saves it as a PNG in the
 * build directory. The only assertion is that a launcher activity exists.
 */
package com.vivo.upnpserver;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: starts the app as Android does (the manifest's Application, then its
 * MAIN/LAUNCHER activity, created and resumed), prints the texts it shows and saves its window as a PNG.
 * Not one of the tests: surefire leaves it out unless it is named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits the query to this app's own activities.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        assertFalse("the manifest has no MAIN/LAUNCHER activity", found.isEmpty());
        // The first match is used if the manifest declares more than one.
        String name = found.get(0).activityInfo.name;
        System.out.println("Launcher: " + name);
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        // setup runs create, start, post-create and resume, then makes the activity visible.
        Activity activity = Robolectric.buildActivity(cls, main.setClassName(RuntimeEnvironment.getApplication(), name))
                .setup().get();
        // The first start asks for privacy consent (posted just after the first resume): print it and agree.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Dialog consent = ShadowDialog.getLatestDialog();
        // getLatestDialog may return null or a dialog that was already dismissed, so the consent
        // is handled only when it is showing.
        if (consent != null && consent.isShowing()) {
            System.out.println("Consent asked:");
            printTexts(consent.getWindow().getDecorView());
            // button1 is the positive button of an AlertDialog.
            consent.findViewById(android.R.id.button1).performClick();
            System.out.println("Agreed.");
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("Texts shown:");
        printTexts(root);
        // An exact measure and a matching layout, so the drawn window fills the whole bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
        // Native graphics mode lets this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // Falls back to target when the build.dir property is not set.
        File png = new File(System.getProperty("build.dir", "target"), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as Button are printed as well; views with empty text are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
