/*
 * Turns an array of drawable resource ids into StateListDrawables, one per slide bar position in
 * array order. GBSlideBar can then call setState on every item.
 */
package zhy.petrel.hikvision.com.lib_zhy.widgets.slidebar;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 滑动条各位置的图标，按资源 id 顺序：0 挂断，1 中间，2 接听
 */
public class SlideAdapter implements GBSlideBarAdapter {
    /**
     * One entry per resource id, same order and length as the constructor's array.
     */
    private final StateListDrawable[] mItems;

    public SlideAdapter(Resources resources, int[] items) {
        mItems = new StateListDrawable[items.length];
        for (int i = 0; i < items.length; i++) {
            Drawable drawable = resources.getDrawable(items[i]);
            // Drawables that already have states are kept as they are so their pressed and
            // selected items still apply.
            if (drawable instanceof StateListDrawable) {
                mItems[i] = (StateListDrawable) drawable;
            } else {
                // Any other drawable is wrapped under the empty state set, which matches every
                // state, so the same image shows whatever state the slide bar sets.
                StateListDrawable stateList = new StateListDrawable();
                stateList.addState(new int[]{}, drawable);
                mItems[i] = stateList;
            }
        }
    }

    /**
     * The position must lie in 0..getCount()-1; otherwise the array access throws.
     */
    @Override
    public StateListDrawable getItem(int position) {
        return mItems[position];
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    /**
     * No text is supplied for any position.
     */
    @Override
    public String getText(int position) {
        return null;
    }
}
