/*
 * Robolectric tests for the shake-to-open door screen and for `BLEOpenDoorSDK` calls made
 * directly, run against doors advertised through `support.BleDoors`. `setUp` registers an
 * accelerometer, turns Bluetooth on, hosts the BLE service and stores the card number before any
 * screen opens. Tests open the screen, send an accelerometer event, and advance the main-looper
 * clock for the Bluetooth exchange. They then check which layout is visible, the last toast, and
 * what the door recorded. Direct SDK calls report into `mResults` through one shared callback.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ble.petrel.hikvision.com.hikbleopendoorsdk.bluetooth.BLEOpenDoorSDK;
import bledoor.DoorController;
import support.BleDoors;
import support.Screens;
import zhy.petrel.hikvision.com.lib_common.data.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleOpenDoorTest {

    /**
     * Stored as the card number in `setUp`. Doors that allow it let the stored-card tests succeed.
     */
    private static final String CARD = "20231234";

    /**
     * Registered with the sensor manager in `setUp`. `shake` sends events for this sensor, so
     * accelerometer listeners receive them.
     */
    private Sensor mAccelerometer;

    /** 直接调用 SDK 时的结果：开门成功记门禁名，失败记错误码 */
    private final List<Object> mResults = new ArrayList<>();
    /**
     * Success adds the door name and failure adds the code as an Integer, so lists compare with
     * values like `singletonList(3)`.
     */
    private final BLEOpenDoorSDK.OpenDoorCallBack mResult = new BLEOpenDoorSDK.OpenDoorCallBack() {
        @Override
        public void onSuccess(String deviceName) {
            mResults.add(deviceName);
        }

        @Override
        public void onFailure(int errorCode) {
            mResults.add(errorCode);
        }
    };

    @Before
    public void setUp() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(mAccelerometer);
        // Bluetooth is on and the service is hosted before any screen opens. Individual tests
        // change this afterwards when needed.
        BleDoors.setBluetoothEnabled(true);
        BleDoors.hostBleService();
        Config.getIns().setCarNums(CARD);
        // Clears toasts from earlier tests so `lastToast` checks see only this test's messages.
        ShadowToast.reset();
    }

    /** 一扇门禁在附近广播，allowed 可开（null 为谁都不能开） */
    private static DoorController doorNearby(String name, String address, String allowed) {
        DoorController door = new DoorController(name, address);
        // With `allowed` null, no card is added and the door opens for nobody.
        if (allowed != null) {
            door.allow(allowed);
        }
        BleDoors.advertise(door);
        return door;
    }

    private BLEOpenDoorActivity open(String longNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BLEOpenDoorActivity.class);
        // The extra is sent only when given. Tests without it expect the stored card number; tests
        // with it expect virtual mode using a house number.
        if (longNum != null) {
            intent.putExtra("longNum", longNum);
        }
        BLEOpenDoorActivity activity = Screens.open(BLEOpenDoorActivity.class, intent);
        // Runs queued main-thread messages, so the screen has finished starting before the shake.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void shake(float x) {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensorManager);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer).setValues(new float[]{x, 0f, 9.8f}).build());
    }

    /** 蓝牙往来都经主线程消息（含 200 ms 的连接延迟），让时钟走 2 秒 */
    private static void air() {
        // Two seconds covers the 200 ms connection delay plus the reply messages.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static boolean shown(BLEOpenDoorActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void shakeOpensTheDoorWithTheStoredCardAndClosesAfterThreeSeconds() {
        DoorController door = doorNearby("KD8X10312015", "00:11:22:33:44:55", CARD);
        BLEOpenDoorActivity activity = open(null);
        assertTrue(shown(activity, R.id.shake_tips_layout));

        shake(20f);
        assertTrue(shown(activity, R.id.bt_link_layout));
        air();
        assertTrue(shown(activity, R.id.open_success_layout));

        // The door logged exactly one opening, made with the stored card.
        assertEquals(Collections.singletonList(CARD), door.getOpenedBy());
        // The advertised door name is shown as a readable location string.
        assertEquals("1期3幢12单元15楼门口机", Screens.text(activity, R.id.door_name_text));
        // The success screen closes itself after three seconds.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSmallMovementDoesNothing() {
        DoorController door = doorNearby("KD8X10312015", "00:11:22:33:44:55", CARD);
        BLEOpenDoorActivity activity = open(null);

        shake(14f);
        // A full second passes with no reaction: the tips stay up and the door is untouched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shown(activity, R.id.shake_tips_layout));
        assertTrue(door.getOpenedBy().isEmpty());
    }

    @Test
    public void bluetoothOffShowsTheSettingsViewThatOpensBluetoothSettings() {
        BleDoors.setBluetoothEnabled(false);
        BLEOpenDoorActivity activity = open(null);
        assertTrue(shown(activity, R.id.set_bt_layout));
        assertEquals(View.GONE, activity.findViewById(R.id.shake_tips_layout).getVisibility());

        Screens.click(activity, R.id.go_to_set_bt_button);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, Screens.nextStarted().getAction());
    }

    @Test
    public void virtualModeOpensWithTheHouseNumberFromLongNumSentOnce() {
        List<byte[]> packets = new ArrayList<>();
        // Records every packet written to the door, so the count of writes can be compared with
        // the service's send log.
        DoorController door = new DoorController("HIK-KD8X1031", "00:11:22:33:44:66") {
            @Override
            public synchronized byte[] onWrite(byte[] packet) {
                packets.add(packet);
                return super.onWrite(packet);
            }
        };
        door.allow("0000011234");
        BleDoors.advertise(door);
        // The long number `ab1234cd` is paired with a door that allows `0000011234`, the card the
        // door must report.
        BLEOpenDoorActivity activity = open("ab1234cd");

        shake(20f);
        air();
        assertTrue(shown(activity, R.id.open_success_layout));
        assertEquals(Collections.singletonList("0000011234"), door.getOpenedBy());
        // 20 字节的帧只是一包：每次发送 (sendCommand) 只写一次
        long sends = ShadowLog.getLogsForTag("BleService").stream().filter(l -> l.msg.equals("sendCommand")).count();
        assertEquals(sends, packets.size());
    }

    /** 房号超出一个加密块（15 字节）：报卡号错误，不崩溃 */
    @Test
    public void aHouseNumberTooLongForTheFrameIsRefused() {
        doorNearby("HIK-KD8X1031", "00:11:22:33:44:66", null);
        open(null);

        // Sixteen characters exceed the 15-byte block, and the SDK fails with code 191 through
        // `mResult`.
        BLEOpenDoorSDK.getInstance().openDoorWithCardNoVirtual("0000011234567890", mResult);
        air();
        assertEquals(191, mResults.get(0));
    }

    /** 弹出对话框等只让界面暂停又恢复：摇一摇仍能开门 */
    @Test
    public void shakingStillOpensAfterAPauseWithoutStop() {
        DoorController door = doorNearby("KD8X10312015", "00:11:22:33:44:55", CARD);
        ActivityController<BLEOpenDoorActivity> controller = Robolectric.buildActivity(BLEOpenDoorActivity.class).setup();
        // Pause and resume without stop, as for a dialog; the shake listener must still work
        // afterwards.
        controller.pause().resume();

        shake(20f);
        air();
        assertEquals(Collections.singletonList(CARD), door.getOpenedBy());
    }

    /** 离开界面后蓝牙服务的绑定随之解除 */
    @Test
    public void leavingTheScreenUnbindsTheService() {
        ActivityController<BLEOpenDoorActivity> controller = Robolectric.buildActivity(BLEOpenDoorActivity.class).setup();
        // Exactly one service binding while shown, and none after pause, stop and destroy.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    /** 蓝牙关掉（服务随之解绑）后开门：立即报连接失败，门不开 */
    @Test
    public void openingAfterBluetoothWasTurnedOffFailsAtOnce() {
        DoorController door = doorNearby("KD8X10312015", "00:11:22:33:44:55", CARD);
        open(null);
        BleDoors.setBluetoothEnabled(false);
        // Both adapter states are broadcast in order, with each one idled so the receiver handles
        // it before the next.
        for (int state : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, state));
            ShadowLooper.idleMainLooper();
        }

        BLEOpenDoorSDK.getInstance().openDoorWithCardNo(CARD, mResult);
        air();
        // Failure code 3 and nothing else, within the two seconds, while the door stays shut.
        assertEquals(Collections.singletonList(3), mResults);
        assertTrue(door.getOpenedBy().isEmpty());
    }

    /** 门禁在范围边缘，每次连接约一秒后失败：15 秒的开门超时照样报出，回到摇一摇 */
    @Test
    public void aDoorThatNeverConnectsTimesOut() {
        DoorController door = doorNearby("KD8X10312015", "00:11:22:33:44:55", CARD);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(door.getAddress());
        Handler air = new Handler(Looper.getMainLooper());
        // Each connection attempt fails with status 133 one second later. The `isClosed` check
        // skips the callback for a GATT connection the code has already closed.
        shadowOf(device).setGattConnectionInterceptor(gatt -> air.postDelayed(() -> {
            if (!shadowOf(gatt).isClosed()) {
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        }, 1000));
        BLEOpenDoorActivity activity = open(null);

        shake(20f);
        // Sixteen seconds passes the 15-second open timeout, so the timeout toast must appear
        // despite the repeated failures.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.ble_open_door_over_time), Screens.lastToast());
        assertTrue(shown(activity, R.id.shake_tips_layout));
    }

    /** 门禁回复了未列出的结果码：提示未知错误，回到摇一摇 */
    @Test
    public void anUnlistedReplyShowsTheUnknownErrorAndReturnsToShaking() {
        BleDoors.advertise(new DoorController("KD8X10312015", "00:11:22:33:44:55") {
            @Override
            public synchronized byte[] onWrite(byte[] packet) {
                byte[] reply = super.onWrite(packet);
                if (reply != null) {
                    // Overwrites byte 6 of every non-null reply with 5, a result the screen
                    // reports as an unknown error.
                    reply[6] = 5;
                }
                return reply;
            }
        });
        BLEOpenDoorActivity activity = open(null);

        shake(20f);
        air();
        assertEquals(activity.getString(R.string.unKnow_error), Screens.lastToast());
        assertTrue(shown(activity, R.id.shake_tips_layout));
    }

    @Test
    public void virtualModeWithoutRightsShowsNoPermission() {
        DoorController door = doorNearby("HIK-KD8X1031", "00:11:22:33:44:66", null);
        BLEOpenDoorActivity activity = open("ab9999cd");

        shake(20f);
        air();
        // Virtual mode with a door that allows nobody ends in the no-permission toast.
        assertTrue(activity.getString(R.string.ble_open_door_no_permission).equals(Screens.lastToast()));
        assertTrue(shown(activity, R.id.shake_tips_layout));
        assertTrue(door.getOpenedBy().isEmpty());
    }

    @Test
    public void noCardNumberShowsItsMessageAndReturnsToShaking() {
        // An empty card still starts the link step. After 1.5 seconds the screen shows the
        // empty-card toast and returns to the tips.
        Config.getIns().setCarNums("");
        DoorController door = doorNearby("KD8X10312015", "00:11:22:33:44:55", null);
        BLEOpenDoorActivity activity = open(null);

        shake(20f);
        assertTrue(shown(activity, R.id.bt_link_layout));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(activity.getString(R.string.card_number_is_null), Screens.lastToast());
        assertTrue(shown(activity, R.id.shake_tips_layout));
    }

    @Test
    public void noDoorNearbyGivesUpAfterTheScanTimeout() {
        BLEOpenDoorActivity activity = open(null);

        shake(20f);
        // Twenty seconds with no door ends the scan with the no-device toast. The screen returns
        // to the tips 1.5 seconds later.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.ble_scan_no_device), Screens.lastToast());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(shown(activity, R.id.shake_tips_layout));
    }

    @Test
    public void aRefusedCardShowsTheVerifyErrorAndReturnsToShaking() {
        DoorController door = doorNearby("KD8X10312015", "00:11:22:33:44:55", "99999999");
        BLEOpenDoorActivity activity = open(null);

        shake(20f);
        air();
        assertTrue(activity.getString(R.string.ble_open_door_card_verify_error).equals(Screens.lastToast()));
        assertTrue(shown(activity, R.id.shake_tips_layout));
        // The door sent exactly one reply, `RESULT_REFUSED`.
        assertEquals(Arrays.asList(DoorController.RESULT_REFUSED), door.getReplies());
    }

    @Test
    public void doorNameReadsBasementFloorsAndTwoDigitUnits() {
        DoorController door = doorNearby("KD8X20210101", "00:11:22:33:44:77", CARD);
        BLEOpenDoorActivity activity = open(null);

        shake(20f);
        air();
        assertTrue(shown(activity, R.id.open_success_layout));
        // A second name shows the floor as 负1 (basement) and a two-digit unit, 10单元.
        assertEquals("2期2幢10单元负1楼门口机", Screens.text(activity, R.id.door_name_text));
    }

    @Test
    public void theKeyComesFromTheDoorEvenWhenAnotherDeviceIsSeenDuringTheScan() {
        DoorController door = doorNearby("KD8X10312015", "00:11:22:33:44:55", CARD);
        BLEOpenDoorActivity activity = open(null);

        shake(20f);
        // An unrelated device's advertisement arrives mid-scan. The open must still use the key
        // from the door and succeed.
        BleDoors.otherDeviceSeen("Band 5", "66:77:88:99:AA:BB",
                new byte[]{0x02, 0x01, 0x06, 0x09, (byte) 0xFF, 0x4C, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        air();
        assertTrue(shown(activity, R.id.open_success_layout));
        assertEquals(Collections.singletonList(CARD), door.getOpenedBy());
    }
}
