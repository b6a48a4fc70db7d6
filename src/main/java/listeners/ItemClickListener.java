package listeners;

import android.view.View;

/**
 * 项点击监听器接口
 */
public interface ItemClickListener {
    // 项点击时调用的方法
    void onItemClick2(View view, int position);
}
