/*
 * Captures one face photo and uploads it. Pressing the shoot button disables it and asks the
 * camera for a single preview frame, which arrives in onPreviewFrame. There the frame is converted
 * from NV21 to a bitmap, written as a JPEG into the cache directory, and sent with the current
 * user ID through collectFaceInfo. Success closes the screen, while a save or upload failure
 * enables the button again so the user can retry.
 */
package zhy.petrel.hikvision.com.lib_mine.face;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.pelnezo.utils.Toaster;

import java.io.File;
import java.io.FileOutputStream;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.CameraPreview;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import zhy.petrel.hikvision.com.lib_mine.R;
import zhy.petrel.hikvision.com.lib_mine.dataSource.ConstantsType;
import zhy.petrel.hikvision.com.lib_mine.dataSource.MineDataSource;
import zhy.petrel.hikvision.com.lib_mine.dataSource.RemoteMineDataSource;

/**
 * 人脸采集: 相机预览, 点拍照取下一帧存成 JPEG, 用 collectFaceInfo 上传到平台
 */
public class CollectFaceActivity extends BaseActivity implements View.OnClickListener,
        Camera.PreviewCallback {

    private static final String TAG = "CollectFaceActivity";

    private CameraPreview mPreview;
    private View mTakeButton;
    private MineDataSource mMineDataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_face);
        mPreview = new CameraPreview((SurfaceView) findViewById(R.id.collect_face_surface), null);
        mTakeButton = findViewById(R.id.collect_face_button);
        mTakeButton.setOnClickListener(this);
        findViewById(R.id.activity_head_back).setOnClickListener(this);
        mMineDataSource = new RemoteMineDataSource();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPreview.resume();
    }

    @Override
    protected void onPause() {
        mPreview.pause();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_head_back) {
            finish();
        } else if (id == R.id.collect_face_button) {
            Camera camera = mPreview.getCamera();
            // With no camera from the preview, the press only shows a message, and the button
            // stays enabled.
            if (camera == null) {
                Toaster.showShort(this, R.string.collect_face_no_camera);
                return;
            }
            // Stays disabled until the upload ends or fails, so repeated presses cannot request
            // several frames and uploads.
            mTakeButton.setEnabled(false);
            // The one-shot callback delivers exactly the next preview frame to onPreviewFrame and
            // then removes itself.
            camera.setOneShotPreviewCallback(this);
        }
    }

    /** NV21 预览帧转成位图 */
    private static Bitmap toBitmap(byte[] nv21, int width, int height) {
        // NV21 stores a full-size luma plane of width*height bytes, followed by interleaved V and
        // U bytes at half resolution in both directions.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                // Each chroma pair covers a 2x2 block: in a 4x2 frame, pixel (3,1) reads luma at 7
                // and chroma at 8 + 0*4 + 2 = 10, with V at 10 and U at 11.
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // Usual full-range YCbCr-to-RGB coefficients; each channel is clamped to 0..255
                // because the sums can fall outside a byte.
                int r = Math.max(0, Math.min(255, (int) (luma + 1.402f * v)));
                int g = Math.max(0, Math.min(255, (int) (luma - 0.344f * u - 0.714f * v)));
                int b = Math.max(0, Math.min(255, (int) (luma + 1.772f * u)));
                // Packs an opaque ARGB_8888 pixel, with alpha fixed at 0xff.
                pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** 拍照后的第一帧: NV21 转 JPEG 存文件后上传 */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame size comes from the current preview size, which must match the buffer layout
        // for the indexes above to be right.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The timestamp in the name gives each capture its own cache file.
        File file = new File(getCacheDir(), "face_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream on both success and failure; JPEG quality is 90.
        try (FileOutputStream out = new FileOutputStream(file)) {
            toBitmap(data, size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Logger.e(TAG, "save face failed: " + e);
            mTakeButton.setEnabled(true);
            Toaster.showShort(this, R.string.collect_face_fail);
            return;
        }
        // The loading dialog stays up until one of the upload callbacks cancels it.
        LoadingUtil.show(this, R.string.loading_update);
        mMineDataSource.collectFaceInfo(Config.getIns().getUserID(), file, new MineDataSource.CollectFaceInfoCallBack() {
            @Override
            public void onSuccess() {
                LoadingUtil.cancel();
                Toaster.showShort(CollectFaceActivity.this, R.string.collect_face_success);
                finish();
            }

            @Override
            public void onFailure(String code) {
                LoadingUtil.cancel();
                mTakeButton.setEnabled(true);
                // Only the network error code gets its own message; every other code shows the
                // generic collection failure.
                Toaster.showShort(CollectFaceActivity.this, ConstantsType.NET_WORK_ERROR.equals(code)
                        ? R.string.network_is_error : R.string.collect_face_fail);
            }
        });
    }
}
