/*
 * Bound Android service that finds a door-unit BLE peripheral by its advertised name prefix,
 * connects over GATT, sends an open-door command built from the card number, and reports the
 * device's reply through ONOpenDoorListener. Callers bind through LocalBinder, set the listener,
 * card number and virtual mode, call initBle, then call scanDevice(true). Scan and GATT callbacks
 * mostly just post messages to mHandler, which drives the sequence in order: stop the scan and
 * connect, enable notifications after service discovery, send the command once the descriptor
 * write completes, write each remaining 20-byte chunk as the previous write is acknowledged, and
 * parse the notified reply. A 20-second scan timer and a 15-second open-door timer end the attempt
 * with findDeviceError or a timeout result if a step stalls. The device, GATT handle, chunk queue
 * and resend task are fields shared across all these steps.
 */
package ble.petrel.hikvision.com.hikbleopendoorsdk.bluetooth;

import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleService extends Service {
    private static final String TAG = BleService.class.getSimpleName();
    private static final int FOUND_DEVICES = 802;
    private static final int DISCOVERY = 803;
    private static final int WRITE = 804;
    private static final int RECEIVE_DEVICE_MSG = 805;
    private static final int DESCRIPTOR_WRITE = 806;
    private IBinder mBinder = new LocalBinder();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;
    /**
     * cardNumber stays empty until setCardNumber is called, and both send methods answer an empty
     * card number with result 191 instead of writing anything; mAddress is only kept so reconnect
     * can call connect again.
     */
    private String mAddress,cardNumber="";
    /**
     * Written on the handler thread when a match is handled and read by the scan callbacks, hence
     * volatile; scanDevice(true) clears it for a new search.
     */
    private volatile boolean mDeviceFound;
    /**
     * Selects the "HIK-KD8X" name prefix on the Lollipop scan path, sendCommandVirtual with a 500
     * ms resend delay, and openDoorResultVirtual; plain mode uses "KD8X", sendCommand with 200 ms,
     * and openDoorResult.
     */
    private boolean isVirtual = false;
    /**
     * Set on the first STATE_CONNECTED and cleared by the reply handler, the open-door timer and a
     * disconnect; while it is true, onConnectionStateChange ignores every event.
     */
    private volatile boolean mDeviceConnected;
    /**
     * Raw scan-record bytes of the matched device, stored only on the Lollipop path; plain-mode
     * sendCommand derives its key from them when present.
     */
    private byte[] mScanDeviceByte;
    private ResendRunnable resendRunable;
    /**
     * Remaining 20-byte chunks of the current command, built in the send methods and drained one
     * chunk per acknowledged write in the WRITE case.
     */
    private Queue<byte[]> mCommandRequest;
    private volatile long startTime,endTime;
    private ONOpenDoorListener mOpenDoorListener;

    public  void setVirtual(boolean virtual){
        isVirtual = virtual;
    }
    public  boolean isVirtual(){
        return isVirtual;
    }
    public void setCardNumber(String cardNumbers){
        this.cardNumber = cardNumbers;
    }

    /**
     * Hands the service instance to an in-process client so it can call initBle, scanDevice and
     * the setters directly.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            Log.d(TAG, "LocalBinder getService");
            return BleService.this;
        }
    }

    /**
     * openDoorResult receives (true, 102, null) when the 15-second timer expires, (false, 191,
     * name) when there is no card number or no frame, and (false, parsed code, name) when the
     * device replies; findDeviceError comes from a failed scan or the 20-second scan timer.
     */
    public interface ONOpenDoorListener {
        void openDoorResult(boolean isTimeout, int result, String deviceName);
        void findDeviceError();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "BleService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "BleService onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Cancels the open-door timer before tearing down so its onFinish does not report a timeout
     * after destruction, then disconnects and releases the GATT handle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "BleService onDestroy");
        if (bleOpenDoorTimeout != null) {
            bleOpenDoorTimeout.cancel();
        }
        closeGatt();
        mBluetoothDevice = null;
    }

    /**
     * Must run before scanDevice, which returns early when the scanner or legacy callback created
     * here is missing. Manager and adapter are looked up once and cached, while the scanner and
     * callbacks are recreated on each call. Returns false if either system object is unavailable,
     * otherwise whether Bluetooth is currently on.
     */
    public boolean initBle() {
        Log.d(TAG, "initBle");
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                return false;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getBluetoothLeScanner can return null while Bluetooth is off; scanDevice checks for
            // that before scanning.
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            mScanCallback = new ScanCallback() {
                @SuppressLint("NewApi")
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    Log.d(TAG, "scan");
                    // Only results before the first match count, since mDeviceFound drops the
                    // rest; devices without a name or scan record are skipped because the name
                    // decides the match and the record feeds key derivation.
                    if (!mDeviceFound&&null!=result&&null!=result.getDevice()&&null!=result.getScanRecord()&&null!=result.getDevice().getName()) {
                        BluetoothDevice device = result.getDevice();
                        Log.d(TAG,"device name:"+ device.getName());
                            if (isVirtual){
                                if (device.getName().startsWith("HIK-KD8X")){
                                    mScanDeviceByte = result.getScanRecord().getBytes();
                                    mBluetoothDevice = device;
                                    final Message msg = Message.obtain();
                                    msg.what = FOUND_DEVICES;
                                    msg.obj = device.getAddress();
                                    // The address travels in the message, but connect uses
                                    // mBluetoothDevice for the connection and keeps the address
                                    // only for reconnect.
                                    mHandler.sendMessage(msg);
                                }
                            }else{
                                if (device.getName().startsWith("KD8X")){
                                    mScanDeviceByte = result.getScanRecord().getBytes();
                                    mBluetoothDevice = device;
                                    final Message msg = Message.obtain();
                                    msg.what = FOUND_DEVICES;
                                    msg.obj = device.getAddress();
                                    mHandler.sendMessage(msg);
                                }
                            }

                            }

                }

                @Override
                public void onScanFailed(int errorCode) {
                    Log.d(TAG, "蓝牙扫描失败");
                    if (mOpenDoorListener != null) {
                        mOpenDoorListener.findDeviceError();
                    }
                }
            };
        } else {
            // Legacy path before Lollipop matches only the "KD8X" prefix whatever isVirtual says,
            // and does not store the scan record, so mScanDeviceByte keeps any value from an
            // earlier scan or stays null, which sends plain mode to the one-argument
            // getProtocolData.
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Log.d(TAG, "scan");
                    if (!mDeviceFound&&null!=device&&null!=scanRecord&&null!=device.getName()&&device.getName().startsWith("KD8X")){
                        mBluetoothDevice = device;
                        final Message msg = Message.obtain();
                        msg.what = FOUND_DEVICES;
                        msg.obj = device.getAddress();
                        mHandler.sendMessage(msg);
                    }
                }
            };
        }
        return mBluetoothAdapter.isEnabled();
    }


    /**
     * Starts the 20-second scan timer on every call, including the stop call made from the
     * FOUND_DEVICES case and the early return below; connect is what cancels it. With enable true
     * it clears mDeviceFound and scans with the callback built by initBle; with false it stops
     * that callback.
     */
    public void scanDevice(final boolean enable) {
        bleScanTimeout.start();
        startTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? mBluetoothLeScanner == null : mLeScanCallback == null) {
            return;
        }
        if (!enable) {
            Log.d(TAG, "StopScan");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothLeScanner.stopScan(mScanCallback);
            } else {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        } else {
            Log.d(TAG, "startScan");
            mDeviceFound = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothLeScanner.startScan(mScanCallback);
            } else {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }
    }

    private BluetoothLeScanner mBluetoothLeScanner;

    private ScanCallback mScanCallback;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Covers connect, discovery, notification setup, writing and the reply: started just before
     * connect and cancelled only when a reply arrives or the service is destroyed. On expiry it
     * reports a timeout, then disconnects and closes the GATT without setting mBluetoothGatt to
     * null.
     */
    private CountDownTimer bleOpenDoorTimeout = new CountDownTimer(15000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            if (mOpenDoorListener != null) {
                mOpenDoorListener.openDoorResult(true, 102, null);
            }
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }
            mDeviceConnected = false;
        }
    };
    /**
     * Started by scanDevice and cancelled by connect, so it fires only when no match leads to a
     * connect attempt within 20 seconds.
     */
    private CountDownTimer bleScanTimeout = new CountDownTimer(20000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            if (mOpenDoorListener != null) {
                mOpenDoorListener.findDeviceError();
            }
        }
    };

    /**
     * Built on the thread that creates the service, the main thread for an Android service, so
     * every step of the exchange runs there in message order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOUND_DEVICES:
                    // Stops scanning before connecting; setting the flag next makes the scan
                    // callbacks drop any results still being delivered.
                    scanDevice(false);
                    mDeviceFound = true;
                    final String address = (String) msg.obj;
                    // The connect and the 15-second open-door timer start together 200 ms after
                    // the scan stops.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bleOpenDoorTimeout.start();
                            connect(address);
                        }
                    }, 200);
                    break;

                // Enables notifications on the reply characteristic; the resulting descriptor
                // write is what leads to DESCRIPTOR_WRITE and the command. If the service or
                // characteristic is missing nothing is written and the open-door timer ends the
                // attempt.
                case DISCOVERY:
                    setCharacteristicNotification(UUID.fromString("f6ec37db-bda1-46ec-a43a-6d86de88561d"),
                            UUID.fromString("af20fbac-2518-4998-9af7-af42540731b4"));
                    break;
                // Each completed write sends at most one further chunk, so only one write is
                // outstanding at a time, and the first acknowledgement also cancels the pending
                // resend. For a 45-byte frame the send method writes bytes 0-19, the first
                // acknowledgement sends 20-39, the second sends 40-44, and the third finds the
                // queue empty. Relies on a send method having created resendRunable and
                // mCommandRequest, since writes only start there.
                case WRITE:
                    if (!resendRunable.isSent()) {
                        resendRunable.setSent(true);
                        mHandler.removeCallbacks(resendRunable);
                    }
                    if (!mCommandRequest.isEmpty()) {
                        byte[] returnValue = mCommandRequest.poll();
                        writeCharacteristic(UUID.fromString("f6ec37db-bda1-46ec-a43a-6d86de88561d"),
                                UUID.fromString("af20fbac-2518-4998-9af7-af42540731b3"), returnValue);
                    }
                    break;
                // Any notification ends the exchange: the timer is cancelled, the bytes go to the
                // mode's parser, the listener gets the code and device name, and the link is torn
                // down while mBluetoothGatt keeps its closed handle.
                case RECEIVE_DEVICE_MSG:
                    if (bleOpenDoorTimeout != null) {
                        bleOpenDoorTimeout.cancel();
                    }
                    byte[] deviceResult = (byte[]) msg.obj;
                    int result;
                    if (isVirtual){
                        result = BluetoothUtils.openDoorResultVirtual(deviceResult);
                    }else{
                        result = BluetoothUtils.openDoorResult(deviceResult);
                    }

                    if (mOpenDoorListener != null) {
                        mOpenDoorListener.openDoorResult(false, result, mBluetoothDevice.getName());
                    }
                    endTime = System.currentTimeMillis();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                    }
                    mDeviceConnected = false;
                    break;
                // Posted once per completed descriptor write, and each one rebuilds the command
                // and starts again from the first chunk.
                case DESCRIPTOR_WRITE:
                    if (isVirtual){
                        sendCommandVirtual();
                    }else{
                        sendCommand();
                    }
                    break;
                default:
            }
        }
    };

    /**
     * Cancels the scan timer first, so even a failed attempt stops findDeviceError from firing.
     * The address is only null-checked and stored for reconnect; the connection uses
     * mBluetoothDevice with autoConnect false. Returns whether connectGatt gave a handle.
     */
    private boolean connect(String address) {
        bleScanTimeout.cancel();
        if (mBluetoothDevice == null || address == null) {
            return false;
        }
        mBluetoothGatt = mBluetoothDevice.connectGatt(this, false, mBluetoothGattCallback);
        if (mBluetoothGatt != null) {
            mAddress = address;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callbacks that matter only post a message, so the protocol steps run on mHandler rather than
     * on the Bluetooth callback thread.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange" + "\ngatt:" + gatt + "\nstatus:" + status +
                    " newState:" + newState + "\n");
            // Once connected, every later state event is ignored, disconnects included, until the
            // reply handler or the open-door timer clears the flag.
            if (mDeviceConnected) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "BluetoothProfile.STATE_CONNECTED");
                mDeviceConnected = true;
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // discoverServices is called here and once more inside the log call, whose return
                // value is what gets logged.
                gatt.discoverServices();

                Log.i(TAG, "Attempting to start service discovery:" + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "BluetoothProfile.STATE_DISCONNECTED");
                // A disconnect seen before any connection was recorded drops the handle and posts
                // a fresh connect to the same device.
                mDeviceConnected = false;
                closeGatt();
                reconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered");
            // Status is not checked, so any discovery result moves on to enabling notifications.
            mHandler.sendEmptyMessage(DISCOVERY);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicWrite");
            // Also posted for the resent first chunk, so a completed resend counts like any other
            // acknowledged write.
            mHandler.sendEmptyMessage(WRITE);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, "onCharacteristicChanged");
            final Message msg = Message.obtain();
            msg.what = RECEIVE_DEVICE_MSG;
            // The characteristic's current value travels in the message and is parsed on the
            // handler thread.
            msg.obj = characteristic.getValue();
            mHandler.sendMessage(msg);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorWrite");
            mHandler.sendEmptyMessage(DESCRIPTOR_WRITE);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onReliableWriteCompleted");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.d(TAG, "onReadRemoteRssi");
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d(TAG, "onMtuChanged");
        }
    };


    /**
     * Turns on local notification delivery and writes ENABLE_NOTIFICATION_VALUE to every
     * descriptor of the characteristic. Returns false when the GATT, service or characteristic is
     * missing, otherwise the AND of all calls; a characteristic with no descriptors returns the
     * local result alone and triggers no DESCRIPTOR_WRITE.
     */
    private boolean setCharacteristicNotification(UUID service, UUID characteristic) {
        Log.d(TAG, "setCharacteristicNotification");
        BluetoothGattService mBluetoothGattService = null;
        if (mBluetoothGatt != null) {
            mBluetoothGattService = mBluetoothGatt.getService(service);
        }
        if (mBluetoothGattService != null) {
            BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(characteristic);
            if (mBluetoothGattCharacteristic != null) {
                boolean enabled;
                enabled = mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true);
                List<BluetoothGattDescriptor> descriptors = mBluetoothGattCharacteristic.getDescriptors();
                for (BluetoothGattDescriptor dp : descriptors) {
                    dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    enabled &= mBluetoothGatt.writeDescriptor(dp);
                }
                return enabled;
            }
        }
        return false;
    }

    /**
     * Returns whether the stack accepted the write, false when the GATT, service or characteristic
     * is missing; callers ignore it and rely on onCharacteristicWrite or the resend.
     */
    private boolean writeCharacteristic(UUID service, UUID characteristic, byte[] value) {
        Log.d(TAG, "writeCommand");
        if (mBluetoothGatt != null) {
            BluetoothGattService mBluetoothGattService = mBluetoothGatt.getService(service);
            if (mBluetoothGattService != null) {
                BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(characteristic);
                if (mBluetoothGattCharacteristic != null) {
                    mBluetoothGattCharacteristic.setValue(value);
                    return mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
                }
            }
        }
        return false;
    }

    /**
     * Virtual-mode counterpart of sendCommand: the frame comes from the one-argument
     * getProtocolData whether or not a scan record exists, and the first chunk is resent after 500
     * ms if no acknowledgement arrives.
     */
    private void sendCommandVirtual() {
        Log.d(TAG, "sendCommand");
        if (StringUtils.isEmpty(cardNumber)){
            if (mOpenDoorListener != null) {
                mOpenDoorListener.openDoorResult(false, 191, mBluetoothDevice.getName());
            }
        }else{
            byte[] command;
            if (mScanDeviceByte != null) {
                command = BluetoothUtils.getProtocolData(cardNumber);
                mCommandRequest = splitPacket(command);
            }else{
                command = BluetoothUtils.getProtocolData(cardNumber);
                mCommandRequest = splitPacket(command);
            }
            // splitPacket returns null for a null or empty frame, which is reported as result 191
            // with nothing written.
            if (mCommandRequest == null) {
                if (mOpenDoorListener != null) {
                    mOpenDoorListener.openDoorResult(false, 191, mBluetoothDevice.getName());
                }
            }else {
                // The first chunk is written here and handed to a fresh ResendRunnable that
                // replaces any earlier one, so the WRITE case and the delayed resend both act on
                // this attempt.
                byte[] data = mCommandRequest.poll();
                resendRunable = new ResendRunnable();
                resendRunable.setSent(false);
                resendRunable.setResendPacket(data);
                writeCharacteristic(UUID.fromString("f6ec37db-bda1-46ec-a43a-6d86de88561d"),
                        UUID.fromString("af20fbac-2518-4998-9af7-af42540731b3"), data);
                mHandler.postDelayed(resendRunable, 500);
            }
        }

    }

    /**
     * Runs on each DESCRIPTOR_WRITE in plain mode: builds the frame from the card number, keyed
     * from the stored scan record when there is one, splits it into 20-byte chunks and writes the
     * first, leaving the rest to the WRITE case.
     */
    private void sendCommand() {
        Log.d(TAG, "sendCommand");
        if (StringUtils.isEmpty(cardNumber)){
            if (mOpenDoorListener != null) {
                mOpenDoorListener.openDoorResult(false, 191, mBluetoothDevice.getName());
            }
        }else{
            if (mScanDeviceByte != null) {
                byte[] command = BluetoothUtils.getProtocolData(cardNumber, mScanDeviceByte);
                mCommandRequest = splitPacket(command);
            }else{
                byte[] command = BluetoothUtils.getProtocolData(cardNumber);
                mCommandRequest = splitPacket(command);
            }
            if (mCommandRequest == null) {
                if (mOpenDoorListener != null) {
                    mOpenDoorListener.openDoorResult(false, 191, mBluetoothDevice.getName());
                }
            }else {
                byte[] data = mCommandRequest.poll();
                resendRunable = new ResendRunnable();
                resendRunable.setSent(false);
                resendRunable.setResendPacket(data);
                writeCharacteristic(UUID.fromString("f6ec37db-bda1-46ec-a43a-6d86de88561d"),
                        UUID.fromString("af20fbac-2518-4998-9af7-af42540731b3"), data);
                // If no acknowledgement cancels this within 200 ms, the first chunk is written
                // once more.
                mHandler.postDelayed(resendRunable, 200);
            }
        }

    }

    /**
     * Unlike the timeout and reply paths, also clears mBluetoothGatt, so later writes and
     * notification setup return false until connect creates a new handle.
     */
    private void closeGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Posts to the handler instead of connecting from the GATT callback thread; connect returns
     * false if mAddress is still null.
     */
    private void reconnect() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                connect(mAddress);
            }
        });
    }

    /**
     * One-shot retry of the first chunk whose flag is shared with the WRITE case: whichever runs
     * first sets it, and run writes only if it was still clear.
     */
    private class ResendRunnable implements Runnable {
        private byte[] mResendPacket;
        private boolean mIsSent;


        void setResendPacket(byte[] firstPacket) {
            mResendPacket = firstPacket;
        }

        @Override
        public void run() {
            if (!mIsSent) {
                setSent(true);
                Log.d(TAG, "send mResendPacket");
                writeCharacteristic(UUID.fromString("f6ec37db-bda1-46ec-a43a-6d86de88561d"),
                        UUID.fromString("af20fbac-2518-4998-9af7-af42540731b3"), mResendPacket);
            }
        }

        boolean isSent() {
            return mIsSent;
        }

        void setSent(boolean sent) {
            mIsSent = sent;
        }
    }

    /**
     * Cuts the frame into 20-byte chunks in order, the last holding the remainder: a 45-byte frame
     * gives size (45-1)/20+1 = 3 and chunks of 20, 20 and 5 bytes, while 40 bytes gives
     * (40-1)/20+1 = 2 chunks of 20.
     */
    private Queue<byte[]> splitPacket(byte[] packet) {
        Queue<byte[]> packets;
        // 卡号不合格式时组帧得 null，与空帧一样返回 null
        final int packetLength = packet == null ? 0 : packet.length;
        if (packetLength == 0) {
            packets = null;
        } else {
            final int COMMAND_LENGTH = 20;
            final int size = (packetLength - 1) / COMMAND_LENGTH + 1;
            packets = new ArrayDeque<>(8);
            for (int i = 0; i < size; i++) {
                byte[] newPacket;
                if (i != size - 1) {
                    newPacket = Arrays.copyOfRange(packet, i * COMMAND_LENGTH, (i + 1) * COMMAND_LENGTH);
                } else {
                    newPacket = Arrays.copyOfRange(packet, i * COMMAND_LENGTH, packetLength);
                }
                packets.add(newPacket);
            }
        }
        return packets;
    }

    public void setOpenDoorListener(ONOpenDoorListener mOpenDoorListener) {
        this.mOpenDoorListener = mOpenDoorListener;
    }


}
