/*
 * Shows a parking-lot map in a WebView and lets the user locate their car, pay, scan a code or
 * choose a space. onCreate reads the "carInfo" extra and calls initParkView before initView,
 * because initView writes to payCar and car_location_tv. Map loading, car search, payment and
 * result handling are delegated to the ParkLocationBussiness singleton, which also receives every
 * lifecycle event and activity result. The plate number, floor, space number and image path are
 * read from the Config singleton. Back navigation steps through WebView history, except on a page
 * whose URL contains "qrcodeSyscode", where the screen closes.
 */
package com.pelnezo.park1_1;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.application.Config;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.bussiness.ParkLocationBussiness;

import zhy.petrel.hikvision.com.lib_park.BaseActivity;

/**
 * Function: 停车定位主页
 *
 */

public class MapParkActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;
    private TextView head_title, car_location_tv;
    private TextView car_search_text, payCar;
    private RelativeLayout park_all_title_ll;
    private ImageView park_bottom_title_img, cancel_image;
    private static final String SUB_URL_PAY = "app_pay.html";
    private String carInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_park);
        // May be null when the caller sets no "carInfo" extra; it is passed unchanged to searchCar
        // in initView.
        carInfo = getIntent().getStringExtra("carInfo");
        // This must stay before initView, which uses payCar and car_location_tv; calling them in
        // the other order would hit unassigned fields.
        initParkView();
        initView();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.wv_park_map);
        ImageView head_back = (ImageView) findViewById(R.id.activity_head_back);
        cancel_image = (ImageView) findViewById(R.id.park_center_cancel_image);
        cancel_image.setOnClickListener(this);
        head_title = (TextView) findViewById(R.id.activity_head_title);
        head_back.setOnClickListener(this);

        //初始化停车场地图显示
        park_bottom_title_img = (ImageView) findViewById(R.id.park_center_title_image);
        //初始化地图
        ParkLocationBussiness.getIns().init(this, mWebView, park_bottom_title_img, new IOnLoadPage() {
            // Both load callbacks and the title listener write the same header: "找车路线-" plus the
            // Config plate, or "无" when the plate is empty.
            @Override
            public void onFindCarTitle() {
                //标题设置
                head_title.setText("找车路线-" + (TextUtils.isEmpty(Config.getIns().getPlateNo()) ? "无" : Config.getIns().getPlateNo()));
            }

            @Override
            public void onCheckRouterTitle() {
                //标题设置
                head_title.setText("找车路线-" + (TextUtils.isEmpty(Config.getIns().getPlateNo()) ? "无" : Config.getIns().getPlateNo()));

            }
        });
        /***
         * 监听标题变化回调
         */
        ParkLocationBussiness.getIns().setOnTitleChangedListener(new ParkLocationBussiness.OnTitleChangedListener() {
            @Override
            public void onTitleChanged(String title) {
                // The title argument is ignored; the header is always rebuilt from Config.
                head_title.setText("找车路线-" + (TextUtils.isEmpty(Config.getIns().getPlateNo()) ? "无" : Config.getIns().getPlateNo()));
            }
        });

        // These calls depend on init above having handed the WebView and image view to the
        // business object.
        ParkLocationBussiness.getIns().searchCar(carInfo);
        //显示图片
        ParkLocationBussiness.getIns().displayImage(Config.getIns().getImagePath());
        //缴费按钮显示隐藏(车牌号不足7位时隐藏)
        if (Config.getIns().getPlateNo().length() < 7) {
            // Pay-button visibility is decided once here and is not re-evaluated after a later
            // space search.
            payCar.setVisibility(View.GONE);
        } else {
            payCar.setVisibility(View.VISIBLE);
        }
        //最近停车位置显示
        car_location_tv.setText(Config.getIns().getFloor() + "-" + Config.getIns().getSpaceNo() + getResources().getString(R.string.nearby));
    }

    /**
     * 初始化view
     */
    private void initParkView() {
        park_all_title_ll = (RelativeLayout) findViewById(R.id.park_all_title_rl);
        car_search_text = (TextView) findViewById(R.id.car_search_numbers_text);
        car_search_text.setOnClickListener(this);
        payCar = (TextView) findViewById(R.id.pay_car_text);
        ImageView currentLocation = (ImageView) findViewById(R.id.current_location_image);
        payCar.setOnClickListener(this);
        currentLocation.setOnClickListener(this);
        //最近停车位置显示
        car_location_tv = (TextView) findViewById(R.id.car_location_tv);
    }

    /***
     * 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The business object sees every result first, before this activity checks for its own
        // space-search reply.
        ParkLocationBussiness.getIns().onActivityResult(requestCode, resultCode, data);

        // Only the space search's reply (request 100, result 101) updates this screen; anything
        // else is left to the business object.
        if(requestCode == 100 && resultCode == 101 && data != null){
            // A missing or empty "spaceNo" shows "无" followed by the nearby string.
            String placeNao = data.getStringExtra("spaceNo");
            String startSpaceSyscode = data.getStringExtra("startSpaceSyscode");
            //更新车位number
            car_search_text.setText((TextUtils.isEmpty(placeNao) ? "无" : placeNao)+getString(R.string.nearby));
            //初始化车位路线
            ParkLocationBussiness.getIns().exeSearchStaticMap(startSpaceSyscode);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pay_car_text) {
            //缴费
            ParkLocationBussiness.getIns().payCar();
        } else if (id == R.id.current_location_image) {
            //扫码定位
            Intent intent = new Intent(this, ParkQrcodeScanActivity.class);
            // The scan screen reads this 1 as its scan condition and passes it to
            // ParkLocationBussiness; it is started without a result, so its outcome reaches this
            // screen only through the business object.
            intent.putExtra("CODE_SCAN_KEY", 1);
            startActivity(intent);
        } else if (id == R.id.activity_head_back) {
            // The header back button and onBackPressed follow the same rules, so a change to one
            // should be made to both.
            if (mWebView.canGoBack()) {
                //缴费页面的返回
                if (mWebView.getUrl().contains(SUB_URL_PAY)) {
                    mWebView.goBack();
                } else if (mWebView.getUrl().contains("qrcodeSyscode")) {
                    //直接返回地图主页面
                    finish();
                } else {
                    //扫码定位的返回
                    mWebView.goBack();
                }
            } else {
                finish();
            }
        } else if (id == R.id.park_center_cancel_image) {
            //隐藏显示导航控件
            if (park_bottom_title_img.getVisibility() == View.VISIBLE) {
                // The toggle icon shows the action for the next tap: the open icon while the
                // navigation image is hidden, the close icon while it is shown.
                cancel_image.setImageResource(R.drawable.park_image_open);
                park_bottom_title_img.setVisibility(View.GONE);
            } else {
                cancel_image.setImageResource(R.drawable.park_image_close);
                park_bottom_title_img.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.car_search_numbers_text) {
            Intent carNoIntent = new Intent(this, SearchCarNoActivity.class);
            // Request code 100; onActivityResult handles the reply by it and result code 101.
            startActivityForResult(carNoIntent, 100);
        }
    }

    @Override
    public void onBackPressed() {
        // With no WebView history the activity closes; otherwise the URL decides between one step
        // back and closing.
        if (mWebView.canGoBack()) {
            //缴费页面的返回
            if (mWebView.getUrl().contains(SUB_URL_PAY)) {
                mWebView.goBack();
            } else if(mWebView.getUrl().contains("qrcodeSyscode")){
                //直接返回地图主页面
                finish();
            } else {
                //扫码定位的返回
                mWebView.goBack();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super so the business object reacts once the activity itself has
        // resumed.
        ParkLocationBussiness.getIns().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ParkLocationBussiness.getIns().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton's teardown runs on every destroy of this screen.
        ParkLocationBussiness.getIns().onDestory();
    }
}
