/*
 * Drives the find-car screens end to end against a stub platform server shared by the whole class.
 * Each map test first goes through openMap, which starts on the parking home page and hands the
 * car record to its JavaScript bridge, then waits for the map activity and its per-floor map data.
 * From the map, the tests drive space-code scanning, space-number search, payment and Bluetooth
 * beacons. They feed results back into the map activity by hand and check its labels, the URL its
 * WebView last loaded, and the JSON its bridge hands to the page. Static stubs such as PayTask are
 * reset before each test so that recorded state does not leak between tests.
 */
package com.pelnezo.park1_1;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.pelnezo.application.Initializer;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.bussiness.ParkLocationBussiness;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import platform.PlatformServer;
import support.CameraFrames;
import zhy.petrel.hikvision.com.lib_park.ParkNewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.click;
import static support.Screens.lastToast;
import static support.Screens.nextStarted;
import static support.Screens.open;
import static support.Screens.openNext;
import static support.Screens.shows;
import static support.Screens.text;
import static support.Screens.type;
import static support.TestSupport.pointAppAt;
import static support.TestSupport.waitFor;

/**
 * 找车：地图、扫车位码定位、车位号搜索、蓝牙信标、缴费
 */
@RunWith(RobolectricTestRunner.class)
public class FindCarTest {

    /**
     * Car record passed to searchCar; the title, location label and route assertions expect its
     * plate, floorName and spaceNo values.
     */
    private static final String CAR = "{\"plateNo\":\"浙A12345\",\"recordSyscode\":\"rec-1\",\"parkId\":1,"
            + "\"floorId\":1,\"floorName\":\"B1\",\"spaceNo\":\"A101\",\"vehicleUrl\":\"park/vehicle/1.jpg\"}";
    private static final String BEACON_UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
    /**
     * Started once for the class on port 0, so it takes any free port, and stopped after the last
     * test; every test shares it.
     */
    private static PlatformServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = PlatformServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        // Points the app at the stub before each test, because one test moves the host away on
        // purpose.
        pointAppAt(sServer);
        // Clears the Alipay orders recorded by the stub so that the order count asserted in the
        // payment test starts at zero.
        PayTask.reset();
    }

    private static ShadowWebView web(MapParkActivity map) {
        return shadowOf((WebView) map.findViewById(R.id.wv_park_map));
    }

    private static WebAppInterface bridge(MapParkActivity map) {
        // Looks up the object the activity registered on its WebView under this name; tests call
        // its methods directly, as the page script would.
        return (WebAppInterface) web(map).getJavascriptInterface("HIKVISION_PARK_LIB_ANDROID");
    }

    /** 从停车主页：页面找到车后调 searchCar */
    private MapParkActivity openMap() {
        // Waiting for the home WebView to load a URL ensures the page is up before its bridge is
        // used. Only after the bridge call does the next started activity exist for openNext to
        // pick up. The final wait keeps tests from reading map data before the geo-server info for
        // the floors has arrived.
        ParkNewActivity home = open(ParkNewActivity.class);
        WebView homeWeb = (WebView) home.findViewById(R.id.wv_park_map);
        waitFor(() -> shadowOf(homeWeb).getLastLoadedUrl() != null);
        ((WebAppInterface) shadowOf(homeWeb).getJavascriptInterface("HIKVISION_PARK_LIB_ANDROID")).searchCar(CAR);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MapParkActivity map = openNext(MapParkActivity.class);
        waitFor(() -> !ParkLocationBussiness.getIns().getGeoServerInfoByFloorId().isEmpty());
        return map;
    }

    @Test
    public void mapShowsTheCarAndItsPlace() {
        MapParkActivity map = openMap();
        String url = web(map).getLastLoadedUrl();
        assertTrue(url, url.contains("/ol3/ol3.html?recordSyscode=rec-1"));
        // The shadow WebView never finishes a page by itself, so the test fires onPageFinished to
        // run the activity's page-loaded handling before it checks the labels.
        web(map).getWebViewClient().onPageFinished((WebView) map.findViewById(R.id.wv_park_map), url);
        assertEquals("找车路线-浙A12345", text(map, R.id.activity_head_title));
        assertEquals("B1-A101附近", text(map, R.id.car_location_tv));
        assertEquals(View.VISIBLE, map.findViewById(R.id.pay_car_text).getVisibility());
        // The map init data the page pulls through the bridge must name the layer for the car's
        // floor, B1.
        assertEquals("park:b1", JSONObject.parseObject(bridge(map).getMapInitData()).getString("layerName"));

        // Tapping the cancel image must hide the centre title image.
        click(map, R.id.park_center_cancel_image);
        assertEquals(View.GONE, map.findViewById(R.id.park_center_title_image).getVisibility());
    }

    @Test
    public void scanningASpaceCodeRoutesToTheCar() throws Exception {
        MapParkActivity map = openMap();
        // The current-location button opens the space-code scanner.
        click(map, R.id.current_location_image);
        ParkQrcodeScanActivity scanner = openNext(ParkQrcodeScanActivity.class);
        // Feeds one decoded QR frame into the scanner's preview; a known space code must close the
        // scanner and reload the route from that space.
        CameraFrames.show(CameraFrames.open(scanner, R.id.capture_preview), "QR-B1-A001", BarcodeFormat.QR_CODE);
        waitFor(scanner::isFinishing);
        waitFor(() -> web(map).getLastLoadedUrl().contains("qrcodeSyscode=sp-b1-a001"));
        // The bridge returns the located start space and the route as JSON, and the route is
        // itself a JSON string nested inside it.
        JSONObject located = JSONObject.parseObject(bridge(map).getCodeSuccess());
        assertEquals("A001", located.getJSONObject("start").getString("spaceNo"));
        // (30,40) 到 (60,40)
        assertEquals(30, JSONObject.parseObject(located.getString("route")).getIntValue("distance"));

        // 路线页返回直接关闭找车
        web(map).setCanGoBack(true);
        // Even with WebView history available, back must finish the activity rather than step back
        // in the page.
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void unknownSpaceCodeIsRefused() throws Exception {
        MapParkActivity map = openMap();
        click(map, R.id.current_location_image);
        ParkQrcodeScanActivity scanner = openNext(ParkQrcodeScanActivity.class);
        CameraFrames.show(CameraFrames.open(scanner, R.id.capture_preview), "NOT-A-SPACE", BarcodeFormat.QR_CODE);
        // An unknown code only raises a toast, and the scanner stays open for another try.
        waitFor(() -> "无效的车位二维码".equals(lastToast()));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void searchingASpaceStartsTheRouteThere() {
        MapParkActivity map = openMap();
        click(map, R.id.car_search_numbers_text);
        // The start request is peeked before openNext takes it, so receiveResult can later answer
        // that exact request.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        SearchCarNoActivity search = openNext(SearchCarNoActivity.class);
        ListView list = (ListView) search.findViewById(R.id.search_car_no_listview);
        type(search, R.id.search_car_no_edit, "a");
        // Query "a" must return two rows from the stub.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A002 上那辆车的照片：平台上的 park/vehicle/2.jpg，纯红占位图
        waitFor(() -> list.getChildCount() == 2 && shows(list.getChildAt(0).findViewById(R.id.search_car_no_image), 0xFFC62828));
        shadowOf(list).performItemClick(0);
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        // Result code 101 carries the chosen space number back to the map.
        assertEquals(101, shadowOf(search).getResultCode());
        assertEquals("A002", result.getStringExtra("spaceNo"));

        // Hands the search result back to the map: the search label must read "A002附近" and the
        // route must reload starting from space A002.
        shadowOf(map).receiveResult(request, 101, result);
        assertEquals("A002附近", text(map, R.id.car_search_numbers_text));
        waitFor(() -> web(map).getLastLoadedUrl().contains("qrcodeSyscode=sp-b1-a002"));
    }

    @Test
    public void tapPicksTheRowShownWhileTheNextSearchIsAnswered() throws Exception {
        SearchCarNoActivity search = open(SearchCarNoActivity.class);
        ListView list = (ListView) search.findViewById(R.id.search_car_no_listview);
        type(search, R.id.search_car_no_edit, "a");
        // Waits until the rows are actually laid out, not just counted by the adapter.
        waitFor(() -> list.getChildCount() == 2);
        type(search, R.id.search_car_no_edit, "A1");
        // 后一次查询已答复，列表还没换
        ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(search, "mTask")).get();
        shadowOf(list).performItemClick(0);
        assertEquals("A002", shadowOf(search).getResultIntent().getStringExtra("spaceNo"));
    }

    @Test
    public void nothingFoundAndServerErrorShowNoData() {
        SearchCarNoActivity search = open(SearchCarNoActivity.class);
        ListView list = (ListView) search.findViewById(R.id.search_car_no_listview);
        View noData = search.findViewById(R.id.search_car_no_data_rl);
        type(search, R.id.search_car_no_edit, "A1");
        // "A1" gives one row and keeps the no-data view hidden.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, noData.getVisibility());
        // 没有结果时不留上一次的列表
        type(search, R.id.search_car_no_edit, "Z9");
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());

        type(search, R.id.search_car_no_edit, "A1");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Repoints the host away from the stub, so the next search fails. The assertions then
        // require the failure path to empty the list and show the no-data view as well.
        Initializer.getInstance().setHostAddress("127.0.0.1", "1");
        type(search, R.id.search_car_no_edit, "A10");
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void payForTheCarAnswersUnpaidAndCouponGoesIntoThePayPage() throws Exception {
        MapParkActivity map = openMap();
        click(map, R.id.pay_car_text);
        // The pay button loads the payment page for the car's plate into the same WebView.
        assertTrue(web(map).getLastLoadedUrl().contains("/park/app_pay.html?plateNo="));
        WebAppInterface pay = bridge(map);
        pay.showToast("请缴费");
        assertEquals("请缴费", lastToast());
        // The stub PayTask records the order, and the toast reports that the payment was not
        // finished; one order is counted because setUp cleared the stub.
        pay.aliPay("out_trade_no=bill-1&total_amount=15.00");
        assertEquals("未完成支付", lastToast());
        assertEquals(1, PayTask.getOrders().size());
        // In the test environment WeChat is not installed, so the bridge shows the install prompt.
        pay.weChatPay("{\"billIndexCode\":\"bill-1\"}");
        assertEquals("未安装微信，请先安装微信", lastToast());

        pay.scanCoupon();
        // The request is peeked before openNext consumes it, for the same reason as in the search
        // test.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        MapQrcodeScanActivity scanner = openNext(MapQrcodeScanActivity.class);
        CameraFrames.show(CameraFrames.open(scanner, R.id.capture_preview), "C-1", BarcodeFormat.QR_CODE);
        waitFor(scanner::isFinishing);
        // Passes the scanner's own result code and intent back to the map, which must push the
        // code into the page by calling inputCode.
        shadowOf(map).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("javascript:inputCode('C-1')", web(map).getLastLoadedUrl());
        // 券码结果不当作选中的车位
        assertEquals("选择车位", text(map, R.id.car_search_numbers_text));
    }

    @Test
    public void bluetoothBeaconsGiveThePosition() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is enabled before the map opens, because the test then takes the first LE scan
        // callback the map registered.
        shadowOf(adapter).setEnabled(true);
        MapParkActivity map = openMap();
        // The position stays empty until a beacon is heard.
        assertEquals("", bridge(map).getBluetooth());
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Two adverts from the same UUID with major 10, minors 1 and 2, at RSSI -80 and -60; the
        // third advert carries a different UUID. The expected floor and latitude come from the
        // stub platform's data.
        callback.onLeScan(device, -80, beacon(BEACON_UUID, 10, 1));
        callback.onLeScan(device, -60, beacon(BEACON_UUID, 10, 2));
        callback.onLeScan(device, -50, beacon("00000000-0000-0000-0000-000000000000", 1, 1));
        JSONObject here = JSONObject.parseObject(bridge(map).getBluetooth());
        assertEquals(1, here.getIntValue("floorId"));
        assertEquals(58.0, here.getDoubleValue("lat"), 0);
    }

    /** iBeacon 广播数据 */
    private static byte[] beacon(String uuid, int major, int minor) {
        // The advert is 30 bytes: the fixed 9-byte header at 0–8, the UUID at 9–24, major at
        // 25–26, minor at 27–28, and a final signed byte at 29.
        byte[] data = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, data, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits from the dash-free UUID becomes one byte, so 32 digits fill
            // 16 bytes.
            data[9 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        // Major and minor are written big-endian in two bytes each; for example, major 10 gives
        // byte 25 = 0 and byte 26 = 10. Values above 65535 lose their high bits.
        data[25] = (byte) (major >> 8);
        data[26] = (byte) major;
        data[27] = (byte) (minor >> 8);
        data[28] = (byte) minor;
        data[29] = (byte) -59;
        return data;
    }
}
