/*
 * Presentation dialog for a given display that inflates a layout and shows the string resource in
 * textResId in its text view. textResId is read only in onCreate, so it must be set before the
 * dialog is created.
 */
package screenshot;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.Logger2;

/**
 * 安全模式下的展示类
 */
public class SecurePresentation extends Presentation {
    private static final String TAG = "SecurePresentation";

    private View rootView; // 根视图
    public int textResId; // 文本资源ID

    public SecurePresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    /**
     * 刷新视图
     */
    public void refresh() {
        // rootView is assigned in onCreate, so calling refresh before the dialog is created throws
        // a NullPointerException; postInvalidate can be called from any thread.
        rootView.postInvalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.c(TAG, "onCreate()");

        // 加载相关的布局
        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.secure_presentation, null);

        // 设置当前Dialog的contentView
        setContentView(rootView);

        // 文本设置
        TextView textView = (TextView) rootView.findViewById(R.id.text);
        textView.setText(textResId);
    }
}
