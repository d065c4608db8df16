/*
 * Implements a parking-code scanner screen extending CaptureActivity. onCreate reads the scan
 * condition, code type and title from the intent, sets the scanner format, binds the inherited
 * preview, container, crop and scan-line views, and starts the scan-line animation. A one-time
 * global layout callback turns the crop view into a square sized by its width. Decoded strings are
 * checked by ParkBussiness while decoding is paused, and the outcome either finishes the activity
 * or restarts decoding. Tapping the flash button adjusts preview orientation, then switches the
 * light and updates its icon.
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

public class ParkQrcodeScanActivity extends CaptureActivity implements
        ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    /**
     * Container whose children supply the back button and the title view.
     */
    private View layoutHead;
    private View topBackBtn;
    private TextView topTitle;

    /**
     * Becomes true after the crop view is resized; onResume and onGlobalLayout both test it so the
     * resize happens once.
     */
    private boolean isOnGlobalLayoutCalled = false;

    private static final String TAG = ParkQrcodeScanActivity.class.getSimpleName();

    /**
     * Flash button; onResume resets its image to the closed icon each time.
     */
    private ImageView btnFlashLight;

    private int codeScanCondition = 0; // 通过过何种条件进入二维码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_ezviz_qrcode_scanner);
        // Defaults to 103 when no extra is given, and is forwarded as-is to scanCodeSuccess.
        codeScanCondition = getIntent().getIntExtra("CODE_SCAN_KEY", 103);
        // Without the extra, codeType is 1 and maps to 768 through the default case.
        int codeType = getIntent().getIntExtra("codeType", 1);
        setCodeType(getCodeFormatIntValue(codeType));

        // Must run before the title override and the animation, since it assigns topTitle, sets
        // its default text and binds scanLine.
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
        // Example: 2 maps to 512, 3 to 256, and 1 or any unlisted value maps to 768.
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
        // The manual-input panel is hidden with INVISIBLE, so it still occupies layout space.
        addByInputLay.setVisibility(View.INVISIBLE);

        // Assigns view fields declared in CaptureActivity from this activity's layout.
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
            // Null is possible here; the null check comes after the orientation math.
            Camera camera = getCameraManager().getCamera();
            int degrees = 0;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Orientation and facing come from camera id 0.
            Camera.getCameraInfo(0, cameraInfo);
            WindowManager wm = (WindowManager) getSystemService(
                    Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            int result;
            // Any rotation value not listed leaves degrees at 0.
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
                // For a front camera, sensor 270 and rotation 90 give (270+90)%360 = 0, and
                // (360-0)%360 keeps 0.
                result = (cameraInfo.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                // For a back camera, sensor 90 and rotation 270 give (90-270+360)%360 = 180; the
                // added 360 prevents a negative remainder.
                result = (cameraInfo.orientation - degrees + 360) % 360;
            }

            if (camera == null) {
                return;
            }
            camera.setDisplayOrientation(result);
            Camera.Parameters parameter = camera.getParameters();
            String strFlashMode = parameter.getFlashMode();
            // Flash mode is null on cameras without flash-mode support, ending the click silently.
            if (strFlashMode == null) {
                return;
            }
            // Only FLASH_MODE_OFF switches the light on; every other reported mode switches it
            // off.
            if (strFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                boolean isOpenSuccess = getCameraManager().turnLightOn();
                int flashIconId = R.drawable.flashlight_closed;
                // The lit icon is shown only if turnLightOn returned true.
                if (isOpenSuccess) {
                    flashIconId = R.drawable.flashlight;
                }
                btnFlashLight.setImageResource(flashIconId);

            } else {
                boolean isColseSuccess = getCameraManager().turnLightOff();
                int flashIconId = R.drawable.flashlight_closed;
                // A failed turn-off leaves the lit icon showing.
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

        if (!isOnGlobalLayoutCalled) {
            /* 为了相机画面居中，根据预览控件的宽度动态决定控件的宽和高 */
            /* 注册预览控件的全局布局监听器，在布局完成时调用其回调函数 */
            scanCropView.getViewTreeObserver().addOnGlobalLayoutListener(
                    this);

        }
        // The icon shows off after each resume regardless of the light's previous state.
        btnFlashLight.setImageResource(R.drawable.flashlight_closed);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the layout listener, which is never unregistered after the resize itself.
        scanCropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void decodeSuccess(String codeResult) {
        // A null result is ignored and decoding keeps running.
        if (codeResult != null) {
            // Pausing first means no new decode results are processed while the check runs.
            pauseDecode();
            ParkBussiness.getIns().scanCodeSuccess(this, codeScanCondition, codeResult, new ParkBussiness.OnCodeInfoListener() {
                @Override
                public void onCodeInfoChecked(boolean isCodeInfoOk, int errorCode) {
                    // Success finishes the activity; any failure restarts decoding with 1000, and
                    // only ERR_CODE_ERROR also shows the error toast.
                    if (isCodeInfoOk) {
                        finish();
                    } else {
                        if (errorCode == ParkBussiness.OnCodeInfoListener.ERR_CODE_ERROR) {
                            Toaster.showShort(ParkQrcodeScanActivity.this, R.string.park_code_error);
                        }
                        restartPreviewAndDecode(1000);
                    }
                }
            });

        }
    }

    @Override
    public void onGlobalLayout() {
        if (!isOnGlobalLayoutCalled) {
            // Width becomes both width and height, e.g. 480 wide gives 480 by 480; the cast holds
            // only when the parent is a LinearLayout.
            int crop = scanCropView.getWidth();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scanCropView
                    .getLayoutParams();
            lp.width = crop;
            lp.height = crop;
            scanCropView.setLayoutParams(lp);

            // Setting the flag stops the re-layout caused by setLayoutParams from resizing again.
            isOnGlobalLayoutCalled = true;
        }

    }

}
