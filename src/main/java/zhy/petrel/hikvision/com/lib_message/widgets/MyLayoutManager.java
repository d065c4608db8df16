/*
 * Returning false from canScrollVertically makes the RecyclerView ignore vertical drags and
 * flings, so the enclosing scroll container moves the whole list.
 */
package zhy.petrel.hikvision.com.lib_message.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 消息页卡片内的列表：高度由外部按行数设定，自身不滚动（随外层一起滚动）
 */
public class MyLayoutManager extends LinearLayoutManager {

    public MyLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
