/*
 * Lets the user bind the app to a server, either by typing a host and port or by scanning a QR
 * code whose text is "host:port". Both paths check the host and port with the same rules and then
 * share gotoSuccessView. That method writes the address into Config and ConstantsUrl, then asks
 * the remote data source for the platform info. A reply with a platform name opens
 * BindSuccessActivity, and a failure clears the stored address again. The scanner views and
 * scan-line animation come from CaptureActivity, whose view fields initView fills in.
 */
package zhy.petrel.hikvision.com.lib_login.platform;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.RegExpUtil;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.zxing.activity.CaptureActivity;
import zhy.petrel.hikvision.com.lib_login.Constants;
import zhy.petrel.hikvision.com.lib_login.R;
import zhy.petrel.hikvision.com.lib_login.data.InfoCallback;
import zhy.petrel.hikvision.com.lib_login.data.LoginDataSource;
import zhy.petrel.hikvision.com.lib_login.data.bean.PlatformInfo;
import zhy.petrel.hikvision.com.lib_login.data.source.RemoteLoginDataSource;

/**
 * (绑定平台)
 *
 * @Description bind the platform by server address and port or a qr code image.
 */
public class BindPlatformActivity extends CaptureActivity implements ViewTreeObserver
        .OnGlobalLayoutListener {

    /**
     * Server host and port inputs, read through getIp and getPort, which trim them.
     */
    private EditText mHostEdit, mPortEdit;
    /**
     * Created anew for each bind attempt in getPlatformInfo.
     */
    private LoginDataSource mDataSource;

    /**
     * Set once the crop view's size has been frozen, so onResume and onGlobalLayout skip that work
     * afterwards.
     */
    private boolean isOnGlobalLayoutCalled = false;


    //The first step： Start the ui workflow to bind the platform.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_platform);
        initView();
        // Runs after initView, because it relies on the scan-line view that initView assigns.
        startScanLineAnimation();
    }

    /**
     * 初始化ui及设置点击事件.
     */
    private void initView() {
        // These four fields are inherited from CaptureActivity, and must be set here before any
        // scanning or animation uses them.
        scanLine = (ImageView) findViewById(R.id.login_scan_line_image);
        scanCropView = findViewById(R.id.login_scan_capture_layout);
        scanSurfaceView = (SurfaceView) findViewById(R.id.login_scan_surface_view);
        scanContainer = findViewById(R.id.login_scan_container);

        mHostEdit = (EditText) findViewById(R.id.login_server_host_edit);
        mPortEdit = (EditText) findViewById(R.id.login_server_port_edit);

        findViewById(R.id.login_arrow_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                out();
            }
        });
        findViewById(R.id.login_address_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual entry goes to the same gotoSuccessView as a scanned code, but only when
                // checkData passes.
                if (checkData()) {
                    gotoSuccessView(getIp(), getPort());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the layout listener until the first layout has been handled, so resuming after
        // that adds nothing.
        if (!isOnGlobalLayoutCalled) {
            scanCropView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the view tree no longer refers to this activity once it is destroyed.
        scanCropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Later layout passes are no-ops once the flag is set, because the listener stays
        // registered until onDestroy.
        if (!isOnGlobalLayoutCalled) {
            int width = scanCropView.getWidth();
            int height = scanCropView.getHeight();
            // Copies the measured pixel size into the layout params so later layouts keep it
            // fixed. The cast requires the crop view's parent to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scanCropView
                    .getLayoutParams();
            lp.width = width;
            lp.height = height;
            scanCropView.setLayoutParams(lp);
            isOnGlobalLayoutCalled = true;
        }
    }

    @Override
    public void decodeSuccess(String codeResult) {
        if (TextUtils.isEmpty(codeResult)) {
            Toaster.showShort(this, R.string.login_scan_code_result_null);
        } else {
            String[] auth = TextUtils.split(codeResult, ":");
            // 需要 "地址:端口" 两部分
            if (auth == null || auth.length < 2) {
                Toaster.showShort(this, R.string.login_scan_code_result_error);
            } else {
                String host = auth[0];
                String port = auth[1];
                if (TextUtils.isEmpty(host)) {
                    Toaster.showShort(this, R.string.server_address_empty);
                } else if (!RegExpUtil.regexAddress(host)) {
                    Toaster.showShort(this, R.string.server_address_format_error);
                } else if (TextUtils.isEmpty(port)) {
                    Toaster.showShort(this, R.string.server_port_empty);
                } else if (!RegExpUtil.isNum(port) || port.length() > 5 || Integer.parseInt(port) > Constants.MAX_PORT) {
                    Toaster.showShort(this, R.string.server_port_format_error);
                } else {
                    gotoSuccessView(auth[0], auth[1]);
                }
            }
        }
    }

    /**
     * The address and port are stored before the request starts. The common URL is built from them
     * and then read back into Config.
     */
    private void gotoSuccessView(String ip, String port) {
        Config.getIns().setServerAddress(ip);
        Config.getIns().setServerPort(port);
        ConstantsUrl.URL.setCommon_url(ip, port);
        Config.getIns().setServerAdd(ConstantsUrl.URL.getCommon_url());
        getPlatformInfo();
    }

    private void getPlatformInfo() {
        mDataSource = new RemoteLoginDataSource();
        LoadingUtil.show(this);
        mDataSource.getBeforeLogin(new InfoCallback<PlatformInfo>() {
            @Override
            public void onSuccess(PlatformInfo info) {
                LoadingUtil.cancel();
                if (!TextUtils.isEmpty(info.getPlatformName())) {
                    Config.getIns().setPlatformName(info.getPlatformName());
                    Config.getIns().setBaseVersion(info.getPlatformVersion());
                    Intent intent = new Intent(BindPlatformActivity.this, BindSuccessActivity.class);
                    startActivity(intent);
                    // The success page is started before this activity finishes, and then all
                    // activities are closed through the application object.
                    out();
                    BaseAplication.getInstance().finishAllActivity();
                    Toaster.showShort(BindPlatformActivity.this, "平台绑定成功");
                } else {
                    Toaster.showShort(BindPlatformActivity.this, "平台绑定失败");
                    // Rolls back the four settings gotoSuccessView wrote, so a failed bind leaves
                    // no server configured; onError below does the same.
                    Config.getIns().setServerAddress(null);
                    Config.getIns().setServerPort(null);
                    ConstantsUrl.URL.setCommon_url(null, null);
                    Config.getIns().setServerAdd(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                LoadingUtil.cancel();
                Toaster.showShort(BindPlatformActivity.this, "平台绑定失败");
                Config.getIns().setServerAddress(null);
                Config.getIns().setServerPort(null);
                ConstantsUrl.URL.setCommon_url(null, null);
                Config.getIns().setServerAdd(null);
            }

        });
    }

    public String getIp() {
        return mHostEdit.getText().toString().trim();
    }

    public String getPort() {
        return mPortEdit.getText().toString().trim();
    }

    /**
     * 检测IP地址以及端口号.
     *
     * @return true or false
     */
    public boolean checkData() {

        boolean flag = false;
        // 初始化错误信息
        mHostEdit.setError(null);
        mPortEdit.setError(null);

        String host = getIp();
        String port = getPort();

        if (TextUtils.isEmpty(host)) {
            Toaster.showShort(this, R.string.server_address_empty);
            mHostEdit.requestFocus();
        } else if(!RegExpUtil.regexAddress(host)){
            Toaster.showShort(this, R.string.server_address_format_error);
            mHostEdit.requestFocus();
        } else {
            if (TextUtils.isEmpty(port)) {
                Toaster.showShort(this, R.string.server_port_empty);
                mPortEdit.requestFocus();
            } else {
                if (!RegExpUtil.isNum(port) || port.length() > 5 || Integer.parseInt(port) > Constants.MAX_PORT) {
                    Toaster.showShort(this, R.string.server_port_format_error);
                    mPortEdit.requestFocus();
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the fade-out exit in out() replaces the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            out();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出当前页面
     */
    public void out() {
        // The fade animation is applied right after finish() so it is used for this activity's
        // exit.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
