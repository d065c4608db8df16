/*
 * Keeps screen and layout measurements for one Context in a single object. The constructor reads
 * density and width from the display metrics once. Every other size starts at 0 and holds only
 * what callers store through the setters, with no checks or derived values. isLandScape alone
 * reads the Context again, asking for the orientation at the moment of the call.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕控制
 */
public class ScreenInitControl {

    /**
     * Kept past construction because isLandScape queries its configuration on every call.
     */
    private Context mContext = null;

    //屏幕密度
    private float mScreenDensity;

    //屏幕宽
    private int mScreenWidth = 0;
    //屏幕高
    private int mScreenHeight = 0;
    //通知栏的高度
    private int mStatusBarHeight = 0;
    //窗口信息栏的高度
    private int mWindowInfoHeight = 0;
    //标题栏的高度
    private int mTitlebarHeight = 0;
    //工具栏的高度
    private int mToolbarHeight = 0;
    //控制栏的高度
    private int mControlbarHeight = 0;

    //所有的窗口容器的高度
    private int mAllLiveContainerHeight = 0;
    //直播窗口的宽
    private int mLiveWindowWidth = 0;
    //直播窗口的高
    private int mLiveWindowHeight = 0;

    //窗口间距
    private int mWindowSpace = 0;

    //横屏控制条的宽度
    private int mLandscapeControlWidth = 0;
    //横屏控制条的高度
    private int mLandscapeControlHeight = 0;

    //平板标准
    private boolean mIsTablet = false;

    //播放器模式下,有黑边时SurfaceView的外层FrameLayout的padding值
    private int mSurfaceViewFramePadding = 0;

    public ScreenInitControl(Context context) {
        mContext = context;
        // init must run here because density and width have no public setters; nothing else fills
        // them.
        init();
    }

    private void init() {
        // Values come from the configuration current at construction; a later rotation does not
        // refresh the width, because init runs only once.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Density is the dp-to-pixel scale: at 3.0, a 48dp bar spans 144 pixels.
        setScreenDensity(dm.density);
        setScreenWidth(dm.widthPixels);
    }


    // 屏幕密度
    private void setScreenDensity(float screenDensity) {
        this.mScreenDensity = screenDensity;
    }

    // 屏幕密度
    public float getScreenDensity() {
        return this.mScreenDensity;
    }

    // 显示区域宽度
    private void setScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    // 显示区域宽度
    public int getScreenWidth() {
        return this.mScreenWidth;
    }

    // App高度
    public void setAppHeight(int appHeight) {
        // Feeds getScreenHeight, so that getter returns whatever the caller passed as the app
        // height, not a height read from the display; it stays 0 until this is called.
        this.mScreenHeight = appHeight;
    }

    // App高度
    public int getScreenHeight() {
        return this.mScreenHeight;
    }

    // 标题栏高度
    public void setTitlebarHeight(int titlebarHeight) {
        this.mTitlebarHeight = titlebarHeight;
    }

    // 标题栏高度
    public int getTitlebarHeight() {
        return this.mTitlebarHeight;
    }

    // 控制栏高度
    public void setControlbarHeight(int controlbarHeight) {
        this.mControlbarHeight = controlbarHeight;
    }

    // 控制栏高度
    public int getControlbarHeight() {
        return this.mControlbarHeight;
    }

    // 底部工具栏高度
    public void setToolbarHeight(int toolbarHeight) {
        this.mToolbarHeight = toolbarHeight;
    }

    // 底部工具栏高度
    public int getToolbarHeight() {
        return this.mToolbarHeight;
    }

    // 所有窗口容器高度
    public void setAllWindowContainerHeight(int AllContainerHeight) {
        // Stored in mAllLiveContainerHeight and read back through getAllLiveContainerHeight.
        this.mAllLiveContainerHeight = AllContainerHeight;
    }

    // 所有窗口容器高度
    public int getAllLiveContainerHeight() {
        return this.mAllLiveContainerHeight;
    }

    // 直播窗口宽度
    public void setLiveWindowWidth(int width) {
        this.mLiveWindowWidth = width;
    }

    // 直播窗口宽度
    public int getLiveWindowWidth() {
        return this.mLiveWindowWidth;
    }

    // 直播窗口高度
    public void setLiveWindowHeight(int height) {
        this.mLiveWindowHeight = height;
    }

    // 直播窗口高度
    public int getLiveWindowHeight() {
        return this.mLiveWindowHeight;
    }

    // 窗口信息栏的高度
    public void setWindowInfoHeight(int height) {
        this.mWindowInfoHeight = height;
    }

    // 窗口信息栏的高度
    public int getWindowInfoHeight() {
        return this.mWindowInfoHeight;
    }

    // 是否是平板
    public void setIsTablet(boolean isTablet) {
        // The flag is not detected here; it stays false unless a caller sets it.
        this.mIsTablet = isTablet;
    }

    // 是否是平板
    public boolean isTablet() {
        return this.mIsTablet;
    }

    // 状态栏的高度
    public void setStatusBarHeight(int height) {
        this.mStatusBarHeight = height;
    }

    // 状态栏的高度
    public int getStatusBarHeight() {
        return this.mStatusBarHeight;
    }

    // 播放器模式下,有黑边时SurfaceView的外层FrameLayout的padding值
    public void setSurfaceFramePadding(int padding) {
        this.mSurfaceViewFramePadding = padding;
    }

    // 播放器模式下,有黑边时SurfaceView的外层FrameLayout的padding值
    public int getSurfaceFramePadding() {
        return this.mSurfaceViewFramePadding;
    }

    // 窗口间距
    public int getWindowSpace() {
        return this.mWindowSpace;
    }

    // 窗口间距
    public void setWindowSpace(int windowSpace) {
        this.mWindowSpace = windowSpace;
    }


    // 横屏控制条宽度
    public void setLandscapeControlWidth(int width) {
        // Like the other layout sizes, this is stored exactly as given, so negative or stale
        // values pass straight through to readers.
        this.mLandscapeControlWidth = width;
    }

    // 横屏控制条宽度
    public int getLandscapeControlWidth() {
        return this.mLandscapeControlWidth ;
    }
    // 横屏控制条高度
    public void setLandscapeControlHeight(int height) {
        this.mLandscapeControlHeight = height;
    }

    // 横屏控制条高度
    public int getLandscapeControlHeight() {
        return this.mLandscapeControlHeight ;
    }

    /**
     * Reads the live configuration instead of a cached flag, so the answer follows rotation even
     * though the stored width does not.
     */
    public boolean isLandScape(){
        //是否是横屏
        int orientation = mContext.getResources().getConfiguration().orientation;
        boolean isLandscape = false;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isLandscape = false;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isLandscape = true;
                break;
            // Any other orientation value, such as ORIENTATION_UNDEFINED, keeps the default false,
            // so only an explicit landscape configuration yields true.
            default:
                break;
        }

        return isLandscape;
    }

}
