/*
 * Plays the host camera for scan screens. open finds the activity's CameraPreview in its mPreview
 * field, calls surfaceCreated with the preview SurfaceView's holder, and returns the camera it
 * opened. show then draws a ZXing-encoded code into the luminance plane of an NV21 frame of
 * preview size and delivers that frame through the shadow preview callback. open must run first,
 * because show needs its camera.
 */
package support;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import zhy.petrel.hikvision.com.lib_common.utils.CameraPreview;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试辅助: 扮演宿主的相机, 预览界面就绪后送来一帧画着码的 NV21 图像
 */
public final class CameraFrames {

    private CameraFrames() {
    }

    /** 打开相机 (预览界面就绪) 并返回它 */
    public static Camera open(Activity activity, int surfaceId) {
        // The activity must have a field named mPreview holding a CameraPreview; otherwise the
        // reflective read fails.
        CameraPreview preview = ReflectionHelpers.getField(activity, "mPreview");
        preview.surfaceCreated(((SurfaceView) activity.findViewById(surfaceId)).getHolder());
        return preview.getCamera();
    }

    /** 预览一帧: 亮度平面画上码, 色度取中值 */
    public static void show(Camera camera, String content, BarcodeFormat format) throws Exception {
        Camera.Size preview = camera.getParameters().getPreviewSize();
        int width = preview.width;
        int height = preview.height;
        // 二维码取方形, 条形码铺满整帧
        int size = Math.min(width, height);
        BitMatrix matrix = format == BarcodeFormat.QR_CODE
                ? new MultiFormatWriter().encode(content, format, size, size)
                : new MultiFormatWriter().encode(content, format, width, height);
        // NV21 holds a full-resolution Y plane followed by interleaved VU samples at quarter
        // resolution: 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 makes the chroma neutral gray. The Y bytes are overwritten below, so only the VU
        // half keeps this value.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels outside the encoded matrix count as light, so they are written as 255.
                boolean dark = x < matrix.getWidth() && y < matrix.getHeight() && matrix.get(x, y);
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
