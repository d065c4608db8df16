/*
 * Writes captured frames to storage as full JPEG pictures and scaled thumbnails, taking either an
 * Android Bitmap or a JpegData buffer. Each create method first checks that the SD card is usable
 * and has more than MIN_FREE_SPACE_SIZE free; if not, it shows a toast and returns false. It then
 * creates or reuses the target file, writes to it, and deletes it if writing throws. One lazily
 * created instance is shared. After a successful write it records the last picture path and
 * thumbnail path for the getters, and the Bitmap picture method also records the bitmap.
 */
package zhy.petrel.hikvision.com.lib_image.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.videogo.exception.InnerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.bean.JpegData;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_image.R;

import cybeza.isms.hikvision.com.zhyjtalklib.utils.UtilSDCard;

/**
 * 抓拍(视频->图片)业务
 *
 */
public class CaptureBusiness implements ICaptureBusiness {

    /**
     * 图片质量
     */
    private static final int PICTURE_QUALITY = 100;

    /**
     * 缩略图宽度
     */
    private static final int THUMBNAIL_PICTURE_WIDTH = 88;// 88

    /**
     * 缩略图高度
     */
    private static final int THUMBNAIL_PICTURE_HEIGHT = 72;// 72

    /**
     * 存储的最小SD卡空间
     */
    public static final long MIN_FREE_SPACE_SIZE =  256 * 1024 * 1024;

    /**
     * 文件路径
     */
    private String mFilePath;

    /**
     * 缩略图路径
     */
    private String mThumbnailsFilePath;

    /**
     * Set only by createPicture(Bitmap); the JpegData picture method leaves it unchanged.
     */
    private Bitmap mBitmap;

    private static CaptureBusiness mSingleton = null;

    /**
     * The class lock guards lazy creation, so concurrent first calls get the same instance. The
     * create methods themselves are not synchronized, yet they share the three last-result fields.
     */
    public static synchronized CaptureBusiness getInstance() {
        if (null == mSingleton) {
            mSingleton = new CaptureBusiness();
        }
        return mSingleton;
    }

    private CaptureBusiness() {

    }

    @Override
    public boolean createThumbnailsPicture(Bitmap bitmap, String fileName) {
        if (!UtilSDCard.isSDCardUsable()) {
            Toaster.showLong(BaseAplication.getInstance(), BaseAplication.getInstance().getString(R.string.sd_disable));
            return false;
        }

        // The check uses <=, so exactly 256 MiB (268,435,456 bytes) of free space is also
        // rejected. The same rule holds in all four create methods.
        if (UtilSDCard.getSDCardRemainSize() <= MIN_FREE_SPACE_SIZE) {
            Toaster.showLong(BaseAplication.getInstance(), BaseAplication.getInstance().getString(R.string.sd_insufficientspace));
            return false;
        }

        // createNewFile returns an existing file as it is, so a repeated path is overwritten
        // rather than rejected.
        File file = createNewFile(fileName);
        if (null == file) {
            return false;
        }

        if (null == bitmap) {
            return false;
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // The source size comes from the bitmap itself, and decodeThumbnail halves it until it
            // fits within 120x90.
            boolean decodeRet = decodeThumbnail(bitmap, bitmap.getWidth(), bitmap.getHeight(), fOut);
            fOut.flush();
            // Throwing sends a false result into the catch below, so the partly written file is
            // deleted just as it would be after an I/O failure.
            if (false == decodeRet) {
                throw new InnerException("decode thumbnail picture fail");
            }
            mThumbnailsFilePath = fileName;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            //抓拍截图失败时需要删除产生的空文件
            file.delete();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                    fOut = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public boolean createPicture(Bitmap bitmap, String fileName) {
        if (!UtilSDCard.isSDCardUsable()) {
            Toaster.showLong(BaseAplication.getInstance(), BaseAplication.getInstance().getString(R.string.sd_disable));
            return false;
        }

        if (UtilSDCard.getSDCardRemainSize() <= MIN_FREE_SPACE_SIZE) {
            Toaster.showLong(BaseAplication.getInstance(), BaseAplication.getInstance().getString(R.string.sd_insufficientspace));
            return false;

        }

        File file = createNewFile(fileName);
        if (null == file) {
            return false;
        }

        if (null == bitmap) {
            return false;
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, fOut);
            fOut.flush();
            mFilePath = fileName;
            // Keeps a reference to the caller's bitmap so getBitmap can return it.
            mBitmap = bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            //抓拍截图失败时需要删除产生的空文件
            file.delete();
            return false;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                    fOut = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public boolean createThumbnailsPicture(JpegData jpegData,
                                           String fileName) {
        if (!UtilSDCard.isSDCardUsable()) {
            Toaster.showLong(BaseAplication.getInstance(), BaseAplication.getInstance().getString(R.string.sd_disable));
            return false;
        }

        if (UtilSDCard.getSDCardRemainSize() <= MIN_FREE_SPACE_SIZE) {
            Toaster.showLong(BaseAplication.getInstance(), BaseAplication.getInstance().getString(R.string.sd_insufficientspace));
            return false;
        }

        File file = createNewFile(fileName);
        if (null == file) {
            return false;
        }
        // Decoding happens outside the try block, so a failed decode deletes the file that was just
        // created here.
        Bitmap bitmap = getThumbailBitmap(jpegData.jpegBuffer, jpegData.jpegSize, jpegData.picWidth, jpegData.picHeight);
        if (null == bitmap) {
            file.delete();
            return false;
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, fOut);
            fOut.flush();

            mThumbnailsFilePath = fileName;
        } catch (Exception e) {
            e.printStackTrace();
            //抓拍截图失败时需要删除产生的空文件
            file.delete();
            return false;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                    fOut = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public boolean createPicture(JpegData jpegData, String fileName) {
        if (!UtilSDCard.isSDCardUsable()) {
            Toaster.showLong(BaseAplication.getInstance(), BaseAplication.getInstance().getString(R.string.sd_disable));
            return false;
        }

        if (UtilSDCard.getSDCardRemainSize() <= MIN_FREE_SPACE_SIZE) {
            Toaster.showLong(BaseAplication.getInstance(), BaseAplication.getInstance().getString(R.string.sd_insufficientspace));
            return false;
        }

        File file = createNewFile(fileName);
        if (null == file) {
            return false;
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // Writes only the first jpegSize bytes of the buffer, exactly as received, with no
            // decoding or re-encoding, so PICTURE_QUALITY has no effect here.
            fOut.write(jpegData.jpegBuffer, 0, jpegData.jpegSize);
            fOut.flush();
            mFilePath = fileName;
        } catch (Exception e) {
            e.printStackTrace();
            //抓拍截图失败时需要删除产生的空文件
            file.delete();
            return false;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                    fOut = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * <p>Description:创建一个文件，文件已存在时直接返回该文件，创建失败返回null <br>
     *
     * @param fileName 文件全路径
     * @return 文件对象
     */
    private File createNewFile(String fileName) {
        // The boolean returned by createNewFile is ignored; only an IOException makes this method
        // return null.
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }

    /**
     * <p>Title: getThumbailBitmap<p>
     * <p>Description:将JPG数据解码并缩放为缩略图<br>
     *
     * @param buffer JPG数据
     * @param jpegSize 数据长度
     * @param picWidth 图片宽度
     * @param picHeight 图片高度
     * @return 缩略图
     */
    private Bitmap getThumbailBitmap(byte[] buffer, int jpegSize, int picWidth, int picHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The ratio of source area to 88x72 (6336 pixels) uses integer division. For example,
        // 1280x720 gives 921600 / 6336 = 145, sqrt gives about 12.04, minus 0.5 gives 11.54, and
        // the cast gives 11. BitmapFactory treats a result of 0 or 1 as full size.
        options.inSampleSize =  (int) Math.abs(Math.sqrt(picWidth * picHeight / (THUMBNAIL_PICTURE_WIDTH * THUMBNAIL_PICTURE_HEIGHT)) - 0.5);
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, jpegSize, options);
        if (bitmap == null) {
            return null;
        }
        // Scales to exactly 88x72 with filtering, whatever the source aspect ratio, so a 16:9
        // frame is squeezed to 11:9.
        bitmap = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_PICTURE_WIDTH, THUMBNAIL_PICTURE_HEIGHT, true);
        if (bitmap != null) {
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * <p>Title: getFilePath<p>
     * <p>Description:获取文件路径<br>
     *
     * @return 文件路径
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * <p>Title: getThumbnailsFilePath<p>
     * <p>Description:获取缩略图路径<br>
     *
     * @return 缩略图路径
     */
    public String getThumbnailsFilePath() {
        return mThumbnailsFilePath;
    }

    /**
     * @return the mBitmap
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * 抓取缩略图片
     * @param bmp 原始图片
     * @param srcWidth 原始图片宽度
     * @param srcHeight 原始图片高度
     * @param destStream 目标文件流
     * @return 是否成功
     */
    private static boolean decodeThumbnail (Bitmap bmp,
                                            int srcWidth,
                                            int srcHeight,
                                            FileOutputStream destStream){

        // Zero sizes pass this check; only negative sizes and null arguments are rejected.
        if (bmp == null || srcWidth < 0 || srcHeight < 0 || destStream == null){
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap newBmp;
        Canvas cv;
        Rect src, dst;
        int scaleSize = 0;
        int width_tmp = srcWidth;
        int height_tmp = srcHeight;

        final int MIN_WIDTH = 120;
        final int MIN_HEIGHT = 90;

        //宽高逐次减半，直到不超过最小尺寸
        while (width_tmp > MIN_WIDTH || height_tmp > MIN_HEIGHT){
            width_tmp = width_tmp / 2;
            height_tmp = height_tmp / 2;
            scaleSize += 2;
        }

        options.inSampleSize = scaleSize;

        // A very thin source can halve one side to 0, for example 1000x1. createBitmap then
        // throws, and the caller's catch deletes the file.
        newBmp = Bitmap.createBitmap(width_tmp, height_tmp, Bitmap.Config.ARGB_8888);
        cv = new Canvas(newBmp);
        src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        dst = new Rect(0, 0, newBmp.getWidth(), newBmp.getHeight());
        // Drawing the whole source rect into the smaller destination rect is what does the
        // scaling.
        cv.drawBitmap(bmp, src, dst, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        // Any exception from drawing or compressing reaches the caller's catch, which deletes the
        // file. Otherwise the method returns true.
        newBmp.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, destStream);

        return true;
    }

}
