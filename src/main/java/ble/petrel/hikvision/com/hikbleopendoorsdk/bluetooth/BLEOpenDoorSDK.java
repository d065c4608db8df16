/*
 * Wraps a bound BleService in a singleton that opens a door over Bluetooth Low Energy.
 * initBLEOpenDoorSDK must come first: it stores the Activity and state callback, binds the service
 * if Bluetooth is already on, and registers a receiver for adapter state changes. The receiver
 * rebinds when Bluetooth turns on and unbinds while it turns off, so the shared bleService field
 * is null whenever no connection exists. Each open-door call passes the number to the service,
 * starts a scan and attaches a listener. dealOpenDoorResult turns the listener's result into
 * integer codes. cancelBLE releases the receiver and the binding.
 */
package ble.petrel.hikvision.com.hikbleopendoorsdk.bluetooth;

import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * 提供蓝牙开门的SDK
 */
public class BLEOpenDoorSDK {

    /**
     * Created eagerly, so every caller shares one stored Activity, callback and service binding.
     * Calling initBLEOpenDoorSDK again replaces the stored Activity and callback.
     */
    private final static BLEOpenDoorSDK instance = new BLEOpenDoorSDK();

    private BLEOpenDoorSDK() {
    }

    public static BLEOpenDoorSDK getInstance() {
        return instance;
    }

    private BLEStateCallBack mBleStateCallBack;

    private Activity mActivity;

    /**
     * @param activity::               请传入Activity，SDK内部会绑定服务
     * @param mBleStateCallBackParam：设备已处于打开或者关闭蓝牙状态时此回调不会被调用，只在状态变化时调用，所以打开SDK时请先判断一次当前蓝牙状态
     */
    public void initBLEOpenDoorSDK(final Activity activity, BLEStateCallBack mBleStateCallBackParam) {
        // The same Activity is later used to register, unregister, bind and unbind, so cancelBLE
        // acts on whichever Activity was passed in last.
        this.mActivity = activity;
        this.mBleStateCallBack = mBleStateCallBackParam;
        // Binding is tried before the receiver is registered. If Bluetooth is off at this point,
        // bleService stays null until a STATE_ON broadcast arrives.
        initBle();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mActivity.registerReceiver(mReceiver, filter);
    }

    /**
     * 注销蓝牙状态广播
     */
    public void cancelBLE() {
        // Call only after initBLEOpenDoorSDK, and only once per registration; Android throws
        // IllegalArgumentException for a receiver that is not registered. A bound service is
        // unbound too.
        mActivity.unregisterReceiver(mReceiver);
        // bleService becomes non-null only in onServiceConnected, so this check skips unbinding
        // when no connection ever arrived.
        if (bleService != null) {
            mActivity.unbindService(cnn);
            bleService = null;
        }
    }

    /**
     * 卡号开门，必须实现OpenDoorCallBack
     *
     * @param cardNoParam::(人员卡号)
     */
    public void openDoorWithCardNo(String cardNoParam, final OpenDoorCallBack openDoorCallBack) {
        // The service is bound only after Bluetooth is on and the connection arrives. Until then
        // this call fails with 3, the code for a failed Bluetooth connection.
        if (bleService != null) {
            // The virtual flag and number are written to the service before the emptiness check.
            // An empty number that is rejected with 191 still overwrites the values stored in the
            // service.
            bleService.setVirtual(false);
            bleService.setCardNumber(cardNoParam);
            if (StringUtils.isEmpty(cardNoParam)) {
                openDoorCallBack.onFailure(191);
            } else {
                if (bleService != null) {
                    // The scan is started before the listener is attached.
                    bleService.scanDevice(true);
                    bleService.setOpenDoorListener(new BleService.ONOpenDoorListener() {
                        @Override
                        public void openDoorResult(boolean timeOut, int error, String deviceName) {
                            if (timeOut) {
                                // Failure codes set here: 3 for no bound service, 191 for empty
                                // input, 192 for a scan timeout, 193 for a device-find error.
                                openDoorCallBack.onFailure(192);
                            } else {
                                // Non-timeout results are mapped by dealOpenDoorResult, which may
                                // also report success.
                                dealOpenDoorResult(error, deviceName, openDoorCallBack);
                            }
                        }

                        @Override
                        public void findDeviceError() {
                            openDoorCallBack.onFailure(193);
                        }
                    });
                }
            }
        } else {
            openDoorCallBack.onFailure(3);
        }
    }

    /**
     * 虚拟卡号开门，必须实现OpenDoorCallBack
     *
     * @param houseNumberParam::(房号)
     */
    public void openDoorWithCardNoVirtual(String houseNumberParam, final OpenDoorCallBack openDoorCallBack) {
        // Follows the same flow as openDoorWithCardNo, but the house number is passed as the card
        // number and the virtual flag is set to true.
        if (bleService != null) {
            bleService.setCardNumber(houseNumberParam);
            bleService.setVirtual(true);
            if (StringUtils.isEmpty(houseNumberParam)) {
                openDoorCallBack.onFailure(191);
            } else {
                bleService.scanDevice(true);
                bleService.setOpenDoorListener(new BleService.ONOpenDoorListener() {
                    @Override
                    public void openDoorResult(boolean timeOut, int error, String deviceName) {
                        if (timeOut) {
                            openDoorCallBack.onFailure(192);
                        } else {
                            dealOpenDoorResult(error, deviceName, openDoorCallBack);
                        }
                    }

                    @Override
                    public void findDeviceError() {
                        openDoorCallBack.onFailure(193);
                    }
                });
            }
        } else {
            openDoorCallBack.onFailure(3);
        }
    }

    /**
     * onSuccess receives the device name reported by the service. onFailure receives one of the
     * integer codes produced in this class.
     */
    public interface OpenDoorCallBack {
        void onSuccess(String deviceName);

        void onFailure(int errorCode);
    }

    /**
     * onState is called on STATE_ON and offState on STATE_OFF. Neither is called for the TURNING
     * states.
     */
    public interface BLEStateCallBack {
        void onState();

        void offState();
    }

    /**
     * With BIND_AUTO_CREATE the service is created if needed. The connection arrives
     * asynchronously through cnn, so bleService is still null right after this call returns.
     */
    private void initBle() {
        if (BluetoothUtils.isBluetoothEnable()) {
            Intent intent = new Intent(mActivity, BleService.class);
            mActivity.bindService(intent, cnn, Context.BIND_AUTO_CREATE);
        }
    }

    private BleService bleService;

    /**
     * The service is taken from its LocalBinder and its BLE setup is run. A setup failure is only
     * logged, and the service stays stored, so open-door calls still go ahead.
     */
    private final ServiceConnection cnn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            bleService = ((BleService.LocalBinder) service).getService();
            if (!bleService.initBle()) {
                Log.d("----", "初始化BLE失败");
            }
        }

        // A disconnect leaves bleService unchanged.
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra yields 0, which matches none of the cases and is ignored.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e("TAG", "TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // Rebinding happens here because Bluetooth is now enabled; the caller
                            // is notified only after the bind request.
                            initBle();
                            mBleStateCallBack.onState();
                            Log.e("TAG", "STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e("TAG", "STATE_TURNING_OFF");
                            // Clearing the reference makes open-door calls report 3 until
                            // Bluetooth is on again and the service reconnects.
                            mActivity.unbindService(cnn);
                            bleService = null;
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            initBle();
                            mBleStateCallBack.offState();
                            Log.e("TAG", "STATE_OFF");
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Device error bytes map to failure codes with the same numeric value: 0x01–0x04 become 1–4,
     * 0x15 becomes 21 and 0xBF becomes 191. 0x00 means success, and any other byte becomes 194.
     * For example, a device reply of 0x15 reaches onFailure(21). Codes 3 and 191 can therefore
     * come from here or from the earlier checks.
     */
    private void dealOpenDoorResult(int error, String deviceName, OpenDoorCallBack openDoorCallBack) {
        switch (error) {
            case 0x00:
                openDoorCallBack.onSuccess(deviceName);
                break;
            case 0x01:
                openDoorCallBack.onFailure(1);
                break;
            case 0x02:
                openDoorCallBack.onFailure(2);
                break;
            case 0x03:
                openDoorCallBack.onFailure(3);
                break;
            case 0x04:
                openDoorCallBack.onFailure(4);
                break;
            case 0x15:
                openDoorCallBack.onFailure(21);
                break;
            case 0xBF:
                openDoorCallBack.onFailure(191);
                break;
            default:
                openDoorCallBack.onFailure(194);
                break;
        }
    }

}
