/*
 * Shows toast-like messages by adding one shared view directly through WindowManager and removing
 * it after a delay. The inflated view and its text field live in static fields and are reused, so
 * each new message first cancels the pending removal and detaches the previous view. That pending
 * removal Runnable is stored as the view's tag so the next call can find and cancel it.
 */
package app.ui3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.Logger2;

/**
 * 
 * 所有的Toast操作的类
 * 
 */
public class ToastManager {
	private static final int sdkVersion = Build.VERSION.SDK_INT;
	private static View toastView;
	private static TextView toastText;
    private static String logTag = "ToastManager";

    static View getToastView() {
        return toastView;
    }

    /**
     * Maps Toast.LENGTH_LONG to 3500 ms and LENGTH_SHORT to 2000 ms. Any other value, including a
     * millisecond count passed to show, also becomes 2000.
     */
    private static int durationFor(int duration) {
        switch (duration) {
        case Toast.LENGTH_LONG:
            return 3500;

        case Toast.LENGTH_SHORT:
            return 2000;
        }

        return 2000;
    }

	public static void show(final Context context, CharSequence text, int duration) {
		showToastNewly(context, text, durationFor(duration));
	}

	/**
	 * Shows the text in a view added through WindowManager instead of a system Toast.
	 * @param context 用于获取系统服务和资源
	 * @param text TOAST文本
	 * @param duration 消失时间间隔(毫秒)
	 */
	private static void showToastNewly(final Context context, CharSequence text, int duration) {
        final WindowManager windowManage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The view is inflated only on the first call, with no parent, and is reused on every
        // later call.
        if (toastView == null) {
            final LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            toastView = inflate.inflate(R.layout.toast_view, null);
            toastText = (TextView) toastView.findViewById(R.id.toast_view_text);
        } else {

            /*
             * The toast is still showing, remove the queued tasks.
             */
            try {
                // Without removing the queued Runnable, the old removal could fire during the new
                // message and cut it short.
                toastView.removeCallbacks((Runnable) toastView.getTag());
                if (toastView.isAttachedToWindow()) {
                    windowManage.removeViewImmediate(toastView);
                }
            } catch (Exception e) {
                Logger2.error(logTag, "showToastNewly = removeViewImmediate Exception");
            }
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        // A system-level window type combined with the not-focusable and not-touchable flags shows
        // the text above other windows without taking input.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.setTitle("MagazineService");
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // The offset and gravity are read from the platform's own toast resources, so the view
        // sits where a system toast would.
        params.y = context.getResources().getDimensionPixelSize(Resources.getSystem().getIdentifier("toast_y_offset", "dimen", "android"));
        params.gravity = context.getResources().getInteger(Resources.getSystem().getIdentifier("config_toastDefaultGravity", "integer", "android"));

        try {
            toastText.setText(text);
            // If addView throws, the failure is only logged, and the removal is still scheduled
            // below.
            windowManage.addView(toastView, params);
        } catch (Exception e) {
            Logger2.error(logTag, "showToastNewly = addView failed");
        }

		final Runnable r = new Runnable() {
			@Override
			public void run() {
				if(toastView.isAttachedToWindow()){
					windowManage.removeView(toastView);
				}
			}
		};

		toastView.setTag(r);
		toastView.postDelayed(r, duration);
	}

}
