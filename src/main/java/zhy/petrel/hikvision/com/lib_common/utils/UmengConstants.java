package zhy.petrel.hikvision.com.lib_common.utils;

/**
 * These are page keys. Names and values differ in spelling; for example, SCENEYPESELECT holds
 * "sceneTypeSelect". Callers get the value string, so change values with care.
 */
public final class UmengConstants {

    // 有关界面
    /**
     * SCENEYPESELECT
     * 场景选择
     */
    public static final String SCENEYPESELECT = "sceneTypeSelect";

    /**
     * BLESHAKE
     * 停车场 抬杆
     */
    public static final String BLESHAKE = "bleShake";

    /**
     * PARK
     * 停车场
     */
    public static final String PARK = "park";

    /**
     * PLATFORM
     * 综合平台
     */
    public static final String PLATFORM = "platform";

    /**
     * VISITOR
     * 访客来访  扫一扫页面
     */
    public static final String VISITOR = "visitor";

    /**
     *  HOMELIST
     *  首页
     */
    public static final String HOMELIST = "homeList";

    /**
     * VIDEOINTERCOM
     * 可视对讲
     */
    public static final String VIDEOINTERCOM = "videoIntercom";

    /**
     * VIDEOINTERCOMHELP
     * 可视对讲帮助页面
     */
    public static final String VIDEOINTERCOMHELP = "videoIntercomHelp";
}
