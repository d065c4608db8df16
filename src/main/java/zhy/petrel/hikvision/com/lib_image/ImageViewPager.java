/*
 * A ViewPager subclass that adds no behaviour of its own. Both constructors only pass their
 * arguments to ViewPager, so paging and touch handling come from the base class.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 大图浏览的 ViewPager, 触摸事件由 ImagesViewActivity 的 OnTouchListener 分配给图片缩放或翻页
 */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
