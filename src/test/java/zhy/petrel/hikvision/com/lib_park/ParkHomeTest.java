/*
 * Robolectric tests for the parking home page and the views around it: a web view page host, the
 * JavaScript bridge object it registers, the QR and barcode scanner screens, and the older park
 * page. One `PlatformServer` is shared by every test in the class. `setUp` points the app at that
 * server, rebuilds the expected home URL from its port, and clears the analytics, WeChat and
 * Alipay records. The shadow web view never reports page events by itself, so tests fire
 * `onPageFinished`, `onReceivedTitle` and `shouldOverrideUrlLoading` on the registered clients.
 * They then check the header, the loaded `javascript:` URLs and the activities that were started.
 */
package zhy.petrel.hikvision.com.lib_park;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.pelnezo.park1_1.MapParkActivity;
import com.pelnezo.park1_1.WebAppInterface;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import platform.PlatformServer;
import support.CameraFrames;
import zhy.petrel.hikvision.com.lib_common.data.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.click;
import static support.Screens.lastToast;
import static support.Screens.open;
import static support.Screens.openNext;
import static support.Screens.text;
import static support.TestSupport.pointAppAt;
import static support.TestSupport.waitFor;

/**
 * 停车主页 (网页)、网页调用的本地接口、扫码、旧版停车页
 */
@RunWith(RobolectricTestRunner.class)
public class ParkHomeTest {

    /**
     * Shared by all tests: started once in `startServer` and stopped in `stopServer`.
     */
    private static PlatformServer sServer;
    private String mHome;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system pick a free port, so the real port is only known through
        // `getPort` after this call.
        sServer = PlatformServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        pointAppAt(sServer);
        mHome = "https://127.0.0.1:" + sServer.getPort() + "/msp/mobile/park/app_index.html";
        // These three resets clear the analytics events, WeChat pay requests and Alipay orders
        // from earlier tests, so each test's list checks see only its own calls.
        MobclickAgent.reset();
        WXAPIFactory.reset();
        PayTask.reset();
    }

    private static WebView webView(BaseActivity activity) {
        return (WebView) activity.findViewById(R.id.wv_park_map);
    }

    private static ShadowWebView web(BaseActivity activity) {
        return shadowOf(webView(activity));
    }

    /** 扮演 WebView: 页面加载完成 */
    private static void finished(BaseActivity activity, String url) {
        // The page URL passed here is what the activity gets as the page that just finished
        // loading. Tests use it to switch title, back behaviour and scan button.
        web(activity).getWebViewClient().onPageFinished(webView(activity), url);
    }

    private static WebAppInterface bridge(BaseActivity activity) {
        // The bridge is found by the JavaScript name it was registered under. The shadow returns
        // it as Object, hence the cast.
        return (WebAppInterface) web(activity).getJavascriptInterface("HIKVISION_PARK_LIB_ANDROID");
    }

    private ParkNewActivity openHome() {
        ParkNewActivity home = open(ParkNewActivity.class);
        // The load is awaited before `finished` is fired, so the page-finished event never arrives
        // for a URL the view has not yet been asked to load.
        waitFor(() -> mHome.equals(web(home).getLastLoadedUrl()));
        finished(home, mHome);
        return home;
    }

    private static String title(BaseActivity activity) {
        return activity.getTitleTxtView().getText().toString();
    }

    @Test
    public void homeLoadsPortalPageAndTitleFollowsPage() {
        ParkNewActivity home = openHome();
        assertEquals("停车缴费", title(home));
        // Opening the home page records exactly one analytics event, `park`.
        assertEquals("[park]", MobclickAgent.getEvents().toString());
        web(home).getWebChromeClient().onReceivedTitle(webView(home), "预约车位");
        assertEquals("预约车位", title(home));
        // 与 park_title 相同的页面标题显示为“停车缴费”
        web(home).getWebChromeClient().onReceivedTitle(webView(home), "停车场");
        assertEquals("停车缴费", title(home));
        // Here the title comes from the finished page's URL (`app_find_car` gives 找车), not from a
        // received page title.
        finished(home, "https://127.0.0.1/msp/mobile/park/app_find_car.html");
        assertEquals("找车", title(home));
    }

    @Test
    public void titleRulesWriteTheHeader() {
        ParkNewActivity home = openHome();
        bridge(home).changeTitle("预约账单");
        assertEquals("预约账单", title(home));
        // `about:blank` falls back to the default title 停车缴费. The old park page instead falls back
        // to 停车场.
        bridge(home).changeTitle("about:blank");
        assertEquals("停车缴费", title(home));
        bridge(home).changeTitle("预约账单");
        // A real title shows first, then 停车场 is replaced by the default, the same as for received
        // page titles.
        bridge(home).changeTitle("停车场");
        assertEquals("停车缴费", title(home));
    }

    @Test
    public void gotoUrlOpensThatPageAndBackClosesIt() {
        String order = "https://127.0.0.1:" + sServer.getPort() + "/msp/mobile/park/app_order_carport.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkNewActivity.class);
        // The `gotoUrl` extra replaces the home URL as the first page. Back on that page finishes
        // the activity.
        intent.putExtra("gotoUrl", order);
        ParkNewActivity page = open(ParkNewActivity.class, intent);
        assertEquals(order, web(page).getLastLoadedUrl());
        finished(page, order);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backFollowsPageRules() {
        ParkNewActivity home = openHome();
        // These URLs omit the server port, yet the back rules below still match, so the rules
        // cannot depend on the port.
        String base = "https://127.0.0.1/msp/mobile/park/";

        finished(home, base + "app_order_carport_bill.html");
        click(home, R.id.activity_head_back);
        // On the bill page, the header back button hands back to the page through
        // `getBack('order')` instead of closing.
        assertEquals("javascript:getBack('order')", web(home).getLastLoadedUrl());
        assertFalse(home.isFinishing());

        finished(home, base + "app_order_carport.html");
        home.onBackPressed();
        // On the order page, system back calls `wenBack()` in the page.
        assertEquals("javascript:wenBack()", web(home).getLastLoadedUrl());
        assertFalse(home.isFinishing());

        finished(home, base + "app_pay.html");
        // The shadow reports no history unless told otherwise. With history, the pay page goes
        // back inside the web view once.
        web(home).setCanGoBack(true);
        home.onBackPressed();
        assertEquals(1, web(home).getGoBackInvocations());
        assertFalse(home.isFinishing());

        finished(home, base + "app_index.html");
        home.onBackPressed();
        // On the index page, back closes the activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void pageGoBackClosesTheFirstPage() {
        ParkNewActivity home = openHome();
        finished(home, "https://127.0.0.1/msp/mobile/park/app_find_car.html");
        web(home).setCanGoBack(true);
        bridge(home).goBack();
        // The bridge's effects are polled with `waitFor` rather than checked at once. With history
        // the call goes back a page; without history it finishes the activity.
        waitFor(() -> web(home).getGoBackInvocations() == 1);
        assertFalse(home.isFinishing());
        web(home).setCanGoBack(false);
        bridge(home).goBack();
        waitFor(home::isFinishing);
    }

    @Test
    public void bridgeJobs() {
        // Set before opening so `reservedParking` can report them as `identificationCode` and
        // `owner`.
        Config.getIns().setUserPhone("13800000001");
        Config.getIns().setName("张伟");
        ParkNewActivity home = openHome();
        WebAppInterface app = bridge(home);

        assertTrue(app.isAPP());
        assertFalse(app.nativeGoback());
        app.showToast("已预约");
        assertEquals("已预约", lastToast());
        JSONObject reserved = JSON.parseObject(app.reservedParking());
        assertEquals("13800000001", reserved.getString("identificationCode"));
        assertEquals("张伟", reserved.getString("owner"));
        app.selectCar("浙A12345");
        assertEquals("浙A12345", app.getCarMsg());
        app.setMapDirection("90.5");
        // The direction arrives as a string and is read back as the number 90.5.
        assertEquals(90.5, app.getMapDirection(), 0);
        app.setScale("1.5", "2.5");
        // `setScale("1.5", "2.5")` gives `getLatScale()` 2.5, the second argument.
        assertEquals(2.5, app.getScale().getLatScale(), 0);

        app.scanCoupon();
        ParkNewQrcodeScanActivity scanner = openNext(ParkNewQrcodeScanActivity.class);
        assertEquals("扫描优惠券", text(scanner, R.id.activity_head_title));
        scanner.finish();

        app.searchCar("{\"plateNo\":\"浙A12345\"}");
        waitFor(() -> {
            // `peek` leaves the intent queued, so `getNextStartedActivity` below can still read
            // its `carInfo` extra.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && MapParkActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("{\"plateNo\":\"浙A12345\"}", shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getStringExtra("carInfo"));
    }

    @Test
    public void payAnswersUnpaid() {
        ParkNewActivity home = openHome();
        WebAppInterface app = bridge(home);
        app.weChatPay("{\"billIndexCode\":\"bill-1\",\"prepayid\":\"wx-prepay-1\"}");
        // No WeChat package is installed here, so the call stops at the install toast and sends no
        // pay request.
        assertEquals("未安装微信，请先安装微信", lastToast());
        assertTrue(WXAPIFactory.getPayRequests().isEmpty());

        app.aliPay("out_trade_no=bill-1&total_amount=15.00");
        assertEquals("未完成支付", lastToast());
        // The Alipay order string reaches `PayTask` unchanged, and with no payment made the toast
        // reads 未完成支付.
        assertEquals("[out_trade_no=bill-1&total_amount=15.00]", PayTask.getOrders().toString());
    }

    @Test
    public void weChatPayAsksThePlatformWhetherTheBillIsPaid() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named `com.tencent.mm` makes the app treat WeChat as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ParkNewActivity home = openHome();
        String order = "{\"billIndexCode\":\"bill-1\",\"prepayid\":\"wx-prepay-1\",\"partnerid\":\"p\"}";
        bridge(home).weChatPay(order);
        waitFor(() -> "未完成支付".equals(lastToast()));
        // The first request carries the order's `prepayid`. With the default answer the result is
        // unpaid; after `setPayAnswer(true)` the second one ends in 支付成功.
        assertEquals("wx-prepay-1", WXAPIFactory.getPayRequests().get(0).prepayId);

        WXAPIFactory.setPayAnswer(true);
        bridge(home).weChatPay(order);
        waitFor(() -> "支付成功".equals(lastToast()));
    }

    @Test
    public void scannedCouponGoesIntoThePage() throws Exception {
        ParkNewActivity home = openHome();
        bridge(home).scanCoupon();
        ParkNewQrcodeScanActivity scanner = openNext(ParkNewQrcodeScanActivity.class);
        Camera camera = CameraFrames.open(scanner, R.id.capture_preview);
        // The code contains a single quote. It must reach the page escaped as \' so the JavaScript
        // string literal stays intact.
        CameraFrames.show(camera, "COUPON-'88", BarcodeFormat.QR_CODE);
        waitFor(scanner::isFinishing);
        assertEquals("javascript:inputCode('COUPON-\\'88')", web(home).getLastLoadedUrl());
    }

    @Test
    public void codeTypeDecidesWhichCodesAreRead() throws Exception {
        ParkNewActivity home = openHome();
        Intent intent = new Intent(home, ParkNewQrcodeScanActivity.class);
        // `codeType` 2 makes the scanner accept barcodes only.
        intent.putExtra("codeType", 2);
        ParkNewQrcodeScanActivity barOnly = open(ParkNewQrcodeScanActivity.class, intent);
        Camera camera = CameraFrames.open(barOnly, R.id.capture_preview);
        CameraFrames.show(camera, "QR-ONLY", BarcodeFormat.QR_CODE);
        // Waiting for the private `mDecoding` flag to clear shows the QR frame was fully decoded
        // and rejected, not still pending.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(barOnly, "mDecoding"));
        assertFalse(barOnly.isFinishing());
        CameraFrames.show(camera, "6901234567892", BarcodeFormat.EAN_13);
        waitFor(barOnly::isFinishing);
        // The scanner was started from the home page, and its barcode result is sent into that
        // page through `inputCode`.
        assertEquals("javascript:inputCode('6901234567892')", web(home).getLastLoadedUrl());
    }

    @Test
    public void flashLightTurnsOnAndOff() {
        openHome();
        // 宿主的后置相机带闪光灯, 闪光灯报告为关
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registers camera 0 as back-facing with orientation 90, which the preview then uses as
        // its display orientation.
        ShadowCamera.addCameraInfo(0, info);
        ParkNewQrcodeScanActivity scanner = open(ParkNewQrcodeScanActivity.class);
        Camera camera = CameraFrames.open(scanner, R.id.capture_preview);
        Camera.Parameters parameters = camera.getParameters();
        // Flash starts off, so the first click should switch to torch and the second back to off.
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        ImageView button = scanner.findViewById(R.id.btn_flash_light);

        click(scanner, R.id.btn_flash_light);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        // The button icon follows the flash state: `flashlight` when on, `flashlight_closed` when
        // off.
        assertEquals(R.drawable.flashlight, shadowOf(button.getDrawable()).getCreatedFromResId());
        click(scanner, R.id.btn_flash_light);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flashlight_closed, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scanButtonShowsOnMapPageAndOpensTheScanner() {
        ParkNewActivity home = openHome();
        View scan = home.findViewById(R.id.activity_head_menu);
        assertEquals(View.GONE, scan.getVisibility());
        String map = "https://127.0.0.1/msp/mobile/park/ol3/ol3.html";
        // The `ol3` map page is the one that shows the header scan button.
        finished(home, map);
        assertEquals(View.VISIBLE, scan.getVisibility());
        scan.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ParkNewQrcodeScanActivity.class.getName(), next.getComponent().getClassName());

        // 页面里点链接离开地图页: 扫码按钮隐藏
        web(home).getWebViewClient().shouldOverrideUrlLoading(webView(home), mHome);
        finished(home, mHome);
        assertEquals(View.GONE, scan.getVisibility());
    }

    @Test
    public void linkToAnotherSiteOpensInTheBrowser() {
        ParkNewActivity home = openHome();
        web(home).getWebViewClient().shouldOverrideUrlLoading(webView(home), "https://example.com/a.html");
        // A link to another host is not loaded in the web view, which still shows home. It goes to
        // an `ACTION_VIEW` intent instead.
        assertEquals(mHome, web(home).getLastLoadedUrl());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.com/a.html", next.getDataString());
    }

    @Test
    public void resumeKeepsOneProgressBar() {
        ActivityController<ParkNewActivity> controller = Robolectric.buildActivity(ParkNewActivity.class).setup();
        // Two pause/resume rounds after `setup`. Exactly one `ProgressBar` child afterwards means
        // resuming does not add another bar each time.
        controller.pause().resume().pause().resume();
        WebView webView = webView(controller.get());
        int bars = 0;
        for (int i = 0; i < webView.getChildCount(); i++) {
            if (webView.getChildAt(i) instanceof ProgressBar) {
                bars++;
            }
        }
        assertEquals(1, bars);
    }

    @Test
    public void oldParkPageLoadsScansAndForwardsResults() throws Exception {
        ParkActivity park = open(ParkActivity.class);
        waitFor(() -> mHome.equals(web(park).getLastLoadedUrl()));
        // On the old park page, `about:blank` shows 停车场 rather than 停车缴费.
        bridge(park).changeTitle("about:blank");
        assertEquals("停车场", title(park));
        bridge(park).changeTitle("找车");
        assertEquals("找车", title(park));

        click(park, R.id.activity_head_menu);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The header menu starts the scanner with `CODE_SCAN_KEY` 1. `peek` keeps the intent for
        // `openNext`.
        assertEquals(1, next.getIntExtra("CODE_SCAN_KEY", 0));
        ParkQrcodeScanActivity scanner = openNext(ParkQrcodeScanActivity.class);
        assertEquals("扫码定位", text(scanner, R.id.activity_head_title));
        CameraFrames.show(CameraFrames.open(scanner, R.id.capture_preview), "P-1", BarcodeFormat.QR_CODE);
        waitFor(scanner::isFinishing);
        assertEquals("javascript:inputCode('P-1')", web(park).getLastLoadedUrl());

        Intent data = new Intent().putExtra("codeResult", "P-2");
        // A result delivered directly with request and result code 101 and a `codeResult` extra is
        // forwarded the same way as a scan.
        park.onActivityResult(101, 101, data);
        waitFor(() -> "javascript:inputCode('P-2')".equals(web(park).getLastLoadedUrl()));
    }
}
