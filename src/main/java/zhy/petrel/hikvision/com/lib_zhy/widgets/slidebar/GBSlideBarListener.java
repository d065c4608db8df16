/*
 * Listener called with the index of the position the slide bar selects.
 */
package zhy.petrel.hikvision.com.lib_zhy.widgets.slidebar;

public interface GBSlideBarListener {
    void onPositionSelected(int position);
}
