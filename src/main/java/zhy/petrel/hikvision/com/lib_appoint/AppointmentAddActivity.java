/*
 * Runs the screen where a user fills in a visitor appointment, either a new one or an edit of a
 * saved one, and submits it to the server through the AppointmentBusiness singleton. When it
 * opens, it fetches past visitors into a grid, and tapping one copies that visitor's details into
 * the form. Changes to the form and dialog choices build up in one shared VisitorInfoParam,
 * together with the picked start and end times in milliseconds. Saving runs the input checks in a
 * fixed order, then posts the request. On success the reply is left in the singleton for the
 * appointment details screen. Each request reports back through a NetCallBack subclass and clears
 * the shared loading dialog.
 */
package zhy.petrel.hikvision.com.lib_appoint;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import zhy.petrel.hikvision.com.lib_appoint.adapter.AppointmentHistoryGridAdapter;
import zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam;
import zhy.petrel.hikvision.com.lib_appoint.bean.HistoryVisitorInfo;
import zhy.petrel.hikvision.com.lib_appoint.bean.VisitorAppointResponse;
import zhy.petrel.hikvision.com.lib_appoint.bean.VisitorIdentityInfo;
import zhy.petrel.hikvision.com.lib_appoint.bean.VisitorInfoParam;
import zhy.petrel.hikvision.com.lib_appoint.utils.ListCheckBtnDialog;
import zhy.petrel.hikvision.com.lib_appoint.utils.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import zhy.petrel.hikvision.com.lib_common.utils.CalendarUtil;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.HttpUtil;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.widget.CarProvinceDialog;
import zhy.petrel.hikvision.com.lib_common.widget.CountConfigView;
import zhy.petrel.hikvision.com.lib_common.widget.CustomGridView;
import zhy.petrel.hikvision.com.lib_common.widget.VisitTimePickDialog;

import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.RegExpUtil;

public class AppointmentAddActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AppointmentAddActivity.class.getName();
    /**
     * Holds this activity as the Context for the anonymous callbacks, filters and dialogs created
     * below.
     */
    private AppointmentAddActivity mActivity;

    private ImageButton btnHistoryMore;
    private View viewHistoryEmpty;
    private View viewHistoryExist;

    /**
     * One request object shared by the whole screen. A history pick, an identity choice and
     * initAppointData each write parts of it, initVisitorInfoParam copies the form into it on
     * save, and exeVisitorAppointTask sends it.
     */
    private final VisitorInfoParam mVisitorInfoParam = new VisitorInfoParam();

    /**
     * Built once and attached only to the name field, so the name limit and character check live
     * in NameLengthFilter.
     */
    private final InputFilter[] nameFilter = new InputFilter[]{new NameLengthFilter()};

    private AppointmentInfoParam mAppointmentInfoParam;

    /**
     * Filled by exeGetHistoryVisitorTask. Grid positions index straight into this list, because
     * the adapter always gets a prefix subList of it.
     */
    private final ArrayList<HistoryVisitorInfo.Params> historyList = new ArrayList<>();
    private EditText edtName;
    private CheckBox genderCheckBox;
    private EditText edtPhone;
    private TextView txtCarNumProvince;
    private EditText edtCar;
    private TextView txtIdentity;
    private EditText vStartTime;
    private EditText vEndTime;
    private EditText edtReason;
    private CountConfigView vPopulation;
    private CustomGridView mhistoryGridView;
    private VisitorAppointResponse visitorAppointResponse;

    /**
     * Number of history cells shown while the grid is collapsed.
     */
    private static final int HISTORY_GRID_COLUMN = 4;
    //历史访客展开状态
    private boolean isHistoryGridViewExpandState = false;

    private ListCheckBtnDialog listViewDialog;
    private VisitorIdentityInfo visitorIdentityInfo;

    private VisitTimePickDialog visitTimePickDialog;
    /**
     * Start and end times in milliseconds. They are set by the time picker or by converting the
     * prefilled strings, and isStartEndTimelegal compares them with System.currentTimeMillis().
     */
    private long longTimeStart;
    private long longTimeEnd;
    /**
     * 1 puts the screen in edit mode, which changes the title and how a successful save ends. It
     * is also copied into the request before sending.
     */
    private int operateType = 0;
    private CarProvinceDialog carProvinceDialog;
    private View vReason;
    private static final int VISITOR_NAME_MAX_LENGTH = 20;
    /**
     * Name of the last visitor picked from history, or null. On save it decides whether that
     * visitor's credentials still apply.
     */
    private String historyName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views. operateType is read before
        // initTitleView because the title depends on it.
        setContentView(R.layout.activity_appointment_add);
        mActivity = this;
        if (getIntent() != null) {
            operateType = getIntent().getIntExtra("AppointmentOperateType", 0);
        }

        initTitleView();
        initView();
        // Started after initView because its callbacks update the history views that initView
        // looks up.
        exeGetHistoryVisitorTask();
        // Prefilling only happens when the caller sets this flag. The data itself comes from the
        // singleton, not from the intent.
        boolean hasdata = getIntent().getBooleanExtra("APPOINT_INFO_KEY", false);
        if (hasdata) {
            mAppointmentInfoParam = AppointmentBusiness.getIns().getmAppointmentInfoParam();
        }
        if (null != mAppointmentInfoParam) {
            // Runs after initView, since it writes into the form views.
            initAppointData();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard is closed when a touch starts, not on every
        // move. The event is always passed on to super afterwards, so the touched view still gets
        // it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * on-screen box. The bounds are strict, so a touch exactly on an edge counts as outside. A
     * null or non-EditText focus returns false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        boolean isHide = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                isHide = false;
            } else {
                isHide = true;
            }
        }
        return isHide;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS lets the system keep a keyboard that the user opened explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Copies a saved appointment into both the form views and mVisitorInfoParam. Fields with no
     * view, such as visitor ID, VIP flag, order ID and credentials, are carried through so an edit
     * sends them back unchanged.
     */
    private void initAppointData() {
        edtName.setText(mAppointmentInfoParam.getVisitorName());

        // The sex value "2" checks the gender box and any other value clears it, matching
        // getCheckedGender.
        boolean isFemale = "2".equals(mAppointmentInfoParam.getSex());
        genderCheckBox.setChecked(isFemale);
        edtPhone.setText(mAppointmentInfoParam.getPhoneNumber());

        setCarNumToUI(mAppointmentInfoParam.getCarNumber());

        if (!TextUtils.isEmpty(mAppointmentInfoParam.getIdentityName())) {
            txtIdentity.setText(mAppointmentInfoParam.getIdentityName());
        }
        try {
            // A missing or non-numeric identity id throws here and is only printed. The second
            // parse below then stores 0 in that case.
            int identityId = Integer.valueOf(mAppointmentInfoParam.getIdentityId());
            mVisitorInfoParam.setVisitorIdentityID(identityId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        vPopulation.setCountValue(mAppointmentInfoParam.getPopulation());
        edtReason.setText(mAppointmentInfoParam.getPurpose());
        vStartTime.setText(mAppointmentInfoParam.getStartTime());
        vEndTime.setText(mAppointmentInfoParam.getEndTime());
        mVisitorInfoParam.setVisitorID(mAppointmentInfoParam.getVisitorID());
        mVisitorInfoParam.setIsVip(mAppointmentInfoParam.getIsVip());
        mVisitorInfoParam.setOrderID(mAppointmentInfoParam.getOrderID());
        mVisitorInfoParam.setCredentials(mAppointmentInfoParam.getCredentials());
        mVisitorInfoParam.setCredentialsType(mAppointmentInfoParam.getCredentialsType());
        // Defaults to 0, so a failed parse still leaves a defined identity id on the request.
        int identityId = 0;
        try {
            identityId = Integer.valueOf(mAppointmentInfoParam.getIdentityId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mVisitorInfoParam.setVisitorIdentityID(identityId);
        // Converting the prefilled strings lets the save checks work without the user reopening
        // the time pickers.
        longTimeStart = CalendarUtil.converLongTime(mAppointmentInfoParam.getStartTime());
        longTimeEnd = CalendarUtil.converLongTime(mAppointmentInfoParam.getEndTime());

    }


    private void exeGetHistoryVisitorTask() {
        // Offline, nothing is fetched and no loading dialog is shown, so the history views keep
        // their layout state.
        if (!HttpUtil.isNetWorkConnected(mActivity)) {
            Logger.i(TAG, "network offline! exeGetVisitorListTask: off-line");
        } else {
            LoadingUtil.show(mActivity, R.string.dialog_loading);
            AppointmentBusiness.getIns().getHistoryVisitor(
                    new NetCallBack(mActivity, true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            super.onSuccess(statusCode, headers, responseString);
                            LoadingUtil.cancel();
                            Logger.i(TAG, "getHistoryVisitor:onSuccess, arg2="
                                    + responseString);
                            // An empty body skips getHistoryFinish, so the loading dialog is left
                            // to NetCallBack and the grid is not refreshed.
                            if (TextUtils.isEmpty(responseString)) {
                                Logger.i(TAG,
                                        "getHistoryVisitor:onSuccess arg2 is empty");
                            } else {
                                try {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<HistoryVisitorInfo>() {
                                    }.getType();
                                    HistoryVisitorInfo historyVisitorInfo = gson
                                            .fromJson(responseString, type);
                                    if (null != historyVisitorInfo) {
                                        // Only a status of 200 replaces the list. Any other status
                                        // cancels loading and returns before getHistoryFinish, so
                                        // the grid keeps whatever it showed. A 200 reply with null
                                        // params leaves the old list in place.
                                        if (historyVisitorInfo.getStatus() == 200) {
                                            if (null != historyVisitorInfo
                                                    .getParams()) {
                                                // Clearing first makes a repeated fetch replace the
                                                // list rather than add to it.
                                                historyList.clear();
                                                historyList.addAll(historyVisitorInfo
                                                        .getParams());
                                                Logger.i(TAG, "down. historyList:" + "size is " + historyList.size());
                                            }
                                        } else {
                                            LoadingUtil.cancel();
                                            return;
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Also reached when parsing throws, so the grid is redrawn from
                                // whatever historyList already holds.
                                getHistoryFinish();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            Logger.i(
                                    TAG,
                                    "getHistoryVisitor:onFailure,arg2=" + responseString
                                            + ", arg3=" + throwable.getMessage());
                            // A failure also redraws the grid from the current list and ends the
                            // loading dialog.
                            getHistoryFinish();
                        }
                    });
        }
    }

    private void getHistoryFinish() {
        LoadingUtil.cancel();
        updateHistoryGridViewData();
    }


    /**
     * Rebuilds the grid adapter from historyList. Collapsed, it passes only the first
     * HISTORY_GRID_COLUMN entries and shows the expand button. Expanded, it passes all of them. An
     * empty list changes nothing.
     */
    private void updateHistoryGridViewData() {
        int size = historyList.size();
        if (size > 0) {
            viewHistoryEmpty.setVisibility(View.GONE);
            viewHistoryExist.setVisibility(View.VISIBLE);
            // Example: with 7 visitors and the grid collapsed, size becomes 4 and the button is
            // shown. After a toggle to expanded, size stays 7.
            if (size > HISTORY_GRID_COLUMN && !isHistoryGridViewExpandState) {
                size = HISTORY_GRID_COLUMN;
                btnHistoryMore.setVisibility(View.VISIBLE);
            }

            // The icon follows the expand state: up while expanded, down while collapsed.
            if (btnHistoryMore.getVisibility() == View.VISIBLE) {
                // 设置btn状态
                int iconRes = isHistoryGridViewExpandState ? R.drawable.appointment_add_up
                        : R.drawable.appointment_add_down;
                btnHistoryMore.setImageResource(iconRes);
            }

            AppointmentHistoryGridAdapter historyAdapter = new AppointmentHistoryGridAdapter(mActivity);
            // subList is a view of historyList, so the list must not change structurally while
            // this adapter is in use. The fetch replaces the list and then calls this again with a
            // fresh adapter.
            historyAdapter.setDatas(historyList.subList(0, size));
            mhistoryGridView.setAdapter(historyAdapter);
            historyAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Copies every form field into mVisitorInfoParam, even when the form is incomplete. It returns
     * false when the name, start time or end time is blank. Phone, car number and population are
     * only stored here and are checked later in onClick.
     */
    private boolean initVisitorInfoParam() {
        boolean returnFlag = true;

        String strName = edtName.getText().toString().trim();
        if(TextUtils.isEmpty(strName)) {
            returnFlag = false;
        }
        // When a history visitor was picked and the name was then edited, the copied credentials
        // no longer match. They are cleared and the type is reset to "0".
        if(historyName != null) {
            if(!historyName.equals(strName)) {
                mVisitorInfoParam.setCredentials("");
                mVisitorInfoParam.setCredentialsType("0");
            }
        }
        mVisitorInfoParam.setVisitorName(strName);

        mVisitorInfoParam.setVisitorSex(getCheckedGender());
        String strPhone = edtPhone.getText().toString().trim();
        mVisitorInfoParam.setPhoneNumber(strPhone);
        String carNum = edtCar.getText().toString().trim();
        // The province label is joined to the typed plate. Example: label "X" and text "A12345"
        // give "XA12345". A blank plate stores "" and ignores the label.
        if (!TextUtils.isEmpty(carNum)) {
            mVisitorInfoParam.setCarNumber(txtCarNumProvince.getText().toString() + carNum);
        } else {
            mVisitorInfoParam.setCarNumber("");
        }

        int populationCount = vPopulation.getCountValue();
        mVisitorInfoParam.setPopulation(populationCount);
        mVisitorInfoParam.setReason(edtReason.getText().toString());
        String strStartTime = vStartTime.getText().toString().trim();
        if(TextUtils.isEmpty(strStartTime)) {
            returnFlag = false;
        }
        mVisitorInfoParam.setStartTime(strStartTime);
        String strEndTime = vEndTime.getText().toString().trim();
        if(TextUtils.isEmpty(strEndTime)) {
            returnFlag = false;
        }
        mVisitorInfoParam.setEndTime(strEndTime);
        Logger.i(TAG, "initVisitorInfoParam:" + mVisitorInfoParam.toString());
        return returnFlag;
    }


    private void initTitleView() {
        initHeadView();
        int titleResId = R.string.appointment_add;
        // Edit mode (1) swaps the title. Any other value keeps the add title.
        if (1 == operateType) {
            titleResId = R.string.appointment_info_edit;
        }
        setTitleText(titleResId);
    }

    private void initView() {
        viewHistoryEmpty = findViewById(R.id.appointment_add_no_history);
        viewHistoryExist = findViewById(R.id.appointment_add_history_layout);
        mhistoryGridView = (CustomGridView) this
                .findViewById(R.id.appointment_add_history_gridview);
        btnHistoryMore = (ImageButton) findViewById(R.id.appointment_add_history_btn);
        btnHistoryMore.setOnClickListener(this);

        mhistoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position maps directly into historyList, because the adapter holds a prefix of
                // that list.
                setCurrentVisitorInfo(historyList.get(position));
            }
        });

        // 从历史列表获取数据
        updateHistoryGridViewData();

        View itemName = findViewById(R.id.item_name);
        TextView txtName = (TextView) itemName.findViewById(R.id.guest_quick_register_edit_item_title);
        txtName.setText(R.string.appointment_add_text_name);
        edtName = (EditText) itemName.findViewById(R.id.guest_quick_register_edit_item_value);
        edtName.setHint(R.string.appointment_add_visitor_name);
        // Only the name gets the character-set filter. Phone and reason get plain length caps.
        edtName.setFilters(nameFilter);
        genderCheckBox = (CheckBox) findViewById(R.id.appoint_gender_checkbox);

        View itemPhone = findViewById(R.id.item_phone);
        TextView txtPhone = (TextView) itemPhone.findViewById(R.id.guest_quick_register_edit_item_title);
        txtPhone.setText(R.string.appointment_add_text_phone);
        edtPhone = (EditText) itemPhone.findViewById(R.id.guest_quick_register_edit_item_value);
        // TYPE_CLASS_NUMBER limits the keyboard to digits. Whether the number is valid is decided
        // at save by RegExpUtil.isMobilPhoneNumLegal.
        edtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtPhone.setHint(R.string.appointment_add_visitor_phone);
        edtPhone.setFilters(new InputFilter[]{new LengthFilter(11)});

        txtCarNumProvince = (TextView) findViewById(R.id.appoint_car_num_province);
        ImageView appoint_car_num_province_image = (ImageView) findViewById(R.id.appoint_car_num_province_image);
        appoint_car_num_province_image.setOnClickListener(this);
        txtCarNumProvince.setOnClickListener(this);
        edtCar = (EditText) findViewById(R.id.appoint_car_num_no_province);
        edtCar.setHint(R.string.appointment_add_visitor_car);
        edtCar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher removes itself before setText. Otherwise setText would call
                // onTextChanged again and loop forever. It re-adds itself afterwards so later
                // typing is still upper-cased.
                edtCar.removeTextChangedListener(this);
                edtCar.setText(s.toString().toUpperCase());
                // Moves the cursor to the end after rewriting the text. Example: typing "ab1"
                // shows "AB1" with the cursor after the 1.
                edtCar.setSelection(s.toString().length());
                edtCar.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtIdentity = (TextView) findViewById(R.id.guest_quick_register_identity_title);
        View vIdentity = findViewById(R.id.guest_quick_register_identity_btn);
        vIdentity.setOnClickListener(this);
        //人数
        vPopulation = (CountConfigView) findViewById(R.id.guest_quick_register_population_btn);

        View itemReason = findViewById(R.id.item_reason);
        TextView txtReason = (TextView) itemReason.findViewById(R.id.guest_quick_register_edit_item_title);
        txtReason.setText(R.string.appointment_add_text_reason);
        edtReason = (EditText) itemReason.findViewById(R.id.guest_quick_register_edit_item_value);
        edtReason.setHint(R.string.appointment_add_reason);
        edtReason.setFilters(new InputFilter[]{new LengthFilter(256)});

        //添加开始时间
        View itemStartTime = findViewById(R.id.item_start_time);
        TextView txtStartTime = (TextView) itemStartTime.findViewById(R.id.guest_quick_register_edit_item_title);
        txtStartTime.setText(R.string.appointment_add_text_car_begin_time);
        vStartTime = (EditText) itemStartTime.findViewById(R.id.guest_quick_register_edit_item_value);
        vStartTime.setHint(R.string.appointment_add_start_time);
        // Not focusable, so a tap fires onClick, which opens the time picker, instead of opening
        // the keyboard. The text can only be set through the picker.
        vStartTime.setFocusable(false);
        vStartTime.setOnClickListener(this);
        //添加结束时间
        View itemEndTime = findViewById(R.id.item_end_time);
        TextView txtEndTime = (TextView) itemEndTime.findViewById(R.id.guest_quick_register_edit_item_title);
        txtEndTime.setText(R.string.appointment_add_text_car_end_time);
        vEndTime = (EditText) itemEndTime.findViewById(R.id.guest_quick_register_edit_item_value);
        vEndTime.setHint(R.string.appointment_add_end_time);
        vEndTime.setFocusable(false);
        vEndTime.setOnClickListener(this);
        //保存按钮
        View btnSave = findViewById(R.id.appointment_add_save);
        btnSave.setOnClickListener(this);

    }

    /**
     * Caps the total field length at len. It counts the existing text minus the range being
     * replaced, plus the inserted text.
     */
    private class LengthFilter implements InputFilter {
        private int len = 0;

        public LengthFilter(int length) {
            len = length;
        }

        @Override
        public CharSequence filter(CharSequence source,
                int start, int end, Spanned dest, int dstart, int dend) {
            // Text that stays after the edit. Example: a 10-char field with 3 chars selected and
            // replaced gives 7.
            int destCount = dest.toString().length() - (dend - dstart);
            int sourceCount = source.toString().length();

            if(destCount + sourceCount > len) {
                Logger.i(TAG, "longer than len:" + len);
                // Trims the pasted text so the whole field stays within len, counting the current
                // text outside the replaced range. With len 11, 9 chars already present, none
                // selected, and 5 pasted, only the first 2 are kept.
                source = source.toString().substring(0, len - destCount);
            }
            return source;
        }

    }

    /**
     * Drops an insertion outright when RegExpUtil.isChnNumEngCharater rejects it. Otherwise it
     * trims the insertion to keep the name at VISITOR_NAME_MAX_LENGTH characters.
     */
    private class NameLengthFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source,
                int start, int end, Spanned dest, int dstart, int dend) {
            if (!RegExpUtil.isChnNumEngCharater(source.toString())) {
                Logger.i(TAG, "out of legal characters, source="
                        + source.toString());
                // Returning "" discards the whole inserted chunk, so one bad character in a paste
                // discards the rest too.
                return "";
            } else {
                // Unlike LengthFilter, this uses the full current length without subtracting a
                // replaced selection. Example: 18 chars present and 5 pasted keeps only the first
                // 2.
                int destCount = dest.toString().length();
                int sourceCount = source.toString().length();

                Log.i("", "source=" + source.toString() + ",dest="
                        + dest.toString());
                if (destCount + sourceCount > VISITOR_NAME_MAX_LENGTH) {
                    Logger.i(TAG, "longer than VISITOR_NAME_MAX_LENGTH");
                    source = source.toString().substring(
                            0, VISITOR_NAME_MAX_LENGTH - destCount);
                }
            }
            return source;
        }

    }

    /**
     * Creates the province dialog on first use and reuses it after that. An empty selection leaves
     * the current label unchanged.
     */
    private void showCarNumProvince() {
        if (carProvinceDialog == null) {
            carProvinceDialog = new CarProvinceDialog(mActivity);
            carProvinceDialog.setProvinceSelectListener(new CarProvinceDialog.OnProvinceSelectedListener() {
                @Override
                public void onProvinceSelect(String province) {
                    if (!TextUtils.isEmpty(province)) {
                        txtCarNumProvince.setText(province);
                    }
                }
            });
        }
        carProvinceDialog.show();
    }

    /**
     * 历史访客上的点击事件
     */
    private void setCurrentVisitorInfo(HistoryVisitorInfo.Params historyInfo) {
        // Copies the tapped visitor into the form and the request. The name is also recorded in
        // historyName, so a later name edit clears the copied credentials.
        if (null == historyInfo) {
            Logger.i(TAG, "setCurrentVisitorInfo: historyInfo is null!");
        } else {
            edtName.setText(historyInfo.getVisitorName());
            historyName = historyInfo.getVisitorName();
            setCheckedGender(historyInfo.getSex());

            edtPhone.setText(historyInfo.getPhoneNum());
            setCarNumToUI(historyInfo.getCarNumber());
            String identityName = historyInfo.getIdentityName();
            String identityId = historyInfo.getIdentityID();

            // Credentials have no view, so they go straight into the request.
            mVisitorInfoParam.setCredentials(historyInfo.getCredentials());
            mVisitorInfoParam.setCredentialsType(historyInfo.getCredentialsType());

            // An identity id of "0" or an empty identity name counts as no identity. The label
            // then shows the no-data text and the request gets id 0 and that same text as its
            // name.
            if (!TextUtils.isEmpty(identityName) && !"0".equals(identityId)) {
                txtIdentity.setText(identityName);
                mVisitorInfoParam.setIdentityName(historyInfo.getIdentityName());
                try {
                    // A non-numeric id throws and is only printed. The label and name are already
                    // set, and the request keeps its earlier identity id.
                    int visitorIdentity = Integer.valueOf(historyInfo.getIdentityID());
                    mVisitorInfoParam.setVisitorIdentityID(visitorIdentity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                txtIdentity.setText(R.string.appointment_identity_no_data);
                mVisitorInfoParam.setIdentityName(mActivity.getResources().getString(R.string.appointment_identity_no_data));
                mVisitorInfoParam.setVisitorIdentityID(0);
            }
        }
    }

    /**
     * Splits a stored plate into its first character, which goes to the province label, and the
     * rest, which goes to the edit field. This is the reverse of how initVisitorInfoParam joins
     * them. Empty input resets the label to the default province string resource.
     */
    private void setCarNumToUI(String carNum) {
        if (!TextUtils.isEmpty(carNum)) {
            txtCarNumProvince.setText(carNum.substring(0, 1));
            edtCar.setText(carNum.substring(1));
        }else {
            txtCarNumProvince.setText(getString(R.string.zhe));
            edtCar.setText("");
        }
    }

    /**
     * Checked means "2" and unchecked means "1". These are the same values setCheckedGender and
     * initAppointData read back.
     */
    private String getCheckedGender() {
        boolean isFemale = genderCheckBox.isChecked();
        return isFemale ? "2" : "1";
    }

    /**
     * Only "2" checks the box. Empty and all other values clear it.
     */
    private void setCheckedGender(String gender) {
        if (TextUtils.isEmpty(gender)) {
            genderCheckBox.setChecked(false);
            Logger.i(TAG, "setCheckedGender:gender is empty!");
        } else {
            if (gender.equals("2")) {
                genderCheckBox.setChecked(true);
            } else {
                genderCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.appointment_add_history_btn) {
            // Flips the state and redraws, switching between one row and the full list.
            isHistoryGridViewExpandState = !isHistoryGridViewExpandState;
            // 重新布局
            updateHistoryGridViewData();

        }else if (viewId == R.id.guest_quick_register_identity_btn) {
            // Reuses the identity list from an earlier fetch if it has any entries. Otherwise it
            // fetches, and getIdFinish opens the dialog when data arrives.
            if (null != visitorIdentityInfo
                    && null != visitorIdentityInfo.getParams()
                    && visitorIdentityInfo.getParams().size() != 0) {
                showIdentifyDialog(visitorIdentityInfo.getParams());
            } else {
                exeGetIdentityListTask();
            }
        } else if (viewId == R.id.appoint_car_num_province) {
            showCarNumProvince();
        } else if (viewId == R.id.appoint_car_num_province_image) {
            showCarNumProvince();
        } else if (viewId == R.id.appointment_add_save) {
            // The checks run in this order and stop at the first failure. initVisitorInfoParam
            // must run first, because isSpecialItemsLegal reads the car number it just stored.
            if (!initVisitorInfoParam()) {
                Toaster.showShort(mActivity, R.string.appointment_add_text_not_completely_input);
                return;
            }
            if(!isSpecialItemsLegal()) {
                return;
            }
            // A population of zero is rejected here, after the phone and car checks.
            if (vPopulation.getCountValue() == 0) {
                Toaster.showShort(this, R.string.appointment_add_text_empty_population);
                return;
            }
            if(!isStartEndTimelegal()) {
                return;
            }
            exeVisitorAppointTask();
        }
        // Kept separate from the id chain above and compared by reference, so a tap on either time
        // field opens the picker for that field.
        if (v == vStartTime || v == vEndTime) {
            pickDateAndTime((EditText)v);
        }
    }

    /**
     * Shows one toast for the first failure only. The phone must always match the mobile pattern.
     * The car number is only checked when present, so an empty plate passes.
     */
    private boolean isSpecialItemsLegal() {
        boolean legal = false;

        String strMobilPhoneNum = edtPhone.getText().toString().trim();
        String strCarNum = mVisitorInfoParam.getCarNumber();

        if (!RegExpUtil.isMobilPhoneNumLegal(strMobilPhoneNum)) {
            Toaster.showShort(mActivity, R.string.visitor_phone_num_illegal);
            Logger.i(TAG, "isSpecialItemsLegal:isMobilPhoneNumLegal false");
        } else if(!StringUtils.isStrEmpty(strCarNum) && !RegExpUtil.isCarNumLegal(strCarNum)) {
            Toaster.showShort(mActivity, R.string.visitor_car_num_illegal);
            Logger.i(TAG, "isSpecialItemsLegal:isCarNumLegal false");
        } else {
            legal = true;
        }

        return legal;
    }

    /**
     * The start may be at most five minutes in the past and must be strictly before the end.
     */
    private boolean isStartEndTimelegal() {
        boolean legal = false;
        long curSysTime = System.currentTimeMillis();
        final int TIME_START_TO_NOW_RANG = 1000 * 60 * 5;//时间起始时间和现在的时间范围
        // Example: a start 6 minutes ago gives 360000 > 300000 and is rejected. A start 4 minutes
        // ago passes. Equal start and end are rejected as an end-time error.
        if(curSysTime - longTimeStart > TIME_START_TO_NOW_RANG) {
            Toaster.showShort(mActivity, R.string.appointment_add_start_time_error);
        } else if (longTimeStart >= longTimeEnd) {
            Toaster.showShort(mActivity, R.string.appointment_add_end_time_error);
        } else {
            legal = true;
        }

        return legal;
    }

    /**
     * Fetches identity options into visitorIdentityInfo, which also serves as the cache onClick
     * checks. getIdFinish then cancels loading and opens the chooser when there are entries.
     */
    private void exeGetIdentityListTask() {
        if (!HttpUtil.isNetWorkConnected(this)) {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "exeGetIdentityListTask: off-line");
        } else {
            LoadingUtil.show(mActivity, R.string.dialog_loading);
            AppointmentBusiness.getIns().getIdentityList(new NetCallBack(mActivity, true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            super.onSuccess(statusCode, headers, responseString);
                            Logger.i(TAG, "getIdentityList:onSuccess response--->" + responseString);
                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<VisitorIdentityInfo>() {
                                }.getType();
                                // If parsing throws, the field keeps its earlier value, and the
                                // status check below works on that.
                                visitorIdentityInfo = gson.fromJson(responseString,
                                        type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A 200 reply with no entries shows a toast. getIdFinish then skips
                            // the dialog because the list is empty.
                            if (null != visitorIdentityInfo && 200 == visitorIdentityInfo.getStatus()) {
                                if (visitorIdentityInfo.getParams() == null || visitorIdentityInfo.getParams().size() == 0) {
                                    Toaster.showShort(mActivity, R.string.no_data);
                                }
                            } else {
                                // A non-200 reply shows the server's description as the toast. A
                                // missing body shows the no-data text.
                                String strToast;
                                if(visitorIdentityInfo == null) {
                                    strToast = getResources().getString(R.string.no_data);
                                }else {
                                    strToast = visitorIdentityInfo
                                            .getDescription();
                                }
                                Toaster.showShort(mActivity, strToast);
                                Logger.i(TAG, "getIdentityList error,response:" + strToast);
                            }
                            // Called on both paths, so loading is always dismissed after a reply.
                            getIdFinish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // Cleared so the next tap fetches again instead of using a stale list.
                            visitorIdentityInfo = null;
                            Logger.i(TAG, "getIdentityList:onFailure response--->" + responseString);
                            Toaster.showShort(mActivity, R.string.request_error);
                            getIdFinish();
                        }
                    });
        }
    }

    private void getIdFinish() {
        LoadingUtil.cancel();
        if (null != visitorIdentityInfo && null != visitorIdentityInfo.getParams()) {
            // The cast assumes Gson built the params list as an ArrayList, which is its default
            // for List fields.
            ArrayList<VisitorIdentityInfo.Params> identityList = (ArrayList<VisitorIdentityInfo.Params>) visitorIdentityInfo
                    .getParams();

            if (null != identityList && identityList.size() > 0) {
                showIdentifyDialog(identityList);
            }
        }
    }

    /**
     * Offline, it only shows a toast and leaves the form as it is for a retry.
     */
    private void exeVisitorAppointTask() {
        if (!HttpUtil.isNetWorkConnected(this)) {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "executeQuickRegisterTask: off-line");
        } else {

            LoadingUtil.show(mActivity, R.string.dialog_submit);
            // Copied at submit time, so the server sees the same add or edit mode the screen was
            // opened with.
            mVisitorInfoParam.setOperateType(operateType);
            AppointmentBusiness.getIns().visitorAppoint(mVisitorInfoParam,
                    new NetCallBack(mActivity, true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            super.onSuccess(statusCode, headers, responseString);
                            LoadingUtil.cancel();
                            Logger.i(TAG, "visitorAppoint onSuccess");
                            Logger.i(TAG, "response:" + responseString);
                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<VisitorAppointResponse>() {}.getType();
                                visitorAppointResponse = gson.fromJson(responseString, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (null != visitorAppointResponse) {
                                if (visitorAppointResponse.getStatus() == 200) {
                                    Intent intent = new Intent(
                                            mActivity,
                                            AppointmentInfoActivity.class);
                                    intent.putExtra("AppointmentInfoTitleKey", 1);
                                    //保存数据
                                    intent.putExtra("APPOINT_INFO_KEY", true);
                                    // The reply's params go into the singleton, and the intent
                                    // flag tells the next screen to read them from there. This is
                                    // the same handoff onCreate of this screen uses.
                                    AppointmentBusiness.getIns()
                                            .setmAppointmentInfoParam(
                                                    visitorAppointResponse
                                                            .getParams());
                                    // In edit mode, the caller gets result code 901 and no new
                                    // screen is opened. Otherwise the details screen is started.
                                    // Both paths finish this activity.
                                    if (1 == operateType) {
                                        Logger.i(TAG, "operateType=OPERATE_TYPE_MODIFY");
                                        mActivity.setResult(901, null);
                                    } else {
                                        mActivity.startActivity(intent);
                                    }
                                    finish();
                                } else {
                                    // A non-200 reply keeps the form open and shows only a
                                    // non-empty server description.
                                    if(!TextUtils.isEmpty(visitorAppointResponse.getDescription())) {
                                        Toaster.showShort(mActivity,
                                                visitorAppointResponse
                                                        .getDescription());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                                String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            LoadingUtil.cancel();
                            Logger.i(TAG, "visitorAppoint onFailure-->" + responseString);
                            // Cleared so a later failed parse does not leave an old reply in
                            // place.
                            visitorAppointResponse = null;
                        }

                    });
        }
    }

    /**
     * Builds a new chooser on each call. The field is cleared again when the dialog is dismissed.
     */
    private void showIdentifyDialog(List<VisitorIdentityInfo.Params> dataArr) {
        listViewDialog = new ListCheckBtnDialog(mActivity);
        listViewDialog.setCanceledOnTouchOutside(true);
        // 设置确定事件
        listViewDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedData is still read through the field after dismiss(). This works
                // because the dialog delivers the dismiss listener that nulls the field later,
                // through its handler message.
                listViewDialog.dismiss();
                VisitorIdentityInfo.Params info = listViewDialog.getCheckedData();
                if (null != info) {
                    txtIdentity.setText(info.getName());
                    mVisitorInfoParam.setVisitorIdentityID(
                            Integer.valueOf(info.getIdentityId()));
                    mVisitorInfoParam.setIdentityName(info.getName());
                }
            }
        });
        // Clearing the reference on dismiss stops the activity from holding a closed dialog.
        listViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listViewDialog = null;
            }
        });
        listViewDialog.show();
        // 设置数据
        listViewDialog.updateDataToUI(dataArr);
    }

    /**
     * The picker is created once and reused. Its OK listener is replaced on every call, so it
     * writes to whichever field was tapped and to the matching millisecond field.
     */
    private void pickDateAndTime(final EditText edtTime) {
        if (visitTimePickDialog == null) {
            visitTimePickDialog = new VisitTimePickDialog(mActivity);
            visitTimePickDialog.setCanceledOnTouchOutside(true);
        }
        // Identity comparison with vStartTime decides which time is stored. Any other field
        // updates longTimeEnd.
        visitTimePickDialog.setOnOkClickListener(new VisitTimePickDialog.OnOkClickListener() {
            @Override
            public void onOkClick(String strTime, long longTime) {
                edtTime.setText(strTime);
                Logger.i("++++++++++++++", "++++++++++++" + strTime);
                if (edtTime == vStartTime) {
                    longTimeStart = longTime;
                } else {
                    longTimeEnd = longTime;
                }
                visitTimePickDialog.dismiss();
            }
        });
        visitTimePickDialog.show();

        // The wheel is preset after show(), from the field's current text, or from the current
        // time when the field is empty.
        String edtTimeStr = edtTime.getText().toString();
        if (edtTimeStr.isEmpty()) {
            visitTimePickDialog.setCurrentWheelTime();
        } else {
            visitTimePickDialog.setWheelTime(edtTimeStr);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a loading dialog that a request callback may not have closed yet, so it does not
        // outlive the screen.
        LoadingUtil.cancel();
    }
}
