/*
 * Public-field holder for JPEG bytes, their count and the picture dimensions.
 */
package zhy.petrel.hikvision.com.lib_common.bean;

/**
 * Description ：设备截图的实体类
 */

public class JpegData {
    public byte[] jpegBuffer = null;
    public int jpegSize = 0;
    public int picWidth = 0;
    public int picHeight = 0;
}
