/*
 * Provides a parking-code camera scanning screen on top of CaptureActivity. onCreate reads the
 * intent extras, picks the scanner format value, binds the layout views into the inherited scan
 * fields and starts the scan-line animation. After layout, onGlobalLayout makes the crop view
 * square once, guarded by isOnGlobalLayoutCalled, which onResume also checks before registering
 * the listener. Each decoded string goes to ParkBussiness with decoding paused; its callback
 * either closes the screen or shows an error and restarts scanning. The flash button sets the
 * preview orientation and toggles the light, choosing its icon from the reported success.
 */
package zhy.petrel.hikvision.com.lib_park;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnezo.park1_1.bussiness.ParkBussiness;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.zxing.activity.CaptureActivity;

import zhy.petrel.hikvision.com.lib_common.utils.Logger;

public class ParkNewQrcodeScanActivity extends CaptureActivity implements
        ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    /**
     * Header bar; the back button and title are looked up inside this view rather than in the
     * whole window.
     */
    private View layoutHead;
    private View topBackBtn;
    private TextView topTitle;

    /**
     * Set once the crop view has been squared; while false, onResume registers the layout listener
     * and onGlobalLayout resizes the view.
     */
    private boolean isOnGlobalLayoutCalled = false;

    private static final String TAG = ParkQrcodeScanActivity.class.getSimpleName();

    /**
     * Flash toggle, whose icon is reset to the closed state on every onResume.
     */
    private ImageView btnFlashLight;

    private int codeScanCondition = 0; // 通过过何种条件进入二维码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_ezviz_qrcode_scanner);
        // Falls back to 103 when the extra is absent; the value is passed unchanged to
        // ParkBussiness after each decode.
        codeScanCondition = getIntent().getIntExtra("CODE_SCAN_KEY", 103);
        // A missing extra gives 1, which takes the default branch below and yields 768.
        int codeType = getIntent().getIntExtra("codeType", 1);
        setCodeType(getCodeFormatIntValue(codeType));

        // initView sets the default title and the inherited scan views, so the intent title must
        // be applied after it to override the default, and the animation starts only once scanLine
        // is assigned.
        initView();
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            topTitle.setText(title);
        }

        startScanLineAnimation();
    }

    // Maps the requested code type to the scanner's format value
    private int getCodeFormatIntValue(int codeType) {
        int codeFormatValue;
        // Example: codeType 2 gives 512, 3 gives 256, and 1 or any other value such as 0 or 5
        // gives 768.
        switch (codeType) {
            case 2:
                codeFormatValue = 512;
                break;
            case 3:
                codeFormatValue = 256;
                break;
            default:
                codeFormatValue = 768;
                break;
        }
        return codeFormatValue;
    }

    private void initView() {
        layoutHead = findViewById(R.id.capture_head);

        topBackBtn = layoutHead.findViewById(R.id.activity_head_back);
        topTitle = (TextView) layoutHead.findViewById(R.id.activity_head_title);

        topBackBtn.setOnClickListener(this);
        topTitle.setText(getResources().getString(R.string.title_park_qrcode_scan));

        final View addByInputLay = findViewById(R.id.add_by_input);
        // INVISIBLE hides the manual-input panel but keeps its space in the layout.
        addByInputLay.setVisibility(View.INVISIBLE);

        // These fields are inherited from CaptureActivity and are assigned here from this layout.
        scanSurfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        scanContainer = findViewById(R.id.capture_container);
        scanCropView = findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);

        btnFlashLight = (ImageView) findViewById(R.id.btn_flash_light);
        btnFlashLight.setVisibility(View.VISIBLE);
        btnFlashLight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.activity_head_back) {
            finish();
        } else if (viewId == R.id.btn_flash_light) {
            // The camera may be null; it is checked only after the orientation has been computed.
            Camera camera = getCameraManager().getCamera();
            int degrees = 0;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Sensor orientation and facing are read for camera id 0.
            Camera.getCameraInfo(0, cameraInfo);
            WindowManager wm = (WindowManager) getSystemService(
                    Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            int result;
            // Converts the display rotation constant to degrees; an unmatched value leaves degrees
            // at 0.
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front camera example: sensor 270 at rotation 0 gives (270+0)%360 = 270, then
                // (360-270)%360 = 90.
                result = (cameraInfo.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                // Back camera example: sensor 90 at rotation 90 gives (90-90+360)%360 = 0; adding
                // 360 keeps the result non-negative when degrees exceeds the sensor orientation.
                result = (cameraInfo.orientation - degrees + 360) % 360;
            }

            if (camera == null) {
                Logger.i(TAG, "camera is null");
                return;
            }
            camera.setDisplayOrientation(result);
            Camera.Parameters parameter = camera.getParameters();
            String strFlashMode = parameter.getFlashMode();
            // getFlashMode returns null when the camera does not support flash modes, so the click
            // then does nothing more.
            if (strFlashMode == null) {
                Logger.i(TAG, "strFlashMode is null");
                return;
            }
            // Only the exact off mode turns the light on; any other mode, such as torch, takes the
            // turn-off branch.
            if (strFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                boolean isOpenSuccess = getCameraManager().turnLightOn();
                int flashIconId = R.drawable.flashlight_closed;
                // The icon shows the lit state only when turnLightOn reports success.
                if (isOpenSuccess) {
                    flashIconId = R.drawable.flashlight;
                }
                btnFlashLight.setImageResource(flashIconId);

            } else {
                boolean isColseSuccess = getCameraManager().turnLightOff();
                int flashIconId = R.drawable.flashlight_closed;
                // If turning off fails, the icon keeps showing the lit state.
                if (!isColseSuccess) {
                    flashIconId = R.drawable.flashlight;
                }
                btnFlashLight.setImageResource(flashIconId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers the listener only until the crop view has been squared; resumes after that add
        // nothing.
        if (!isOnGlobalLayoutCalled) {
            scanCropView.getViewTreeObserver().addOnGlobalLayoutListener(
                    this);
        }
        // Every resume shows the flash as off, whatever state the light was in before the pause.
        btnFlashLight.setImageResource(R.drawable.flashlight_closed);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener stays registered after the single resize, so it is removed here.
        scanCropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void decodeSuccess(String codeResult) {
        Logger.i(TAG, "codeResult -> " + codeResult);
        // A null result returns without pausing, so scanning continues.
        if (codeResult == null) {
            Logger.i(TAG, "handleDecode-> codeResult is null");
            return;
        }
        // Decoding pauses before the check so no further results are handled while it is pending.
        pauseDecode();
        ParkBussiness.getIns().scanCodeSuccess(this, codeScanCondition, codeResult, new ParkBussiness.OnCodeInfoListener() {
            @Override
            public void onCodeInfoChecked(boolean isCodeInfoOk, int errorCode) {
                // A valid code closes the screen; on failure a toast appears only for
                // ERR_CODE_ERROR, and restartPreviewAndDecode(1000) runs for every failure.
                if (isCodeInfoOk) {
                    finish();
                } else {
                    if (errorCode == ParkBussiness.OnCodeInfoListener.ERR_CODE_ERROR) {
                        Toaster.showShort(ParkNewQrcodeScanActivity.this, R.string.park_code_error);
                    }
                    restartPreviewAndDecode(1000);
                }
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        if (!isOnGlobalLayoutCalled) {
            // The measured width becomes both dimensions, e.g. a 600-pixel-wide view becomes 600
            // by 600; the cast requires the crop view's parent to be a LinearLayout.
            int crop = scanCropView.getWidth();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scanCropView
                    .getLayoutParams();
            lp.width = crop;
            lp.height = crop;
            scanCropView.setLayoutParams(lp);
            Logger.i(TAG, "onGlobalLayout:lp.height=" + lp.height + ", lp.width=" + lp.width);

            // setLayoutParams triggers another layout pass, which this flag makes skip the resize.
            isOnGlobalLayoutCalled = true;
        }

    }

}
