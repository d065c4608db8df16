/*
 * Tests the indoor-unit detail screen, which reads the device's door stations, lists them, writes
 * them to Config's cache and opens a live view for a tapped row. openIndoor passes an
 * InnerDoorDevice extra and waits until the list has rows. clickRow then simulates a tap, and both
 * helpers are reused by OutDoorLiveTest. setUp empties the cached list, so any cache the test
 * reads back must have been written by the screen.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cybeza.isms.hikvision.com.zhyjtalklib.bean.OutDoorDevice;
import support.Screens;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_zhy.bean.InnerDoorDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static support.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class IndoorDetailTest {

    @Before
    public void setUp() {
        support.TestSupport.talkSdkReady();
        Config.getIns().setOutDoorList("");
    }

    /** 打开室内机详情，等门口机列表从设备读回 */
    static IndoorDetailActivity openIndoor(String serial) {
        InnerDoorDevice indoor = new InnerDoorDevice();
        indoor.setDeviceSerial(serial);
        indoor.setDeviceName("室内机");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndoorDetailActivity.class);
        intent.putExtra("indoorDevice", indoor);
        IndoorDetailActivity activity = Screens.open(IndoorDetailActivity.class, intent);
        ListView list = activity.findViewById(R.id.outdoor_listView);
        // The list fills asynchronously from the device, so the helper blocks until the adapter
        // reports at least one row.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    /** 点列表第 position 行 */
    static void clickRow(IndoorDetailActivity activity, int position) {
        ListView list = activity.findViewById(R.id.outdoor_listView);
        // getView with a null convertView builds a fresh row to pass as the clicked view; the
        // position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void listsTheDoorStationsAtFullHeightCachesThemAndEachRowOpensItsLiveView() {
        IndoorDetailActivity activity = openIndoor(CallInTest.SERIAL);

        ListView list = activity.findViewById(R.id.outdoor_listView);
        assertEquals(3, list.getAdapter().getCount());
        // 每行都以 180dp 整高显示（mdpi 下即 180px）
        waitFor(() -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(180, list.getChildAt(i).getHeight());
        }
        // 来电界面按通道号从这份缓存取门口机名
        List<OutDoorDevice> cached = JSON.parseArray(Config.getIns().getOutDoorList(), OutDoorDevice.class);
        assertEquals(3, cached.size());
        assertEquals("小区围墙机", cached.get(1).getDeviceName().trim());

        for (int i = 0; i < 3; i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.outdoor_name_text)).getText().toString().trim();
            clickRow(activity, i);
            Intent next = Screens.nextStarted();
            assertEquals(OutDoorLiveActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(CallInTest.SERIAL, next.getStringExtra("deviceSerial"));
            // Each row launches with deviceNo equal to its position, so rows 0, 1 and 2 open
            // device numbers 0, 1 and 2.
            assertEquals(i, next.getIntExtra("deviceNo", -1));
            assertEquals(name, next.getStringExtra("deviceName").trim());
            // The default passed here is true, so rows 0 and 2 pass only if the screen explicitly
            // sends false, and only row 1 may be a camera.
            assertEquals(i == 1, next.getBooleanExtra("isCamera", true));
        }
    }
}
