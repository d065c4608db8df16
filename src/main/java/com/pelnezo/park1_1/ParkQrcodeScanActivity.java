/*
 * Code scanner for the parking map that hands the decoded text to the ParkLocationBussiness
 * singleton instead of returning it as a result. onCreate reads the scan condition from
 * "CODE_SCAN_KEY" (MapParkActivity sends 1, default 103) and the formats from "codeType", binds
 * the base-class preview views, applies an optional title and starts the scan-line animation. On a
 * decode, scanning pauses while the business object checks the code; an accepted code closes the
 * screen, and a rejected one may show a toast and then restarts preview and decoding. A one-time
 * layout listener makes the crop view square, and the flash button sets the display orientation
 * before toggling the torch.
 */
package com.pelnezo.park1_1;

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

import com.pelnezo.park.R;
import com.pelnezo.park1_1.bussiness.ParkLocationBussiness;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.zxing.activity.CaptureActivity;

/**
 * 用于定位服务{@link MapParkActivity}的扫码,扫码结果交由{@link ParkLocationBussiness}处理
 *
 */
public class ParkQrcodeScanActivity extends CaptureActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        View.OnClickListener {

    private static final String TAG = ParkQrcodeScanActivity.class.getSimpleName();
    /*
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
     * Set from "CODE_SCAN_KEY" in onCreate and passed to scanCodeSuccess, so the business object
     * can tell which caller started the scan.
     */
    private int codeScanCondition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_ezviz_qrcode_scanner);
        codeScanCondition = getIntent().getIntExtra("CODE_SCAN_KEY", 103);
        int codeType = getIntent().getIntExtra("codeType", 1);
        this.setCodeType(getCodeFormatIntValue(codeType));

        initView();

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            topTitle.setText(title);
        }

        // Started after initView has assigned scanLine and the other preview fields.
        startScanLineAnimation();

    }

    /**
     * codeType 1 and any unlisted value give 256+512 = 768, 2 gives 512, 3 gives 256; e.g. a
     * missing extra reads as 1 and yields 768.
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

        // INVISIBLE hides manual entry while keeping its space in the layout.
        findViewById(R.id.add_by_input).setVisibility(View.INVISIBLE);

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
            // Orientation is based on camera id 0's info, whichever camera the camera manager has
            // open.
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

            // Worked example: back camera with orientation 90 and display rotation 270 gives (90 -
            // 270 + 360) % 360 = 180; front camera with orientation 270 at rotation 90 gives 0,
            // and (360 - 0) % 360 = 0.
            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360; // compensate the mirror
            } else {
                // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }

            // Without an open camera the tap only logs, after the orientation has already been
            // worked out.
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

            // Only FLASH_MODE_OFF turns the light on; every other mode turns it off. The icon
            // reflects whether the toggle succeeded, so a failure keeps the old icon.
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
            // The flag never resets, so the listener is added only on resumes before the first
            // layout pass has been handled.
            scanCropView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        btnFlashLight.setImageResource(R.drawable.flashlight_closed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener, which otherwise stays registered because onGlobalLayout never
        // removes it.
        scanCropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void decodeSuccess(String codeResult) {
        Logger.i(TAG, "codeResult -> " + codeResult);
        // A null result is logged only; decoding continues.
        if (codeResult == null) {
            Logger.i(TAG, "handleDecode-> codeResult is null");
        } else {
            // Decoding stays paused while the business check runs. It resumes only through
            // restartPreviewAndDecode on rejection and ends when finish is called on acceptance.
            pauseDecode();
            ParkLocationBussiness.getIns().scanCodeSuccess(this, this.codeScanCondition, codeResult, new ParkLocationBussiness.OnCodeInfoListener() {
                @Override
                public void onCodeInfoChecked(boolean isCodeInfoOk, int errorCode) {
                    if (isCodeInfoOk) {
                        ParkQrcodeScanActivity.this.finish();
                    } else {
                        // Only ERR_CODE_ERROR shows a toast; any other rejection restarts scanning
                        // without a message.
                        if (errorCode == ParkLocationBussiness.OnCodeInfoListener.ERR_CODE_ERROR) {
                            Toaster.showShort(ParkQrcodeScanActivity.this, R.string.park_code_error);
                        }
                        // Rejected codes put the scanner back into preview and decoding with the
                        // argument 1000, so the user can try again without leaving the screen.
                        ParkQrcodeScanActivity.this.restartPreviewAndDecode(1000);
                    }
                }
            });
        }
    }

    @Override
    public void onGlobalLayout() {
        // Runs once: height is set to the measured width, e.g. 600 px wide becomes 600 × 600, and
        // the flag blocks repeats. The cast requires a LinearLayout parent.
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

}
