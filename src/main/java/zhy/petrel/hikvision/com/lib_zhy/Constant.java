/*
 * Broadcast action names; the indoor-detail action makes IndoorDetailActivity redraw its list.
 */
package zhy.petrel.hikvision.com.lib_zhy;

public class Constant {
    public static final String ACTION_REFRESH_ALL_DATA = "action_refresh_all";
    public static final String ACTION_REFRESH_INDOORDETAIL = "action_refresh_indoor";
}
