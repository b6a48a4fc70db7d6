/*
 * Presentation dialog that inflates a layout, shows the bitmap field in its image view and paints
 * the dialog's content root black.
 */
package screenshot;

import android.app.Presentation;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.Logger2;

public class UpnpPresentation extends Presentation {
    private static final String TAG = "UpnpPresentation";

    private Bitmap bitmap; // 位图
    private View contentView; // 内容视图
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.c(TAG, "onCreate()");

        // 加载相关的布局
        contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.upnp_presentation, null);

        // 设置当前Dialog的contentView
        setContentView(contentView);

        // 设置图片
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageDrawable(drawable);

        View rootView = findViewById(android.R.id.content);
        // android.R.id.content is the dialog window's content frame; the null check skips the
        // black background when it is not found.
        if (rootView != null) {
            rootView.setBackgroundColor(Color.BLACK);
        }
    }

    protected UpnpPresentation() {
        super(null, null);
    }
}
