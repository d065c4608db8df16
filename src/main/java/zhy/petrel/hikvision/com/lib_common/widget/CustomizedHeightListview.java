/*
 * ListView that grows with its items up to half the screen height, then scrolls.
 */
package zhy.petrel.hikvision.com.lib_common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容变化的ListView，最高为屏幕高度的一半，超出时滚动（用于对话框中的列表）
 */
public class CustomizedHeightListview extends ListView {

    public CustomizedHeightListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
        // The parent's height spec is ignored; e.g. a 1920px-tall display caps the list at 960px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
