/*
 * Supplies the slide bar's item count, plus a state drawable and label for each position.
 */
package zhy.petrel.hikvision.com.lib_zhy.widgets.slidebar;

import android.graphics.drawable.StateListDrawable;

public interface GBSlideBarAdapter {

    StateListDrawable getItem(int position);

    int getCount();

    String getText(int position);
}
