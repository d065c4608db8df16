/*
 * Shows one visitor appointment, with a title picked from an intent extra. Data comes from the
 * AppointmentBusiness singleton only when the boolean extra is set. The screen fills in the
 * visitor's name, phone and a validity range, and loads the QR picture through ImageLoader with
 * the application's shared display options. Without that extra the param stays null and the views
 * keep their layout defaults.
 */
package zhy.petrel.hikvision.com.lib_appoint_new;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import zhy.petrel.hikvision.com.lib_appoint.R;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.AppointmentInfoParam;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;

/**
 * 访客邀约信息（邀约成功/邀约详情）界面：访客、有效期和开门二维码
 */
public class AppointmentInfoActivity extends BaseActivity {

    private static final String TAG = AppointmentInfoActivity.class.getName();

    private AppointmentInfoParam mAppointmentInfoParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_appointment_info_new);
        initHeadView();
        // 1-邀约成功 2-邀约详情
        int titleKey = getIntent().getIntExtra("AppointmentInfoTitleKey", 0);
        // Any value other than 1, including a missing extra read as 0, shows the details title.
        setTitleText(1 == titleKey ? R.string.appointment_success : R.string.appointment_info);
        if (getIntent().getBooleanExtra("APPOINT_INFO_KEY", false)) {
            // The caller must have stored the param in AppointmentBusiness before starting this
            // screen.
            mAppointmentInfoParam = AppointmentBusiness.getIns().getmAppointmentInfoParam();
        }
        initAppointmentData();
    }

    private void initAppointmentData() {
        Logger.i(TAG, "mAppointmentInfoParam=" + mAppointmentInfoParam);
        if (mAppointmentInfoParam == null) {
            return;
        }
        ((TextView) findViewById(R.id.item_appointment_name)).setText(mAppointmentInfoParam.getVisitorName());
        ((TextView) findViewById(R.id.item_appointment_phone)).setText(mAppointmentInfoParam.getPhone());
        ((TextView) findViewById(R.id.item_appointment_time)).setText(getValidTime());
        // The barcode URL is sent as the url query parameter of the platform's picture address,
        // appended as it is.
        String url = Config.getIns().getQRPicFullAddress() + "?url=" + mAppointmentInfoParam.getBarCodeUrl();
        ImageLoader.getInstance().displayImage(url, (ImageView) findViewById(R.id.img_appointment_result_code),
                BaseAplication.getInstance().getImageLoaderOptions());
    }

    /**
     * 有效期 "创建时间 - 截止时间"；period 为分钟数，列表中带 "m" 前缀
     */
    private String getValidTime() {
        String createTime = mAppointmentInfoParam.getCreateTime();
        // The pattern must match the create time exactly; it uses the device's default locale and
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = format.parse(createTime);
            // The end time is the create time plus period minutes: a create time of 09:00 with
            // period "m90" yields an end time of 10:30 on the same day.
            long period = Long.parseLong(mAppointmentInfoParam.getPeriod().replace("m", ""));
            return createTime + " - " + format.format(new Date(date.getTime() + period * 60 * 1000));
        } catch (ParseException | NumberFormatException | NullPointerException e) {
            // An unparsable create time, a non-numeric or null period, or a null create time falls
            // back to the create time alone, or to an empty string when it is null.
            return createTime == null ? "" : createTime;
        }
    }
}
