package zhy.petrel.hikvision.com.lib_image.capture;

import android.graphics.Bitmap;

import zhy.petrel.hikvision.com.lib_common.bean.JpegData;

/**
 * 抓拍(视频->图片)业务接口
 *
 */
interface ICaptureBusiness {

    /**
     * 抓取缩略图片
     *
     * @param bitmap   bitmap
     * @param fileName 文件全路径
     * @return 是否成功
     */
    boolean createThumbnailsPicture(Bitmap bitmap, String fileName);

    /**
     * 抓取图片
     *
     * @param bitmap   bitmap
     * @param fileName 文件全路径
     * @return 是否成功
     */
    boolean createPicture(Bitmap bitmap, String fileName);

    /**
     * 抓取缩略图(监控)
     *
     * @param jpegData JPG数据
     * @param fileName 文件全路径
     * @return 是否成功
     */
    boolean createThumbnailsPicture(JpegData jpegData, String fileName);

    /**
     * 抓取图片(监控)
     *
     * @param jpegData JPG数据
     * @param fileName 文件全路径
     * @return 是否成功
     */
    boolean createPicture(JpegData jpegData, String fileName);
}
