package zhy.petrel.hikvision.com.lib_zhy;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Collections;

import bledoor.DoorController;
import support.BleDoors;
import support.Screens;
import zhy.petrel.hikvision.com.lib_common.data.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleOpenDoorTest {

    private static final String CARD = "20231234";

    private Sensor mAccelerometer;

    @Before
    public void setUp() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(mAccelerometer);
        BleDoors.setBluetoothEnabled(true);
        BleDoors.hostBleService();
        Config.getIns().setCarNums(CARD);
        ShadowToast.reset();
    }

    /** 一扇门禁在附近广播，allowed 可开（null 为谁都不能开） */
    private static DoorController doorNearby(String name, String address, String allowed) {
        DoorController door = new DoorController(name, address);
        if (allowed != null) {
            door.allow(allowed);
        }
        BleDoors.advertise(door);
        return door;
    }

    private BLEOpenDoorActivity open(String longNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BLEOpenDoorActivity.class);
        if (longNum != null) {
            intent.putExtra("longNum", longNum);
        }
        BLEOpenDoorActivity activity = Screens.open(BLEOpenDoorActivity.class, intent);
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

        assertEquals(Collections.singletonList(CARD), door.getOpenedBy());
        assertEquals("1期3幢12单元15楼门口机", Screens.text(activity, R.id.door_name_text));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSmallMovementDoesNothing() {
        DoorController door = doorNearby("KD8X10312015", "00:11:22:33:44:55", CARD);
        BLEOpenDoorActivity activity = open(null);

        shake(14f);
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
    public void virtualModeOpensWithTheHouseNumberFromLongNum() {
        DoorController door = doorNearby("HIK-KD8X1031", "00:11:22:33:44:66", "0000011234");
        BLEOpenDoorActivity activity = open("ab1234cd");

        shake(20f);
        air();
        assertTrue(shown(activity, R.id.open_success_layout));
        assertEquals(Collections.singletonList("0000011234"), door.getOpenedBy());
    }

    @Test
    public void virtualModeWithoutRightsShowsNoPermission() {
        DoorController door = doorNearby("HIK-KD8X1031", "00:11:22:33:44:66", null);
        BLEOpenDoorActivity activity = open("ab9999cd");

        shake(20f);
        air();
        assertTrue(activity.getString(R.string.ble_open_door_no_permission).equals(Screens.lastToast()));
        assertTrue(shown(activity, R.id.shake_tips_layout));
        assertTrue(door.getOpenedBy().isEmpty());
    }

    @Test
    public void noCardNumberShowsItsMessageAndReturnsToShaking() {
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
        assertEquals(Arrays.asList(DoorController.RESULT_REFUSED), door.getReplies());
    }

    @Test
    public void doorNameReadsBasementFloorsAndTwoDigitUnits() {
        DoorController door = doorNearby("KD8X20210101", "00:11:22:33:44:77", CARD);
        BLEOpenDoorActivity activity = open(null);

        shake(20f);
        air();
        assertTrue(shown(activity, R.id.open_success_layout));
        assertEquals("2期2幢10单元负1楼门口机", Screens.text(activity, R.id.door_name_text));
    }

    @Test
    public void theKeyComesFromTheDoorEvenWhenAnotherDeviceIsSeenDuringTheScan() {
        DoorController door = doorNearby("KD8X10312015", "00:11:22:33:44:55", CARD);
        BLEOpenDoorActivity activity = open(null);

        shake(20f);
        BleDoors.otherDeviceSeen("Band 5", "66:77:88:99:AA:BB",
                new byte[]{0x02, 0x01, 0x06, 0x09, (byte) 0xFF, 0x4C, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        air();
        assertTrue(shown(activity, R.id.open_success_layout));
        assertEquals(Collections.singletonList(CARD), door.getOpenedBy());
    }
}
