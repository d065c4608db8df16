/*
 * Drives a shake-to-open door screen: once Bluetooth is on and the accelerometer reports a strong
 * shake, it asks the BLEOpenDoorSDK singleton to open a door with either the stored card numbers
 * or a house number built from the "longNum" intent extra. switchShowView picks which of four
 * layouts is visible, and that visibility doubles as state, since shakes are only read while the
 * shake layout shows. isShaking blocks repeat requests until a failure callback, the SDK's
 * off-state callback or the empty-card check clears it. On success the door name is parsed from
 * the device name and a three-second countdown closes the screen. Failures return to the shake
 * layout, some through delayed Handler messages.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ble.petrel.hikvision.com.hikbleopendoorsdk.bluetooth.BLEOpenDoorSDK;
import ble.petrel.hikvision.com.hikbleopendoorsdk.bluetooth.BluetoothUtils;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_zhy.widgets.WaveView;

/**
 * Callers must be on API 18 or higher, the level where Android's Bluetooth LE APIs first appear.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEOpenDoorActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {
    private static final String TAG = BLEOpenDoorActivity.class.getSimpleName();
    /**
     * 蓝牙顶部布局
     */
    private View mSetBtLayout, mBtLinkLayout, mShakeLayout;
    private View mOpenSuccessLayout, mCountLayout;
    private View mDoorNameLayout;
    /*声波效果View*/
    private WaveView mWaveView;

    private SensorManager mSensorManager;
    private Sensor mAccelerateSensor;

    private TextView mCountSecondText, mDoorNameText;
    /**
     * Number from the "longNum" extra; null or empty means the stored card numbers are used
     * instead.
     */
    private String mLongNum;
    /**
     * Set when a shake starts an open request, so further strong readings during that request are
     * dropped until something clears it.
     */
    private boolean isShaking;

    /**
     * Started only after a successful open. It ticks each second for 3 s, updating the countdown
     * text, then closes the screen. onTick shows whole seconds by integer division, so 2500 ms
     * left shows 2.
     */
    private CountDownTimer bleCloseTimeout = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mCountSecondText.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            BLEOpenDoorActivity.this.finish();
        }
    };

    /**
     * Carries delayed results: what 1 means no card number (from onSensorChanged) and what 2 means
     * no device was found (failure code 193). Both return to the shake layout and show a toast.
     * The 1.5 s delay lets the linking animation show before the screen falls back.
     */
    private Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                switchShowView(1);
                Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.card_number_is_null));
            } else if (msg.what == 2) {
                switchShowView(1);
                Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_scan_no_device));
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered on every resume and removed in onPause, so shakes are read
        // only while the screen is in the foreground. A device without an accelerometer never
        // registers, so it never triggers an open.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mAccelerateSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (null != mAccelerateSensor) {
                mSensorManager.registerListener(this, mAccelerateSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_open);
        mLongNum = getIntent().getStringExtra("longNum");
        // initView must run before initShowView, because switchShowView touches the view fields
        // that initView fills.
        initView();
        initShowView();

        // Bluetooth state changes re-pick between the settings and shake layouts. Turning
        // Bluetooth off also clears isShaking, so a shake can start a new request once Bluetooth
        // is back on.
        BLEOpenDoorSDK.getInstance().initBLEOpenDoorSDK(BLEOpenDoorActivity.this, new BLEOpenDoorSDK.BLEStateCallBack() {
            @Override
            public void onState() {
                initShowView();
            }

            @Override
            public void offState() {
                initShowView();
                isShaking = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from calling finish after the screen is gone. The
        // SDK's BLE work is cancelled afterwards.
        if (null != bleCloseTimeout) {
            bleCloseTimeout.cancel();
        }
        BLEOpenDoorSDK.getInstance().cancelBLE();
    }

    @Override
    protected void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    /**
     * Picks layout 1 (shake prompt) when Bluetooth is enabled, else layout 0 (go to settings).
     */
    private void initShowView() {
        if (BluetoothUtils.isBluetoothEnable()) {
            switchShowView(1);
        } else {
            switchShowView(0);
        }
    }

    /**
     * Shows one group per index: 0 Bluetooth off, 1 shake prompt, 2 linking, 3 opened with
     * countdown and door name; any other index changes nothing. The wave animation is started only
     * by 2 and stopped only by 3; the other indexes leave it as it is.
     */
    private void switchShowView(int index) {
        switch (index) {
            case 0:// 蓝牙未开启
                mSetBtLayout.setVisibility(View.VISIBLE);
                mShakeLayout.setVisibility(View.GONE);
                mBtLinkLayout.setVisibility(View.GONE);
                mOpenSuccessLayout.setVisibility(View.GONE);
                mCountLayout.setVisibility(View.GONE);
                mDoorNameLayout.setVisibility(View.GONE);
                break;
            case 1:// 开启摇一摇动画
                mSetBtLayout.setVisibility(View.GONE);
                mShakeLayout.setVisibility(View.VISIBLE);
                mBtLinkLayout.setVisibility(View.GONE);
                mOpenSuccessLayout.setVisibility(View.GONE);
                mCountLayout.setVisibility(View.GONE);
                mDoorNameLayout.setVisibility(View.GONE);
                break;
            case 2:// 连接动画
                mSetBtLayout.setVisibility(View.GONE);
                mShakeLayout.setVisibility(View.GONE);
                mBtLinkLayout.setVisibility(View.VISIBLE);
                mWaveView.start();
                mOpenSuccessLayout.setVisibility(View.GONE);
                mCountLayout.setVisibility(View.GONE);
                mDoorNameLayout.setVisibility(View.GONE);
                break;
            case 3:// 开门成功
                mSetBtLayout.setVisibility(View.GONE);
                mShakeLayout.setVisibility(View.GONE);
                mBtLinkLayout.setVisibility(View.GONE);
                mWaveView.stop();
                mOpenSuccessLayout.setVisibility(View.VISIBLE);
                mCountLayout.setVisibility(View.VISIBLE);
                mDoorNameLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Looks up every view that switchShowView uses and routes both buttons to onClick.
     */
    private void initView() {
        findViewById(R.id.bottom_close_image).setOnClickListener(this);
        mSetBtLayout = findViewById(R.id.set_bt_layout);
        View setBluetoothButton = findViewById(R.id.go_to_set_bt_button);
        setBluetoothButton.setOnClickListener(this);
        mShakeLayout = findViewById(R.id.shake_tips_layout);
        mBtLinkLayout = findViewById(R.id.bt_link_layout);

        // Sets up the ripple shown in the linking state (index 2).
        mWaveView = findViewById(R.id.wave_view);
        mWaveView.setDuration(2400);
        mWaveView.setStyle(Paint.Style.STROKE);
        mWaveView.setInitialRadius(100f);
        mWaveView.setSpeed(450);
        mWaveView.setColor(Color.parseColor("#6095f1"));
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());

        mOpenSuccessLayout = findViewById(R.id.open_success_layout);
        mCountLayout = findViewById(R.id.count_second_layout);
        mCountSecondText = findViewById(R.id.count_second_text);

        mDoorNameLayout = findViewById(R.id.door_name_layout);
        mDoorNameText = findViewById(R.id.door_name_text);
    }

    /**
     * Builds a readable door name from a 12-character device name, ignoring characters 0-3. Char 4
     * is followed by the ble_door_name_qi string, chars 5-6 by ble_door_name_zhuang and chars 7-8
     * by ble_door_name_danyuan. Then come the floor, ble_door_name_lou and ble_door_name_menkouji.
     * A leading 0 in each two-digit pair is dropped. Example: "ABCD10305012" gives 1+qi, 3+zhuang,
     * 5+danyuan, 12+lou+menkouji. Null or any other length returns null.
     */
    private String dealDoorName(String deviceName) {
        String doorName = null;
        if (null == deviceName) {
            return null;
        }
        if (deviceName.length() != 12) {
            return doorName;
        }
        StringBuffer deviceStringBuffer = new StringBuffer();
        String qi = deviceName.substring(4, 5);
        String zhuang0 = deviceName.substring(5, 6);
        String zhuang1 = deviceName.substring(6, 7);
        String danyuan0 = deviceName.substring(7, 8);
        String danyuan1 = deviceName.substring(8, 9);
        String lou_f = deviceName.substring(9, 10);
        String lou0 = deviceName.substring(10, 11);
        String lou1 = deviceName.substring(11);


        deviceStringBuffer.append(qi);
        deviceStringBuffer.append(getString(R.string.ble_door_name_qi));
        if (zhuang0.equals("0")) {
            deviceStringBuffer.append(zhuang1);
        } else {
            deviceStringBuffer.append(zhuang0).append(zhuang1);
        }
        deviceStringBuffer.append(getString(R.string.ble_door_name_zhuang));
        if (danyuan0.equals("0")) {
            deviceStringBuffer.append(danyuan1);
        } else {
            deviceStringBuffer.append(danyuan0).append(danyuan1);
        }
        deviceStringBuffer.append(getString(R.string.ble_door_name_danyuan));
        // Char 9 flags the floor. With 0 the floor digits follow, without a leading 0. With 1 the
        // ble_door_name_fu string and only char 11 follow. Any other value adds no floor digits,
        // but the labels after it are still appended.
        if (lou_f.equals("0")) {
            if (lou0.equals("0")) {
                deviceStringBuffer.append(lou1);
            } else {
                deviceStringBuffer.append(lou0).append(lou1);
            }
        } else if (lou_f.equals("1")) {
            deviceStringBuffer.append(getString(R.string.ble_door_name_fu)).append(lou1);
        }

        deviceStringBuffer.append(getString(R.string.ble_door_name_lou)).append(getString(R.string.ble_door_name_menkouji));
        doorName = deviceStringBuffer.toString();
        return doorName;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        // Readings are ignored unless the shake prompt is visible, so nothing triggers while
        // Bluetooth is off, during linking or after success.
        if (sensorType == Sensor.TYPE_ACCELEROMETER && mShakeLayout.getVisibility() == View.VISIBLE) {
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
            // Accelerometer values are in m/s² and include gravity (about 9.8), so a phone at rest
            // stays below 15 on every axis. A reading above 15 on any one axis counts as a shake.
            if ((Math.abs(x) > 15 || Math.abs(y) > 15 || Math.abs(z) > 15)) {
                // Only the first strong reading starts a request. Later readings return here until
                // a failure or a Bluetooth-off clears the flag.
                if (isShaking) {
                    return;
                }
                isShaking = true;
                switchShowView(2);// 切换动画连接中

                // Both branches need stored card numbers. If they are empty, message 1 returns to
                // the shake prompt after 1.5 s, whether or not a longNum was passed. Clearing
                // isShaking at once does not allow a second request early, because readings are
                // ignored until the prompt is visible again.
                if (StringUtils.isStrEmpty(mLongNum)) {
                    if (StringUtils.isStrEmpty(Config.getIns().getCardnums())) {
                        mHandler.sendEmptyMessageDelayed(1, 1500);// 卡号为空
                        isShaking = false;// 卡号为空，则恢复摇动
                    } else {
                        // With no longNum, the stored card numbers are sent and the empty string
                        // is not used.
                        openDoorWithType(false, "");// 开门操作
                    }
                } else {
                    if (StringUtils.isStrEmpty(Config.getIns().getCardnums())) {
                        mHandler.sendEmptyMessageDelayed(1, 1500);// 卡号为空
                        isShaking = false;// 卡号为空，则恢复摇动
                    } else {
                        openDoorWithType(true, mLongNum);// 虚拟卡号开门
                    }
                }
            }
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes do not affect shake detection.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 手动开门
     */
    public void openDoorWithType(boolean isVirtual, String longNum) {
        if (isVirtual) {
            // longNum must have at least 6 characters, or substring throws. Its chars 2-5 follow
            // the fixed prefix, e.g. "AB1234XY" gives "0000011234".
            String houseNo = "000001" + longNum.substring(2, 6);
            BLEOpenDoorSDK.getInstance().openDoorWithCardNoVirtual(houseNo, new BLEOpenDoorSDK.OpenDoorCallBack() {
                @Override
                public void onSuccess(String deviceName) {
                    // 开门成功
                    switchShowView(3);
                    String doorName = dealDoorName(deviceName);// 解析设备
                    // The name row is hidden only when deviceName is empty; otherwise it shows
                    // whatever dealDoorName returned.
                    if (TextUtils.isEmpty(deviceName)) {
                        mDoorNameLayout.setVisibility(View.GONE);
                    } else {
                        mDoorNameText.setText(doorName);
                    }
                    // isShaking stays set after success, so no further shakes start requests
                    // before the countdown closes the screen.
                    bleCloseTimeout.start();
                }

                @Override
                public void onFailure(int type) {
                    // Every listed code clears isShaking; unlisted codes leave it set. For 193 the
                    // shake view returns only when message 2 fires 1.5 s later.
                    switch (type) {
                        case 21:// 没有权限开门
                            isShaking = false;
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_open_door_no_permission));
                            switchShowView(1);// 告诉用户开门失败
                            break;
                        case 1:// 卡号验证失败
                            isShaking = false; // 卡号验证失败,重置摇一摇状态
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_open_door_card_verify_error));
                            switchShowView(1);
                            break;
                        case 2:// 开门数据返回错误
                            isShaking = false;
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_open_door_data_error));
                            switchShowView(1);
                            break;
                        case 3: // 蓝牙连接失败
                            isShaking = false;
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_open_door_link_fail));
                            switchShowView(1);
                            break;
                        case 4:
                            // 门禁设备没有返回数据
                            isShaking = false;
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_open_door_device_no_data_back));
                            switchShowView(1);
                            break;
                        case 191: // 卡号为空
                            isShaking = false;
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.card_number_is_null));
                            switchShowView(1);
                            break;
                        case 192: // 开门超时
                            isShaking = false;
                            switchShowView(1);
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_open_door_over_time));
                            break;
                        case 193:// 扫描设备为空
                            isShaking = false;
                            mHandler.sendEmptyMessageDelayed(2, 1500);
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_scan_no_device));
                            break;
                        case 194:// 未知错误
                            isShaking = false;
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.unKnow_error));
                            switchShowView(1);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            // Same handling as the virtual path, but the SDK receives the stored card numbers
            // instead of a built house number.
            BLEOpenDoorSDK.getInstance().openDoorWithCardNo(Config.getIns().getCardnums(), new BLEOpenDoorSDK.OpenDoorCallBack() {
                @Override
                public void onSuccess(String deviceName) {
                    // 开门成功
                    switchShowView(3);
                    String doorName = dealDoorName(deviceName);// 解析设备
                    if (TextUtils.isEmpty(deviceName)) {
                        mDoorNameLayout.setVisibility(View.GONE);
                    } else {
                        mDoorNameText.setText(doorName);
                    }
                    bleCloseTimeout.start();
                }

                @Override
                public void onFailure(int type) {
                    // Failure codes map to the same toasts and layouts as the virtual path above,
                    // including the delayed return for 193 and no action for unlisted codes.
                    switch (type) {
                        case 21:// 没有权限开门
                            isShaking = false;
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_open_door_no_permission));
                            switchShowView(1);// 告诉用户开门失败
                            break;
                        case 1:// 卡号验证失败
                            isShaking = false; // 卡号验证失败,重置摇一摇状态
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_open_door_card_verify_error));
                            switchShowView(1);
                            break;
                        case 2:// 开门数据返回错误
                            isShaking = false;
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_open_door_data_error));
                            switchShowView(1);
                            break;
                        case 3: // 蓝牙连接失败
                            isShaking = false;
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_open_door_link_fail));
                            switchShowView(1);
                            break;
                        case 4:
                            // 门禁设备没有返回数据
                            isShaking = false;
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_open_door_device_no_data_back));
                            switchShowView(1);
                            break;
                        case 191: // 卡号为空
                            isShaking = false;
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.card_number_is_null));
                            switchShowView(1);
                            break;
                        case 192: // 开门超时
                            isShaking = false;
                            switchShowView(1);
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_open_door_over_time));
                            break;
                        case 193:// 扫描设备为空
                            isShaking = false;
                            mHandler.sendEmptyMessageDelayed(2, 1500);
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.ble_scan_no_device));
                            break;
                        case 194:// 未知错误
                            isShaking = false;
                            Toaster.showShort(BLEOpenDoorActivity.this, getString(R.string.unKnow_error));
                            switchShowView(1);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Closing cancels the countdown first, so its onFinish cannot run after this finish.
        if (viewId == R.id.bottom_close_image) {
            if (null != bleCloseTimeout) {
                bleCloseTimeout.cancel();
            }
            finish();
        } else if (viewId == R.id.go_to_set_bt_button) {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        }
    }
}
