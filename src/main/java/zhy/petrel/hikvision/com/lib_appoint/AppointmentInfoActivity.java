/*
 * Shows one visitor appointment, either as a booking result or as details that can be edited,
 * cancelled or shared. The appointment comes from the AppointmentBusiness singleton when the
 * starting intent sets APPOINT_INFO_KEY, and an int extra picks which bottom panel onResume shows.
 * initAppointmentData fills the views and downloads a QR code image, writing it to FILE_PATH so
 * the share menu can send that file later. Editing hands the current appointment to the singleton
 * before starting AppointmentAddActivity and re-reads it when a 901 result comes back. Cancelling
 * goes through a confirmation dialog and an HTTP request that closes the screen on success.
 */
package zhy.petrel.hikvision.com.lib_appoint;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

import org.apache.http.Header;

import zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam;
import zhy.petrel.hikvision.com.lib_appoint.bean.JsonResult;
import zhy.petrel.hikvision.com.lib_appoint.utils.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.ActivityUtil;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.HttpUtil;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import com.pelnezo.utils.Toaster;

/**
 * 预约信息（修改/预约成功）界面
 */
public class AppointmentInfoActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = AppointmentInfoActivity.class.getName();

    /**
     * Fixed file in the shared Download folder; each completed QR load overwrites it, and
     * onClickMenu shares whatever it holds.
     */
    private final String FILE_PATH = Environment.getExternalStorageDirectory() + "/Download/visitor_qrcode.png";

    private TextView txtName;
    private ImageView ivVip;
    private ImageView ivGender;
    private TextView txtCount;
    private TextView txtPhoneNum;
    private TextView txtCarNum;
    private TextView txtReason;
    private ImageView ivQrcodeImage;
    private View layoutBottomSuccess;
    private View layoutBottomInfo;
    /**
     * Kept so that anonymous listeners and callbacks can pass this activity as a Context.
     */
    private final AppointmentInfoActivity mActivity = this;
    /**
     * Null when the intent lacks the flag; in that case the views keep their layout defaults and
     * no QR code is loaded.
     */
    private AppointmentInfoParam mAppointmentInfoParam;
    /**
     * 1 selects the success panel and 2 the details panel; any other value leaves both panels as
     * the layout declares them.
     */
    private int bottomAreaFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_appointment_info);
        initHeadView();
        setTitle();
        initView();
        // The appointment itself is not in the intent; the flag only says the singleton's slot is
        // meant for this screen.
        boolean hasData = getIntent().getBooleanExtra("APPOINT_INFO_KEY", false);
        if(hasData){
            mAppointmentInfoParam = AppointmentBusiness.getIns().getmAppointmentInfoParam();
        }
        initAppointmentData();
    }

    private void initView() {
        layoutBottomSuccess = findViewById(R.id.layout_appointment_result_success);
        layoutBottomInfo = findViewById(R.id.layout_appointment_result_info);
        findViewById(R.id.btn_appointment_info_edit).setOnClickListener(this);
        findViewById(R.id.btn_appointment_info_cancel).setOnClickListener(this);
        findViewById(R.id.btn_appointment_success_return).setOnClickListener(this);
        findViewById(R.id.btn_appointment_success_check_info).setOnClickListener(this);

        txtName = (TextView) findViewById(R.id.item_appointment_name);
        ivGender = (ImageView) findViewById(R.id.item_appointment_gender);
        ivVip = (ImageView) findViewById(R.id.item_appointment_vip);
        txtCount = (TextView) findViewById(R.id.item_appointment_count);
        txtPhoneNum = (TextView) findViewById(R.id.item_appointment_phone);
        txtCarNum = (TextView) findViewById(R.id.item_appointment_car);
        txtReason = (TextView) findViewById(R.id.item_appointment_reason);
        ivQrcodeImage = (ImageView) findViewById(R.id.img_appointment_result_code);
    }


    private void setTitle(){
        // The title set here is set again in onResume for the values 1 and 2.
        bottomAreaFlag = getIntent().getIntExtra("AppointmentInfoTitleKey", 0);
        int titleResId = R.string.appointment_info;
        if (1 == bottomAreaFlag) {
            titleResId = R.string.appointment_success;
        }
        setTitleText(titleResId);
        setMenuImage(R.drawable.appointment_share);
    }

    /**
     * 菜单：分享
     */
    @Override
    protected void onClickMenu() {
        Uri uri = null;
        // The URI is built from the path alone; what gets shared is whatever the last completed QR
        // download wrote there.
        if (FILE_PATH != null && !TextUtils.isEmpty(FILE_PATH)) {
            uri = getUri(new File(FILE_PATH));
        }
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // EXTRA_STREAM carries the image URI, and the chooser lets the user pick the receiving
            // app.
            startActivity(Intent.createChooser(intent, "分享方式"));
        }
    }

    private Uri getUri(File file) {
        return (Build.VERSION.SDK_INT >= 24) ? FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file) : Uri.fromFile(file);
    }

    /**
     * 初始化预约数据
     */
    private void initAppointmentData() {
        Logger.i(TAG, "mAppointmentInfoParam=" + mAppointmentInfoParam);
        if (mAppointmentInfoParam != null) {
            txtName.setText(mAppointmentInfoParam.getVisitorName());
            String gender = mAppointmentInfoParam.getSex();
            // Sex "2" shows the female icon, and any other value, including null, shows male; the
            // VIP badge appears only for isVip "1".
            ivGender.setImageResource("2".equals(gender) ? R.drawable.appointment_gender_female : R.drawable.appointment_gender_male);
            ivVip.setVisibility("1".equals(mAppointmentInfoParam.getIsVip()) ? View.VISIBLE : View.GONE);
            txtCount.setText(mAppointmentInfoParam.getPopulation() + "人");
            txtPhoneNum.setText(mAppointmentInfoParam.getPhoneNumber());
            txtCarNum.setText(mAppointmentInfoParam.getCarNumber());
            txtReason.setText(mAppointmentInfoParam.getPurpose());
            // The image URL is the configured QR picture address with the appointment's barcode
            // URL as its url query parameter.
            String url = Config.getIns().getQRPicFullAddress() + "?url=" + mAppointmentInfoParam.getBarCodeUrl();
            ImageLoader.getInstance().displayImage(url, ivQrcodeImage, BaseAplication.getInstance().getImageLoaderOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {}

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {}

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // 保存二维码图片，供分享使用
                    try {
                        // The bitmap is written as JPEG at quality 100 each time a load completes;
                        // an IOException is only printed and the screen carries on.
                        FileOutputStream outputStream = new FileOutputStream(FILE_PATH);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {}
            });
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // This runs on every resume, so returning from the edit screen, which set the flag to 2,
        // shows the details panel.
        if (bottomAreaFlag == 1){
            layoutBottomInfo.setVisibility(View.GONE);
            layoutBottomSuccess.setVisibility(View.VISIBLE);
            setTitleText(R.string.appointment_success);
        }else if(bottomAreaFlag == 2){
            layoutBottomInfo.setVisibility(View.VISIBLE);
            layoutBottomSuccess.setVisibility(View.GONE);
            setTitleText(R.string.appointment_info);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * 绑定button点击事件.
     * @param v View of button.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_appointment_info_edit) {
            // Set before leaving so that onResume shows the details panel on return.
            bottomAreaFlag = 2;
            Intent intent = new Intent(mActivity, AppointmentAddActivity.class);
            intent.putExtra("APPOINT_INFO_KEY", true);
            // The current appointment travels through the singleton; APPOINT_INFO_KEY tells the
            // edit screen to read it there, and AppointmentOperateType 1 is passed to that screen
            // as well.
            AppointmentBusiness.getIns().setmAppointmentInfoParam(mAppointmentInfoParam);
            intent.putExtra("AppointmentOperateType", 1);
            // Request code 901; onActivityResult matches the same number against resultCode, not
            // requestCode.
            startActivityForResult(intent, 901);
        } else if (id == R.id.btn_appointment_info_cancel) {
            showCancelAppointDialog();
        } else if (id == R.id.btn_appointment_success_return) {
            ActivityUtil.startActivity(mActivity, AppointmentMainActivity.class);
        } else if (id == R.id.btn_appointment_success_check_info) {
            // Switches panels in place; setting the flag keeps the details panel on the next
            // onResume.
            bottomAreaFlag = 2;
            layoutBottomInfo.setVisibility(View.VISIBLE);
            layoutBottomSuccess.setVisibility(View.GONE);
            setTitleText(R.string.appointment_info);
        }
    }

    /**
     * 取消预约
     */
    private void showCancelAppointDialog(){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // show() runs before setContentView so that the custom layout replaces the one AlertDialog
        // installs when first shown.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_notices);

            TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
            tv_title.setText("提  示");

            TextView content = (TextView) window.findViewById(R.id.tv_content);
            content.setText("确定要" + getResources().getString(R.string.appointment_info_cancel) + "吗？");
            Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
            confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request starts before the dialog closes; its result arrives later
                    // through the callback.
                    exeCancelVisitorAppointTask();
                    alertDialog.cancel();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(TAG, "onActivityResult:requestCode="+requestCode + ", resultCode="+resultCode);
        switch (resultCode){
            // Result code 901 from any request refreshes the views from whatever the singleton
            // holds at that moment.
            case 901:  // 修改预约回调后，刷新数据
                mAppointmentInfoParam = AppointmentBusiness.getIns().getmAppointmentInfoParam();
                initAppointmentData();
                break;
        }
    }

    /**************************************************************************
     * 任务：取消访客预约
     **************************************************************************/
    private void exeCancelVisitorAppointTask(){
        // When offline, the tap only logs, with no message to the user and no loading dialog.
        if(!HttpUtil.isNetWorkConnected(this)) {

            Logger.i(TAG, "network offline! exeCancelVisitorAppointTask: off-line");

        }else {  // 通知服务器取消预约
            LoadingUtil.show(mActivity, R.string.dialog_loading);
            // The order ID of the appointment shown is sent with operate type "2", after the
            // loading dialog has been shown.
            AppointmentBusiness.getIns()
                    .cancelVisitorAppoint(mAppointmentInfoParam.getOrderID(), "2", new NetCallBack(mActivity, true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            super.onSuccess(statusCode, headers, responseString);
                            // The loading dialog is dismissed before parsing, so it closes
                            // whatever the body holds.
                            LoadingUtil.cancel();

                            JsonResult jsonResult = null;
                            Logger.i(TAG, "cancelVisitorAppoint:onSuccess, arg2=" + responseString);

                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<JsonResult>() {
                                }.getType();

                                // A body Gson cannot parse leaves jsonResult null, and then
                                // nothing is shown to the user.
                                jsonResult = gson.fromJson(responseString, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (jsonResult != null) {
                                // Status 200 in the JSON body means the appointment was cancelled,
                                // and the screen closes after the toast; other statuses show the
                                // server's description when present, otherwise nothing.
                                if (200 == jsonResult.getStatus()) { // 成功
                                    Toaster.showShort(mActivity, R.string.appointment_cancel_success);
                                    finish();

                                } else if (jsonResult.getDescription() != null) {
                                    Toaster.showShort(mActivity, jsonResult.getDescription());
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // Failure also dismisses the loading dialog, after NetCallBack's own
                            // handling has run through super.
                            LoadingUtil.cancel();

                            Logger.i(TAG, "cancelVisitorAppoint:onFailure,arg2=" + responseString + ", arg3=" + throwable.getMessage());
                        }
                    });
        }
    }
}
