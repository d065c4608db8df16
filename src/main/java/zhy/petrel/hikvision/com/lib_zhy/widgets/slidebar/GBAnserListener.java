/*
 * Listener that receives the user's answer or hang-up choice from the slide bar.
 */
package zhy.petrel.hikvision.com.lib_zhy.widgets.slidebar;

/**
 * 带回调监听的选择
 */
public interface GBAnserListener {
    void onAnserSuccess();  //接听

    void onAnserCancel();     //挂断
}
