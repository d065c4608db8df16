/*
 * Full-screen code scanner built on CaptureActivity that returns the decoded text to its caller as
 * an activity result instead of processing it. onCreate selects formats from the "codeType" extra,
 * binds the preview views, lets an optional "title" extra replace the default header, then starts
 * the scan-line animation. onResume registers a global layout listener that makes the crop view
 * square the first time layout occurs. decodeSuccess pauses decoding and finishes with result code
 * 101 and the text under "codeResult". The flash button sets the camera display orientation before
 * toggling the torch.
 */
package com.pelnezo.park1_1;

import android.content.Context;
import android.content.Intent;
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

import com.pelnezo.park.R;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import zhy.petrel.hikvision.com.lib_common.zxing.activity.CaptureActivity;

/**
 * 扫码定位服务
 *
 */
public class MapQrcodeScanActivity extends CaptureActivity implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
    private static final String TAG = ParkQrcodeScanActivity.class.getSimpleName();
    /**
     * 全局布局监听回调是否调过
     */
    private boolean isOnGlobalLayoutCalled = false;

    //标题栏左侧的返回按钮
    private View topBackBtn;
    //标题栏中间的标题
    private TextView topTitle;
    //标题栏布局
    private View layoutHead;
    //二维码扫描页面的闪光灯按钮
    private ImageView btnFlashLight;

    /**
     * Taken from the "CODE_SCAN_KEY" extra, 103 when absent; this class reads no further from it.
     */
    private int codeScanCondition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_ezviz_qrcode_scanner);
        codeScanCondition = getIntent().getIntExtra("CODE_SCAN_KEY", 103);
        int codeType = getIntent().getIntExtra("codeType", 1);
        // The format value comes from getCodeFormatIntValue below.
        this.setCodeType(getCodeFormatIntValue(codeType));

        initView();

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            // Applied after initView, so a non-empty "title" extra overrides the default header
            // set there; an empty one keeps it.
            topTitle.setText(title);
        }

        startScanLineAnimation();

    }

    /**
     * codeType 1 and any unlisted value give 256+512 = 768, 2 gives 512, 3 gives 256; for example
     * codeType 7 falls to the default, 768.
     */
    private int getCodeFormatIntValue(int codeType) {
        switch (codeType) {
            case 1:
                return 256+512;
            case 2:
                return 512;
            case 3:
                return 256;
            default:
                return 256+512;
        }
    }

    private void initView() {

        layoutHead = findViewById(R.id.capture_head);
        topBackBtn = layoutHead.findViewById(R.id.activity_head_back);
        topTitle = (TextView) layoutHead.findViewById(R.id.activity_head_title);
        topBackBtn.setOnClickListener(this);
        topTitle.setText(getResources().getString(R.string.title_park_qrcode_scan));

        // INVISIBLE hides the manual-entry control but keeps its space, so the layout does not
        // shift.
        findViewById(R.id.add_by_input).setVisibility(View.INVISIBLE);

        // These fields are not declared here; they belong to CaptureActivity and are assigned so
        // the base class can drive the preview, crop area and scan line.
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
        if (v.getId() == R.id.activity_head_back) {
            finish();
        } else if (v.getId() == R.id.btn_flash_light) {
            Camera curCamera = getCameraManager().getCamera();

            Camera.CameraInfo info = new Camera.CameraInfo();
            // Orientation is taken from camera id 0's info, whichever camera the camera manager
            // holds.
            Camera.getCameraInfo(0, info);
            WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wManager.getDefaultDisplay();
            int rotation = display.getRotation();

            int degrees = 0;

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
                default:
                    break;
            }

            // Worked example: back camera with orientation 90 and display rotation 90 gives (90 -
            // 90 + 360) % 360 = 0; front camera with orientation 270 at rotation 0 gives 270,
            // mirrored to (360 - 270) % 360 = 90.
            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360; // compensate the mirror
            } else {
                // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }

            // With no open camera the tap only logs; the icon is left as it was.
            if (null == curCamera) {
                Logger.i(TAG, "camera is null");
                return;
            }

            curCamera.setDisplayOrientation(result);

            String strFlashMode = curCamera.getParameters().getFlashMode();

            if (null == strFlashMode) {
                Logger.i(TAG, "strFlashMode is null");
                return;
            }

            // Any flash mode other than off is treated as on and turned off. The icon follows the
            // reported success, so a failed toggle keeps the icon of the old state.
            if (strFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                boolean turnFlg = this.getCameraManager().turnLightOn();
                btnFlashLight.setImageResource(turnFlg ? R.drawable.flashlight : R.drawable.flashlight_closed);
            } else {
                boolean turnFlg = this.getCameraManager().turnLightOff();
                btnFlashLight.setImageResource(turnFlg ? R.drawable.flashlight_closed : R.drawable.flashlight);
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!isOnGlobalLayoutCalled) {
            // The flag is only ever set to true, so once the crop view has been squared, later
            // resumes no longer add the listener.
            scanCropView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        // Each resume shows the closed flash icon, whatever the torch state was before the pause.
        btnFlashLight.setImageResource(R.drawable.flashlight_closed);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener does not remove itself in onGlobalLayout, so it is removed here when the
        // activity ends.
        scanCropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void decodeSuccess(String codeResult) {
        Logger.i(TAG, "codeResult -> " + codeResult);
        // A null result is only logged; decoding is not paused and the screen stays open.
        if (codeResult == null) {
            Logger.i(TAG, "handleDecode-> codeResult is null");
        } else {
            // Decoding stops before the result is set, and the activity then closes with code 101.
            pauseDecode();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("codeResult", codeResult);
            setResult(101, resultIntent);
            finish();
        }
    }

    @Override
    public void onGlobalLayout() {
        // Sets the height to the measured width, e.g. 720 px wide gives a 720 × 720 crop area. The
        // cast requires the crop view's parent to be a LinearLayout.
        if (!isOnGlobalLayoutCalled) {
            int width = scanCropView.getWidth();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scanCropView.getLayoutParams();
            lp.width = width;
            lp.height = width;
            scanCropView.setLayoutParams(lp);
            Logger.i(TAG, "onGlobalLayout:lp.height=" +
                    lp.height + ", lp.width=" + lp.width);
            isOnGlobalLayoutCalled = true;
        }
    }


    /**
     * Delegates to the base class only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
