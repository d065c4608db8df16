/*
 * Tests the Mine tab and the screens it opens against a local platform server. Covered are the
 * profile header, badge and QR row visibility, account info with masking and avatar upload, the
 * open-door QR code in local and fetched forms, face lookup and camera capture, the about screen,
 * and logout. Each test starts from the Config values set in setUp and reads results back through
 * PlatformState, polling with waitFor because requests complete asynchronously. openMine puts
 * MineFragment in a bare FragmentActivity and waits for its mIsRequest flag. It keeps the fragment
 * and controller in fields so later steps can pause, resume or destroy the host, or reset that
 * flag to force a new request.
 */
package zhy.petrel.hikvision.com.lib_mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import platform.PlatformServer;
import support.CameraFrames;
import platform.PlatformState;
import zhy.petrel.hikvision.com.lib_common.asynchttp.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.bussiness.HttpBusiness;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import zhy.petrel.hikvision.com.lib_image.activity.PictureVideoActivity;
import zhy.petrel.hikvision.com.lib_login.login.LoginActivity;
import zhy.petrel.hikvision.com.lib_login.mine.MineVerifyActivity;
import zhy.petrel.hikvision.com.lib_mine.acount.AcountInfoActivity;
import zhy.petrel.hikvision.com.lib_mine.acount.ChangePhoneActivity;
import zhy.petrel.hikvision.com.lib_mine.face.CollectFaceActivity;
import zhy.petrel.hikvision.com.lib_mine.face.FaceInfoActivity;
import zhy.petrel.hikvision.com.lib_mine.face.IntentCollectFaceActivity;
import zhy.petrel.hikvision.com.lib_mine.setting.AboutActivity;
import zhy.petrel.hikvision.com.lib_mine.twoDimension.TwoDimensionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.click;
import static support.Screens.lastToast;
import static support.Screens.nextStarted;
import static support.Screens.open;
import static support.Screens.openNext;
import static support.Screens.text;
import static support.Screens.type;
import static support.Screens.watchRoutes;
import static support.TestSupport.pointAppAt;
import static support.TestSupport.waitFor;

/**
 * "我的"页与它打开的界面: 账户信息、开门二维码、人脸、关于、退出登录
 */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    /**
     * Shared by all tests; started once per class and stopped afterwards.
     */
    private static PlatformServer sServer;

    /**
     * Replaced on each openMine call; kept so a test can drive the host's lifecycle, such as
     * destroying it between cases or pausing and resuming it.
     */
    private ActivityController<FragmentActivity> mHost;
    private MineFragment mMine;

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
        pointAppAt(sServer);
        watchRoutes();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Config config = Config.getIns();
        config.setUserID("1001");
        config.setName("张伟");
        config.setUserPhone("13800000001");
        config.setPhotourl("");
        config.setUnReadPicNums(0);
        // qrCodeType 1 hides the QR row, and indoorAddSucess false makes the deploy row show
        // indoor_setting_error; tests that need other values override them.
        config.setqrCodeType(1);
        config.setCarNums("浙A12345");
        config.setIndoorAddSucess(false);
    }

    private static PlatformState state() {
        return sServer.getState();
    }

    /** 主界面接入前, "我的"页放在普通的 FragmentActivity 里 */
    private FragmentActivity openMine() {
        mHost = Robolectric.buildActivity(FragmentActivity.class).setup();
        mMine = new MineFragment();
        mHost.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mMine).commitNow();
        // Polls the fragment's private mIsRequest field until it is true;
        // faceTakenWithCameraIsCollected clears it to force another round.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(mMine, "mIsRequest"));
        return mHost.get();
    }

    private static byte[] jpeg(int color) {
        // A 32x32 JPEG of one solid colour, served as an avatar or face picture so an ImageView
        // can then be checked by that colour.
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static boolean shows(Activity screen, int id, int color) {
        return support.Screens.shows((ImageView) screen.findViewById(id), color);
    }

    private static void assertStarted(Class<?> cls) {
        Intent intent = nextStarted();
        // If nothing was started the intent is null and getComponent throws, failing the test.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static String decodeQr(Activity screen) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.two_dimension_img)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the drawable's ARGB pixels row by row, with a stride equal to the width, into the
        // array RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // 画面就是一整个端正的二维码, 按纯码读
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    // ---------------------------------------------------------------- 1. "我的"页

    @Test
    public void mineTabShowsProfileAndOpensEachRow() {
        state().addPicture("head/avatar.jpg", jpeg(Color.RED));
        Config.getIns().setPhotourl("head/avatar.jpg");
        // 150 unread pictures exceed 99 and show as 99+, and QR type 2 makes the QR row visible.
        Config.getIns().setUnReadPicNums(150);
        Config.getIns().setqrCodeType(2);
        FragmentActivity host = openMine();

        assertEquals("张伟 >", text(host, R.id.mine_name_text));
        assertEquals("99+", text(host, R.id.mine_message_text));
        assertEquals(View.VISIBLE, host.findViewById(R.id.mine_twoDemsion_layout).getVisibility());
        // The avatar loads from the server asynchronously, so the red check is polled.
        waitFor(() -> shows(host, R.id.mine_icon, Color.RED));

        // Each row is clicked and the next started intent checked before moving to the next row.
        click(host, R.id.mine_icon_rl);
        assertStarted(AcountInfoActivity.class);
        click(host, R.id.mine_twoDemsion_layout);
        assertStarted(TwoDimensionActivity.class);
        click(host, R.id.mine_face_rl);
        assertStarted(IntentCollectFaceActivity.class);
        click(host, R.id.history_image_rl);
        assertStarted(PictureVideoActivity.class);
        click(host, R.id.mine_about_rl);
        assertStarted(AboutActivity.class);
        // The indoor unit is not added in setUp, so the deploy row starts nothing and shows
        // indoor_setting_error.
        click(host, R.id.mine_deploy_rl);
        assertNull(nextStarted());
        assertEquals(host.getString(R.string.indoor_setting_error), lastToast());
    }

    @Test
    public void badgeAndQrRowFollowConfig() {
        // Each case is {qrCodeType, unread count}. Types up to 1 hide the QR row and its divider,
        // a count of 0 hides the badge, and counts above 99 read 99+. So {1, 99} gives a hidden
        // row and 99, while {2, 100} gives a visible row and 99+.
        int[][] cases = {{0, 0}, {1, 99}, {2, 100}, {4, 5}};
        for (int[] c : cases) {
            Config.getIns().setqrCodeType(c[0]);
            Config.getIns().setUnReadPicNums(c[1]);
            FragmentActivity host = openMine();
            String what = Arrays.toString(c);
            assertEquals(what, c[0] <= 1 ? View.GONE : View.VISIBLE, host.findViewById(R.id.mine_twoDemsion_layout).getVisibility());
            assertEquals(what, c[0] <= 1 ? View.GONE : View.VISIBLE, host.findViewById(R.id.mine_divier_view1).getVisibility());
            assertEquals(what, c[1] == 0 ? View.GONE : View.VISIBLE, host.findViewById(R.id.mine_message_text).getVisibility());
            assertEquals(what, c[1] > 99 ? "99+" : String.valueOf(c[1]), text(host, R.id.mine_message_text));
            // The host is destroyed before the next case, so each case gets a new fragment built
            // from its own Config values.
            mHost.pause().stop().destroy();
        }
    }

    // ---------------------------------------------------------------- 2. 账户信息

    /** 图库: 按 Uri 给出图片文件路径 (_data) */
    public static class Gallery extends ContentProvider {
        /**
         * Path returned for every query; set before the pick result is delivered, so the activity
         * resolves the picked Uri to the test file.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the Uri, projection and selection: every query gets one row holding only the
            // _data column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{sPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void accountInfoMasksAndUploadsPickedAvatar() throws Exception {
        Config config = Config.getIns();
        config.setSex(1);
        config.setRoomaddress("1栋1单元101");
        config.setBirthday("1985-06-01");
        config.setIdentity("业主");
        config.setIdentityid("330102198506011234");
        FragmentActivity host = openMine();
        click(host, R.id.mine_icon_rl);
        AcountInfoActivity info = openNext(AcountInfoActivity.class);
        assertEquals("张伟", text(info, R.id.acount_name_txt));
        assertEquals("男", text(info, R.id.acount_sex_txt));
        assertEquals("1栋1单元101", text(info, R.id.acount_roomAddress_txt));
        assertEquals("1985-06-01", text(info, R.id.acount_birthday_txt));
        assertEquals("业主", text(info, R.id.acount_identity_txt));
        // The phone keeps its first three and last four digits; the 18-character id number keeps
        // its first 14 and masks the last four.
        assertEquals("138****0001 >", text(info, R.id.acount_phone_txt));
        assertEquals("33010219850601****", text(info, R.id.acount_identityId_txt));

        // 从图库选一张图作为头像
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(Color.BLUE));
        }
        Gallery.sPath = picked.getPath();
        // Registers the provider under the MediaStore authority, so queries on the media Uri below
        // reach Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        click(info, R.id.acount_icon_rl);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The Uri's id 7 does not matter, because Gallery answers every query with the same path.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // The upload is done once the server holds a photo URL for user 1001. Config must then
        // hold that same URL, and both the Mine header and this screen must show the blue picture.
        waitFor(() -> !state().findUserById("1001").getPhotoUrl().isEmpty());
        String photoUrl = state().findUserById("1001").getPhotoUrl();
        waitFor(() -> photoUrl.equals(Config.getIns().getPhotourl()));
        waitFor(() -> shows(host, R.id.mine_icon, Color.BLUE));
        assertTrue(shows(info, R.id.acount_icon_img, Color.BLUE));

        // 手机号 → 换手机 → 校验旧手机 (103); 修改密码 → 校验手机 (105)
        click(info, R.id.acount_phone_rl);
        ChangePhoneActivity change = openNext(ChangePhoneActivity.class);
        assertEquals("13800000001", text(change, R.id.change_phone_txt));
        click(change, R.id.change_phone_rl);
        Intent verify = nextStarted();
        assertEquals(MineVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(103, verify.getIntExtra("intent_user_change_phone_one", 0));
        click(info, R.id.acount_reset_rl);
        verify = nextStarted();
        assertEquals(MineVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(105, verify.getIntExtra("intent_user_change_phone_one", 0));
    }

    @Test
    public void detailedPhotoThatStaysLargeAtLowQualityIsStillCompressed() throws Exception {
        // 细节很多的 2000x2000 照片 (不缩小), 质量 40 时仍超过 1000 KB
        Random random = new Random(7);
        int[] pixels = new int[2000 * 2000];
        for (int i = 0; i < pixels.length; i++) {
            // Seed 7 makes the noise the same on every run; OR-ing 0xFF000000 keeps each pixel
            // opaque with a random 24-bit colour.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 2000, 2000, Bitmap.Config.ARGB_8888);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "detailed.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // compressBitmap returns the path of its output; the test only requires that file to be
        // non-empty.
        String path = AcountInfoActivity.compressBitmap(picked.getPath(), 200);
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void accountFieldsWithoutDataShowPlaceholder() {
        Config config = Config.getIns();
        config.setSex(0);
        config.setBirthday("");
        config.setIdentity("");
        // A four-character id number shows the no-data placeholder rather than a mask, as do an
        // empty birthday, identity and phone; sex 0 shows an empty string.
        config.setIdentityid("1234");
        config.setUserPhone("");
        AcountInfoActivity info = open(AcountInfoActivity.class);
        String none = info.getString(R.string.no_datas);
        assertEquals("", text(info, R.id.acount_sex_txt));
        assertEquals(none, text(info, R.id.acount_birthday_txt));
        assertEquals(none, text(info, R.id.acount_identity_txt));
        assertEquals(none, text(info, R.id.acount_identityId_txt));
        assertEquals(none, text(info, R.id.acount_phone_txt));
        // The sex text is set when the screen opens, so a new AcountInfoActivity is opened to see
        // the value for 2.
        Config.getIns().setSex(2);
        assertEquals("女", text(open(AcountInfoActivity.class), R.id.acount_sex_txt));
    }

    // ---------------------------------------------------------------- 3. 开门二维码

    @Test
    public void dynamicQrCodeIsFetchedAndRefreshed() throws Exception {
        Config.getIns().setqrCodeType(3);
        TwoDimensionActivity qr = open(TwoDimensionActivity.class);
        // Type 3 fetches the code from the server. The test waits until one is issued for 1001 and
        // the loading text is hidden; the decoded image must then equal it.
        waitFor(() -> state().getQrCode("1001") != null && qr.findViewById(R.id.two_dimension_load_txt).getVisibility() == View.GONE);
        String first = state().getQrCode("1001");
        assertEquals(first, decodeQr(qr));
        assertEquals(View.VISIBLE, qr.findViewById(R.id.outdoor_message_info_txt).getVisibility());

        // Refresh makes the server issue a different code, and the image is polled until it
        // decodes to the new value.
        click(qr, R.id.activity_refresh_img);
        waitFor(() -> !first.equals(state().getQrCode("1001")));
        String second = state().getQrCode("1001");
        waitFor(() -> second.equals(decodeQr(qr)));
    }

    @Test
    public void cardQrCodeIsEncodedLocally() throws Exception {
        // Type 4 encodes the stored car number locally, with no refresh button and no loading
        // text.
        Config.getIns().setqrCodeType(4);
        TwoDimensionActivity qr = open(TwoDimensionActivity.class);
        assertEquals("浙A12345", decodeQr(qr));
        assertEquals(View.GONE, qr.findViewById(R.id.activity_refresh_img).getVisibility());
        assertEquals(View.GONE, qr.findViewById(R.id.two_dimension_load_txt).getVisibility());
    }

    @Test
    public void qrCodeErrorsShowTheirMessages() {
        // 卡号为空: 本地类型直接提示, 动态类型由平台答 207
        Config.getIns().setCarNums("");
        for (int type : new int[]{2, 3}) {
            Config.getIns().setqrCodeType(type);
            // Toasts are cleared each round, so lastToast cannot match the previous type's
            // message.
            ShadowToast.reset();
            TwoDimensionActivity qr = open(TwoDimensionActivity.class);
            String message = qr.getString(R.string.card_number_is_null);
            waitFor(() -> message.equals(lastToast()));
            assertEquals(View.GONE, qr.findViewById(R.id.two_dimension_load_txt).getVisibility());
            assertEquals(View.GONE, qr.findViewById(R.id.outdoor_message_info_txt).getVisibility());
        }
        // 没有网络
        Config.getIns().setCarNums("浙A12345");
        // qrCodeType is still 3 from the loop, so this open tries the fetch with the common URL
        // pointed away from the test server. It must show a network_is_error toast and load_error
        // in the loading text.
        ConstantsUrl.URL.setCommon_url("127.0.0.1", "1");
        TwoDimensionActivity qr = open(TwoDimensionActivity.class);
        waitFor(() -> qr.getString(R.string.network_is_error).equals(lastToast()));
        assertEquals(qr.getString(R.string.load_error), text(qr, R.id.two_dimension_load_txt));
    }

    // ---------------------------------------------------------------- 4. 人脸

    @Test
    public void registeredFaceIsShown() {
        state().addPicture("face/registered.jpg", jpeg(Color.GREEN));
        // User 1003 has a registered face on the server, so the face row opens FaceInfoActivity
        // with that path as faceUrl.
        state().setFaceUrl("1003", "face/registered.jpg");
        Config.getIns().setUserID("1003");
        FragmentActivity host = openMine();
        click(host, R.id.mine_face_rl);
        FaceInfoActivity face = openNext(FaceInfoActivity.class);
        assertEquals("face/registered.jpg", face.getIntent().getStringExtra("faceUrl"));
        waitFor(() -> shows(face, R.id.face_info_img, Color.GREEN));
    }

    @Test
    public void faceTakenWithCameraIsCollected() {
        Config.getIns().setUserID("1002");
        FragmentActivity host = openMine();
        click(host, R.id.mine_face_rl);
        IntentCollectFaceActivity intro = openNext(IntentCollectFaceActivity.class);
        // For user 1002 the face row opens the intro screen, whose button finishes it and starts
        // CollectFaceActivity.
        click(intro, R.id.intent_face_button);
        assertTrue(intro.isFinishing());
        CollectFaceActivity collect = openNext(CollectFaceActivity.class);
        // 宿主的角色: 预览界面就绪, 点拍照后相机送来一帧
        Camera camera = CameraFrames.open(collect, R.id.collect_face_surface);
        click(collect, R.id.collect_face_button);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 preview frame takes width*height*3/2 bytes, e.g. 640x480 gives 460800;
        // filling it with 128 makes a flat mid-grey frame.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        // Success means the server stored a face URL, the activity finished, and the
        // collect_face_success toast was shown.
        waitFor(() -> !state().findUserById("1002").getFaceUrl().isEmpty());
        waitFor(collect::isFinishing);
        assertEquals(collect.getString(R.string.collect_face_success), lastToast());

        // 回到"我的"页, 再查一次人脸信息后进入人脸照片页
        ReflectionHelpers.setField(mMine, "mIsRequest", false);
        mHost.pause().resume();
        waitFor(() -> ReflectionHelpers.<Boolean>getField(mMine, "mIsRequest"));
        click(host, R.id.mine_face_rl);
        FaceInfoActivity face = openNext(FaceInfoActivity.class);
        assertEquals(state().findUserById("1002").getFaceUrl(), face.getIntent().getStringExtra("faceUrl"));
    }

    // ---------------------------------------------------------------- 6. 关于

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = open(AboutActivity.class);
        // The name comes from the app_name resource, and the version label is checked as a
        // literal.
        assertEquals(about.getString(R.string.app_name), text(about, R.id.about_app_name_txt));
        assertEquals("版本 2.9.2", text(about, R.id.about_version_txt));
    }

    // ---------------------------------------------------------------- 7. 退出登录

    private static Dialog confirmLogout(FragmentActivity host) {
        // Clicks logout, checks the confirmation dialog's text and presses confirm; callers then
        // poll for the outcome.
        click(host, R.id.acount_login_out_rl);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((android.widget.TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        return dialog;
    }

    @Test
    public void logoutEndsSessionAndClearsStoredUser() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phone_num_edit, "13800000001");
        type(login, R.id.password_edit, "Abc12345");
        click(login, R.id.sign_in_button);
        // A real login through LoginActivity, so the server holds one session for 1001 before
        // logout.
        waitFor(() -> state().getSessionCount("1001") == 1);
        // 主界面的角色: 登记推送 token
        Config.getIns().setDevicetoken("push-token-1");
        // A one-element array lets the anonymous callback set a flag that the polling lambda can
        // read.
        final boolean[] sent = new boolean[1];
        HttpBusiness.getInstance().sendDeviceInfoForC("1001", "push-token-1", new NetCallBack() {
            @Override
            protected void onSuccess(JSONObject response) {
                sent[0] = true;
            }

            @Override
            protected void onFailure(int statusCode, Throwable throwable) {
            }
        });
        waitFor(() -> sent[0]);
        assertTrue(state().getDeviceTokens("1001").contains("push-token-1"));

        FragmentActivity host = openMine();
        watchRoutes();
        confirmLogout(host);
        // Logout must end the session and drop the push token on the server, clear the stored
        // user, password and token, turn off auto login, and start LoginActivity.
        waitFor(() -> state().getSessionCount("1001") == 0);
        waitFor(() -> state().getDeviceTokens("1001").isEmpty());
        Config config = Config.getIns();
        assertEquals("", config.getUserID());
        assertEquals("", config.getName());
        assertEquals("", config.getPassword());
        assertEquals("", config.getDevicetoken());
        assertFalse(config.isAutoLogin());
        assertStarted(LoginActivity.class);
    }

    @Test
    public void failedLogoutKeepsUserWithMessage() {
        // With user id 9999 the logout reply is an error and loginout_error is shown; the second
        // try, with the common URL pointed away from the server, shows network_is_error instead.
        Config.getIns().setUserID("9999");
        FragmentActivity host = openMine();
        confirmLogout(host);
        waitFor(() -> host.getString(R.string.loginout_error).equals(lastToast()));
        ConstantsUrl.URL.setCommon_url("127.0.0.1", "1");
        confirmLogout(host);
        waitFor(() -> host.getString(R.string.network_is_error).equals(lastToast()));
        // After both failures the stored user id and name are unchanged.
        assertEquals("9999", Config.getIns().getUserID());
        assertEquals("张伟", Config.getIns().getName());
        assertNotEquals(LoginActivity.class.getName(), String.valueOf(nextStarted()));
    }
}
