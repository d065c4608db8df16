/*
 * Base scanning screen: a CameraPreview on scanSurfaceView feeds frames to onPreviewFrame, which
 * hands at most one frame at a time to BaseApplication.LIMITED_TASK_EXECUTOR for zxing decoding
 * and posts the text back to the main looper for decodeSuccess. mDecoding and mPaused gate new
 * frames: the first is set while a decode runs and cleared on the main thread, the second is set
 * by pauseDecode and cleared by restartPreviewAndDecode or onResume. Subclasses must assign
 * scanSurfaceView before onResume, or no preview starts. CameraManager reaches the camera through
 * the same preview to switch the flash.
 */
package zhy.petrel.hikvision.com.lib_common.zxing.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;
import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.utils.CameraPreview;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;

/**
 * 二维码扫描基础类: 打开相机预览, 逐帧用 zxing 解码, 结果交给子类的 decodeSuccess。
 * 子类在 onCreate 中给 scanLine、scanCropView、scanSurfaceView、scanContainer 赋值。
 */
public abstract class CaptureActivity extends BaseActivity implements Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";

    /**
     * 码制: 二维码 256, 条形码 512, 两者 768
     */
    public static final int CODE_TYPE_QR = 256;
    /**
     * These are bit flags combined in mCodeType, so 768 selects both QR and the one-dimensional
     * formats.
     */
    public static final int CODE_TYPE_BAR = 512;

    protected ImageView scanLine;
    protected View scanCropView;
    protected SurfaceView scanSurfaceView;
    protected View scanContainer;

    private CameraPreview mPreview;
    /**
     * 正在解码或已暂停时不再接收新帧
     */
    private boolean mDecoding = false;
    private boolean mPaused = false;
    /**
     * A main-looper handler, so decode results and delayed resumes both run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCodeType = CODE_TYPE_QR;
    private final CameraManager mCameraManager = new CameraManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 扫描线在裁剪框内上下移动
     */
    protected void startScanLineAnimation() {
        if (scanLine == null) {
            return;
        }
        // Slides the line from the top of its parent down to 90% of the parent's height.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);
        // One 4.5-second sweep, restarting from the top forever.
        animation.setDuration(4500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming always clears a pause, so decoding that was paused before leaving starts again
        // on return.
        mPaused = false;
        if (scanSurfaceView != null) {
            if (mPreview == null) {
                // The preview is created on the first resume and reused; pause and resume only
                // stop and restart it, and close runs in onDestroy.
                mPreview = new CameraPreview(scanSurfaceView, this);
            }
            mPreview.resume();
        }
    }

    @Override
    protected void onPause() {
        if (mPreview != null) {
            mPreview.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mPreview != null) {
            mPreview.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames arriving during a decode or pause are dropped rather than queued, so the next
        // frame after the flags clear is the one used.
        if (mDecoding || mPaused || data == null) {
            return;
        }
        // The frame size is read from the camera each time, so the decoder matches the current
        // preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // Set before handing off, so further frames are rejected until the posted result clears
        // it.
        mDecoding = true;
        // The code type is captured now, so a setCodeType call during decoding affects only later
        // frames.
        final int codeType = mCodeType;
        BaseApplication.LIMITED_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height, codeType);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared even when there is no text, letting the next frame be tried.
                        mDecoding = false;
                        // A pause or finish that happened while decoding drops the result.
                        if (text != null && !mPaused && !isFinishing()) {
                            decodeSuccess(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * 解码一帧 NV21 预览数据, 没有所选码制的码时返回 null
     */
    private static String decode(byte[] data, int width, int height, int codeType) {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if ((codeType & CODE_TYPE_QR) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if ((codeType & CODE_TYPE_BAR) != 0) {
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.ITF);
            formats.add(BarcodeFormat.CODABAR);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        try {
            // Uses the whole frame with no crop; for NV21 data only the first width*height
            // luminance bytes are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException | RuntimeException e) {
            return null;
        }
    }

    /**
     * 暂停解码 (预览继续)
     */
    protected void pauseDecode() {
        // Frames keep arriving, but onPreviewFrame drops them while this flag is set.
        mPaused = true;
    }

    /**
     * 延时后恢复解码
     */
    protected void restartPreviewAndDecode(long delayMillis) {
        // Only mPaused is reset, after delayMillis on the main thread; the preview kept running
        // throughout.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPaused = false;
            }
        }, delayMillis);
    }

    /**
     * 设置要识别的码制 (CODE_TYPE_QR、CODE_TYPE_BAR 或两者之和)
     */
    protected void setCodeType(int codeType) {
        mCodeType = codeType;
    }

    protected CameraManager getCameraManager() {
        return mCameraManager;
    }

    /**
     * 当前打开的相机与闪光灯
     */
    protected class CameraManager {

        /**
         * Null until onResume has created the preview.
         */
        public Camera getCamera() {
            return mPreview == null ? null : mPreview.getCamera();
        }

        public boolean turnLightOn() {
            return setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }

        public boolean turnLightOff() {
            return setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        /**
         * Returns false when there is no camera or when applying the parameters throws; failures
         * are logged, not rethrown.
         */
        private boolean setFlashMode(String mode) {
            Camera camera = getCamera();
            if (camera == null) {
                return false;
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
                return true;
            } catch (RuntimeException e) {
                Logger.e(TAG, "set flash mode failed: " + e);
                return false;
            }
        }
    }

    /**
     * 解码成功
     */
    public abstract void decodeSuccess(String codeResult);
}
