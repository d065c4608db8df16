/*
 * Runs the screen for adding a visitor appointment: it collects a visitor name, phone, open count
 * and end time, checks them and posts them to AppointmentBusiness.getIns().visitorAppointNew.
 * initView wires the input rows, with a four-choice dialog for the count and a time picker for the
 * end time that stores the visit length in minutes in peroid. The save button first runs
 * initVisitorInfoParam, which copies the inputs into the shared mVisitorInfoParam, and only then
 * exeVisitorAppointTask. On a status-200 reply the returned params are stored in the
 * AppointmentBusiness singleton, AppointmentInfoActivity is opened and this screen finishes. Input
 * filters cap the phone and name lengths, and a touch outside the focused EditText hides the
 * keyboard.
 */
package zhy.petrel.hikvision.com.lib_appoint_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.Header;

import zhy.petrel.hikvision.com.lib_appoint.R;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.AppointmentInfoParam;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.VisitorAppointResponse;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.VisitorInfoParam;
import zhy.petrel.hikvision.com.lib_appoint_new.utils.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.HttpUtil;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.widget.VisitTimePickDialog;

import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.RegExpUtil;

/**
 * 访客邀约添加界面
 */
public class AppointmentAddActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AppointmentAddActivity.class.getName();
    private AppointmentAddActivity mActivity;
    private EditText edtName;
    private EditText edtCount;
    private EditText edtPhone;
    private EditText vStartTime, vEndTime;
    /**
     * Filled step by step by initVisitorInfoParam and sent as-is by exeVisitorAppointTask; one
     * instance is reused across save attempts, so a failed check can leave values from earlier
     * fields or earlier attempts in it.
     */
    private final VisitorInfoParam mVisitorInfoParam = new VisitorInfoParam();
    private AlertDialog alertDialog;
    /**
     * Visit length in whole minutes from when the picker was opened to the chosen end time; 0
     * means no time has been picked yet, and initVisitorInfoParam treats it that way.
     */
    private long peroid;
    private VisitorAppointResponse visitorAppointResponse;
    private AppointmentInfoParam mAppointmentInfoParam;
    /**
     * 访客姓名最大长度
     */
    private static final int VISITOR_NAME_MAX_LENGTH = 12;
    /**
     * 姓名过滤长度和只可输入中英文的限制类
     */
    private final InputFilter[] nameFilter = {new NameLengthFilter()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_add_new);
        mActivity = this;
        initTitleView();
        initView();
        // The same boolean extra is set by the success path below when it opens
        // AppointmentInfoActivity; when true, the stored params are read back from the
        // AppointmentBusiness singleton.
        boolean hasdata = getIntent().getBooleanExtra("APPOINT_INFO_KEY",false);
        if(hasdata){
             mAppointmentInfoParam = AppointmentBusiness.getIns().getmAppointmentInfoParam();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, and the event is always passed to super
        // afterwards, so hiding the keyboard never consumes the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null) {
                if (isShouldHideKeyboard(v, ev)) {
                    hideKeyboard(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        boolean shouldHide = false;
        // Views that are not EditText return false, so the keyboard stays open when focus is on
        // anything else.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // Touch coordinates are compared with the view's location in the window; the bounds
            // are strict, so a touch exactly on an edge counts as outside and hides the keyboard.
            shouldHide = !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return shouldHide;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 将界面中输入信息填充到 mVisitorInfoParam 中，以用于访客快速登记请求
     *
     * @return 合法性检测通过时返回true，否则返回false
     */
    private boolean initVisitorInfoParam() {
        // Checks run in a fixed order and stop at the first failure, which shows one toast: name,
        // phone present, phone format, count, then end time.
        boolean returnFlag = true;
        String strName = edtName.getText().toString().trim();
        if (TextUtils.isEmpty(strName)) {
            Toaster.showShort(mActivity,R.string.visitor_name_is_null);
            returnFlag = false;
        } else {
            mVisitorInfoParam.setVisitorName(strName);
            if (StringUtils.isStrEmpty(edtPhone.getText().toString().trim())) {
                Toaster.showShort(mActivity,R.string.visitor_phone_is_null);
                returnFlag = false;
            } else {
                if (!isSpecialItemsLegal()) {
                    returnFlag = false;
                } else {
                    mVisitorInfoParam.setPhone(edtPhone.getText().toString().trim());
                    // The count is not trimmed because it is only ever written by the count dialog
                    // as "1" to "4", since the field is not focusable.
                    if (StringUtils.isStrEmpty(edtCount.getText().toString())) {
                        Toaster.showShort(mActivity,R.string.visitor_count_is_null);
                        returnFlag = false;
                    } else {
                        mVisitorInfoParam.setOpenCount(edtCount.getText().toString());
                        // A chosen time is always at least 5 minutes ahead, so a stored value of 0
                        // can only mean the picker was never confirmed.
                        if (peroid == 0) {
                            Toaster.showShort(mActivity,R.string.visitor_period_is_null);
                            returnFlag = false;
                        } else {
                            mVisitorInfoParam.setPeroid(peroid);
                        }
                    }
                }
            }
        }
        return returnFlag;
    }

    private void initTitleView() {
        initHeadView();
        setTitleText(R.string.appointment_add);
    }

    private void initView() {
        View itemName = findViewById(R.id.item_name);
        TextView txtName = (TextView) itemName.findViewById(R.id.guest_quick_register_edit_item_title);
        txtName.setText(R.string.appointment_add_text_name);

        edtName = (EditText) itemName.findViewById(R.id.guest_quick_register_edit_item_value);
        edtName.setHint(R.string.appointment_add_visitor_name);
        edtName.setFilters(nameFilter);

        View itemCount = findViewById(R.id.item_count);
        TextView txtCount = (TextView) itemCount.findViewById(R.id.guest_quick_register_edit_item_title);
        txtCount.setText(R.string.appointment_add_text_count);

        edtCount = (EditText) itemCount.findViewById(R.id.guest_quick_register_edit_item_value);
        edtCount.setHint(R.string.appointment_add_visitor_count);
        // Made unfocusable so taps reach onClick and open the count dialog instead of the
        // keyboard; the end time field below uses the same approach for the picker.
        edtCount.setFocusable(false);
        edtCount.setOnClickListener(this);

        View itemPhone = findViewById(R.id.item_phone);
        TextView txtPhone = (TextView) itemPhone.findViewById(R.id.guest_quick_register_edit_item_title);
        txtPhone.setText(R.string.appointment_add_text_phone_new);

        edtPhone = (EditText) itemPhone.findViewById(R.id.guest_quick_register_edit_item_value);
        edtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtPhone.setHint(R.string.appointment_add_visitor_phone);
        // Caps the phone at 11 characters; the format itself is checked only on save by
        // isSpecialItemsLegal.
        edtPhone.setFilters(new InputFilter[]{new LengthFilter(11)});

        View itemEndTime = findViewById(R.id.item_end_time);
        TextView txtEndTime = (TextView) itemEndTime.findViewById(R.id.guest_quick_register_edit_item_title);
        txtEndTime.setText(R.string.appointment_add_text_car_end_time_new);
        vEndTime = (EditText) itemEndTime.findViewById(R.id.guest_quick_register_edit_item_value);
        vEndTime.setHint(R.string.appointment_add_end_time_new);
        vEndTime.setFocusable(false);
        vEndTime.setOnClickListener(this);

        View btnSave = findViewById(R.id.appointment_add_save);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The save branch does not return after submitting, so the checks below also run for the
        // save button, but it is neither the count field nor a time field, so nothing more
        // happens.
        if (v.getId() == R.id.appointment_add_save) {
            if (!initVisitorInfoParam()) {
                return;
            }
            exeVisitorAppointTask();
        }
        if (v == vStartTime || v == vEndTime) {
            pickDateAndTime((EditText) v);
        } else if (v == edtCount) {
            showAlert();
        }
    }

    private void showAlert() {
        // The dialog is built once; later calls only show it again, keeping the same content and
        // listeners.
        if (alertDialog != null) {
            alertDialog.show();
        } else {
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
            Window window = alertDialog.getWindow();
            if (window != null) {
                // The custom layout is set after show(), on the dialog's window, so it replaces
                // the default alert content; each of the four rows closes the dialog and writes
                // its digit into the count field.
                window.setContentView(R.layout.visitor_count_dialog);
                RelativeLayout count_one = (RelativeLayout) window.findViewById(R.id.appoint_count_one);
                RelativeLayout count_two = (RelativeLayout) window.findViewById(R.id.appoint_count_two);
                RelativeLayout count_three = (RelativeLayout) window.findViewById(R.id.appoint_count_three);
                RelativeLayout count_four = (RelativeLayout) window.findViewById(R.id.appoint_count_four);
                count_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();
                        edtCount.setText("1");
                    }
                });
                count_two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();
                        edtCount.setText("2");

                    }
                });
                count_three.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();
                        edtCount.setText("3");

                    }
                });
                count_four.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();
                        edtCount.setText("4");

                    }
                });
            }
        }
    }

    private VisitTimePickDialog visitTimePickDialog;

    private void pickDateAndTime(final EditText edtTime) {
        // Created lazily and reused, but its OK listener is replaced on every call so the bounds
        // below are always based on the current opening time.
        if (visitTimePickDialog == null) {
            visitTimePickDialog = new VisitTimePickDialog(mActivity);
            visitTimePickDialog.setCanceledOnTouchOutside(true);
        }

        final long time = System.currentTimeMillis();//当前时间
        // 60*1000*60*24*7 = 604,800,000 ms, which still fits in an int before being added to the
        // long time; the minimum is 300,000 ms, i.e. 5 minutes.
        final long maxTime = time + 60 * 1000 * 60 * 24 * 7;//最大有效期为一星期
        final long minTime = time + 60 * 1000 * 5; //最短有效期为5分钟
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(maxTime);
        final String Maxdate = formatter.format(calendar.getTime());
        calendar.setTimeInMillis(minTime);
        final String MinDate = formatter.format(calendar.getTime());
        visitTimePickDialog.setOnOkClickListener(new VisitTimePickDialog.OnOkClickListener() {
            @Override
            public void onOkClick(String strTime, long longTime) {
                // A pick outside the window only shows a toast and leaves the dialog open so the
                // user can choose again.
                if (longTime > maxTime) {
                    Toaster.showShort(AppointmentAddActivity.this,"最大有效期不能超过"+Maxdate);
                } else if (longTime < minTime) {
                    Toaster.showShort(AppointmentAddActivity.this,"最短有效期不能小于"+MinDate);
                } else {
                    // The period is measured from the moment the picker was opened, not from when
                    // OK was pressed; for example, an end time 7,200,000 ms after opening gives
                    // 7,200,000 / 1000 / 60 = 120 minutes.
                    peroid = (longTime - time) / 1000 / 60;
                    Log.d("---------------", "-------------peroid" + peroid);
                    edtTime.setText(strTime);
                    visitTimePickDialog.dismiss();
                }
            }
        });
        visitTimePickDialog.show();
        // The wheel is first reset to now and then, if the field already holds a time, moved to
        // that earlier choice.
        visitTimePickDialog.setCurrentWheelTime();
        String edtTimeStr = edtTime.getText().toString();
        if (edtTimeStr.isEmpty()) {
            visitTimePickDialog.setCurrentWheelTime();
        } else {
            visitTimePickDialog.setWheelTime(edtTimeStr);
        }
    }

    /**
     * Limits a field to a fixed number of characters by trimming whatever is being inserted,
     * rather than rejecting the whole insertion.
     */
    private class LengthFilter implements InputFilter {
        private int len = 0;

        public LengthFilter(int length) {
            this.len = length;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Trims the incoming text so that the existing length outside the replaced range plus
            // inserted length stays within len. Example: 9 digits present, none selected, and 5
            // pasted leaves the first 2 of the paste.
            int destCount = dest.toString().length() - (dend - dstart);
            int sourceCount = source.toString().length();
            if (destCount + sourceCount > this.len) {
                Logger.i(TAG, "longer than len:" + this.len);
                source = source.toString().substring(0, this.len - destCount);
            }
            return source;
        }
    }

    /**
     * Filters the name field: an insertion that RegExpUtil.isChnNumEngCharater rejects is replaced
     * by an empty string as a whole, and accepted text is trimmed to the 12-character limit.
     */
    private class NameLengthFilter implements InputFilter {
        
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence retStr;
            if (!RegExpUtil.isChnNumEngCharater(source.toString())) {//只允许输入中英文合法字符
                Logger.i(TAG, "out of legal characters, source=" + source.toString());
                retStr = "";
            } else {
                // Unlike LengthFilter, the full current length is counted without subtracting the
                // replaced selection; for example, with 10 characters present and 5 pasted, only
                // the first 2 are kept, even if the paste replaces selected text.
                int destCount = dest.toString().length();
                int sourceCount = source.toString().length();
                Log.i("", "source=" + source.toString() + ",dest=" + dest.toString());
                if (destCount + sourceCount > VISITOR_NAME_MAX_LENGTH) {//长度为12
                    Logger.i(TAG, "longer than VISITOR_NAME_MAX_LENGTH");
                    source = source.toString().substring(0, VISITOR_NAME_MAX_LENGTH - destCount);
                }
                retStr = source;
            }
            return retStr;
        }
    }


    /**
     * Only the phone format is checked here; the caller has already made sure the phone is not
     * empty.
     */
    private boolean isSpecialItemsLegal() {
        String strMobilPhoneNum = edtPhone.getText().toString().trim();
        boolean legal = true;
        if (!RegExpUtil.isMobilPhoneNumLegal(strMobilPhoneNum)) {
            Toaster.showShort(mActivity,R.string.visitor_phone_num_illegal);
            Logger.i(TAG, "isSpecialItemsLegal:isMobilPhoneNumLegal false");
            legal = false;

        }
        return legal;
    }


    private void exeVisitorAppointTask() {
        // When offline, nothing is sent and no loading indicator is shown, so the user can press
        // save again once the network is back.
        if (!HttpUtil.isNetWorkConnected(this)) {
            Toaster.showShort(mActivity,R.string.networkOffline);
            Logger.i(TAG, "executeQuickRegisterTask: off-line");
        } else {
            // The loading indicator is cancelled in both callbacks and again in onDestroy.
            LoadingUtil.show(mActivity, R.string.dialog_submit);
            AppointmentBusiness.getIns().visitorAppointNew(mVisitorInfoParam, new NetCallBack(mActivity, true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    LoadingUtil.cancel();
                    Logger.i(TAG, "visitorAppoint onSuccess");
                    Logger.i(TAG, "response:" + responseString);
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<VisitorAppointResponse>() {
                        }.getType();
                        // Parse errors are caught and leave the response null; in that case no
                        // screen change or status toast follows after the loading indicator is
                        // cancelled.
                        visitorAppointResponse = gson.fromJson(responseString, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                        visitorAppointResponse = null;
                    }
                    if (visitorAppointResponse != null) {
                        if (visitorAppointResponse.getStatus() == 200) {
                            Intent intent = new Intent(mActivity, AppointmentInfoActivity.class);
                            // The reply's params are completed with the phone, name and period in
                            // minutes, taken from what was sent, before they are stored for
                            // AppointmentInfoActivity to read.
                            visitorAppointResponse.getParams().setPhone(mVisitorInfoParam.getPhone());
                            visitorAppointResponse.getParams().setVisitorName(mVisitorInfoParam.getVisitorName());
                            visitorAppointResponse.getParams().setPeriod(String.valueOf(mVisitorInfoParam.getPeroid()));
                            AppointmentBusiness.getIns().setmAppointmentInfoParam(visitorAppointResponse.getParams());
                            intent.putExtra("AppointmentInfoTitleKey", 1);
                            intent.putExtra("APPOINT_INFO_KEY", true);
                            mActivity.startActivity(intent);
                            // Closing this screen after starting the info screen keeps the add
                            // form out of the back stack.
                            finish();
                        } else if (visitorAppointResponse.getStatus() == 207) {
                            Toaster.showShort(mActivity,R.string.card_number_is_null);
                        }else if (visitorAppointResponse.getStatus() == 231) {
                            Toaster.showShort(mActivity,visitorAppointResponse.getDescription());
                        }else if (visitorAppointResponse.getStatus() == 201) {
                            Toaster.showShort(mActivity,R.string.data_error_null);
                        }  else {
                            Toaster.showShort(mActivity,R.string.network_is_error);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                    super.onFailure(statusCode, headers, responseString, error);
                    LoadingUtil.cancel();
                    Logger.i(TAG, "visitorAppoint onFailure-->" + responseString);
                    // A failed request only clears the last response; the form keeps its inputs so
                    // the user can retry.
                    visitorAppointResponse = null;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the indicator from exeVisitorAppointTask in case the activity ends before either
        // callback has run.
        LoadingUtil.cancel();
    }

}
