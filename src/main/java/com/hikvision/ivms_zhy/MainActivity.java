package com.hikvision.ivms_zhy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import com.hikvision.ivms_zhy.adapter.FragmentsAdapter;
import com.hikvision.ivms_zhy.service.UmengNotificationService;
import com.hikvision.ivms_zhy.utils.Constants;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.asynchttp.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.bean.EzvizAcount;
import zhy.petrel.hikvision.com.lib_common.bussiness.HttpBusiness;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_login.login.LoginActivity;
import zhy.petrel.hikvision.com.lib_login.platform.RegisterSuccessActivity;
import zhy.petrel.hikvision.com.lib_login.splash.SplashActivity;
import zhy.petrel.hikvision.com.lib_message.MessageFragment;
import zhy.petrel.hikvision.com.lib_mine.MineFragment;
import zhy.petrel.hikvision.com.lib_mine.face.FaceFragment;
import zhy.petrel.hikvision.com.lib_zhy.ZHYNewFragment;

import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;

@Route(path = "/home/main")
public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        FragmentTabHost.OnTabChangeListener {

    private TextView mMessageCountView;
    private ViewPager mMainViewPager;
    private FragmentTabHost mMainTabHost;
    private LayoutInflater mLayoutInflater;
    private Class[] mFragmentsArray;
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (StringUtils.isStrEmpty(TALKSDK.getInstance().getEzAccessToken())) {
            initEzvizToken();
        }
        BaseAplication.getInstance().addActivity(this);
        mFragmentsArray = new Class[]{MineFragment.class, MessageFragment.class, ZHYNewFragment.class};
        initView();
        initPage();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_menu");
        registerReceiver(mBroadcastReceiver, intentFilter);
        if (!StringUtils.isStrEmpty(Config.getIns().getDevicetoken())) {
            sendDeviceToken();
        } else {
            initUmengPush();
        }
        collectPlatform();

    }

    private void sendDeviceToken() {
        HttpBusiness.getInstance().sendDeviceInfoForC(Config.getIns().getUserID(), Config.getIns().getDevicetoken(),new NetCallBack() {
            @Override
            protected void onSuccess(JSONObject response) {
            }

            @Override
            protected void onFailure(int statusCode, Throwable throwable) {
            }
        });
    }

    /**
     * 初始化友盟推送
     */
    private void initUmengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(BaseAplication.getIns());
        mPushAgent.setDebugMode(false);
        mPushAgent.onAppStart();
        //注册推送服务，每次调用register方法都会回调该接口
        /**
         * 开启推送并设置注册的回调处理
         * */
        //1为系统默认声音、-1为应用内自定义、0为静音
        mPushAgent.setNotificationPlaySound(1);
        // 处理通知消息

        mPushAgent.setPushIntentServiceClass(UmengNotificationService.class);
        PushAgent.getInstance(BaseAplication.getIns()).register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.d("--------------", "------------deviceToken" + deviceToken);
                Config.getIns().setDevicetoken(deviceToken);
                sendDeviceToken();
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }

    /**
     * 获取萤石云token
     */
    public void initEzvizToken() {
        HttpBusiness.getInstance().getEzvizToken(new NetCallBack() {
            @Override
            protected void onSuccess(JSONObject response) {
                Log.d("MyApplication", "getEzvizToken");
                try {

                    String state = response.getString("Status");
                    response.getString("Description");
                    if (state.equals("200")) {
                        EzvizAcount ezvizAcount = JSON.parseObject(response.getString("Params"), EzvizAcount.class);
                        if (null != ezvizAcount) {
                            TALKSDK.getInstance().initTALKSDK(ezvizAcount.getAppKey());
                            Config.getIns().setAppkey(ezvizAcount.getAppKey());
                            if (null != ezvizAcount.getToken()) {
                                TALKSDK.getInstance().setEzAccessToken(ezvizAcount.getToken().getAccessToken());
                            }
                        }
                    } else {
                        Toaster.showShort(BaseAplication.getInstance().getApplicationContext(), getString(R.string.request_token_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(int statusCode, Throwable error) {
                Log.d("MyApplication", "getEzvizToken" + statusCode);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int messageType = intent.getIntExtra("messageType", 0);
        if (messageType == 100) {
            mMainViewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //关闭闪屏、登录及注册成功界面
        MyApplication.getInstance().finishActivity(SplashActivity.class);
        MyApplication.getInstance().finishActivity(LoginActivity.class);
        MyApplication.getInstance().finishActivity(RegisterSuccessActivity.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mMainViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        mMessageCountView = (TextView) findViewById(R.id.main_message_txt);
        mMainViewPager.addOnPageChangeListener(this);
        mMainViewPager.setOffscreenPageLimit(3);
        mMainTabHost = (FragmentTabHost) findViewById(R.id.main_tabhost);
        // 实例化tabSpec,得到TabHost对象
        mMainTabHost.setup(this, getSupportFragmentManager(), R.id.main_viewpager);
        mMainTabHost.setOnTabChangedListener(this);
        mLayoutInflater = LayoutInflater.from(this);
        TabHost.TabSpec tabSpec;
        for (int i = 0; i < Constants.tabArray.length; i++) {
            // 为每一个Tab按钮设置图标、文字和内容
            tabSpec = mMainTabHost.newTabSpec(Constants.tabArray[i]).setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mMainTabHost.addTab(tabSpec, mFragmentsArray[i], null);
            mMainTabHost.setTag(i);
        }
    }

    /**
     * 生成FragmentView
     */
    private void initPage() {
        Fragment zhyFragment = new ZHYNewFragment();
        Fragment faceFragment = new FaceFragment();
        Fragment messageFragment = new MessageFragment();
        Fragment mineFragment = new MineFragment();
        if (Config.getIns().isShowAppoint() || Config.getIns().isShowPark() || Config.getIns().isShowVideoInterCom()) {
            mFragmentList.add(zhyFragment);
        } else {
            mFragmentList.add(faceFragment);
        }
        mFragmentList.add(messageFragment);
        mFragmentList.add(mineFragment);
        mMainViewPager.setAdapter(new FragmentsAdapter(getSupportFragmentManager(), mFragmentList));
        mMainTabHost.getTabWidget().setDividerDrawable(null);
    }

    /**
     * 获取Tab按钮的View
     */
    private View getTabItemView(int i) {
        View view = mLayoutInflater.inflate(R.layout.tab_content, null);
        ImageView mImageView = (ImageView) view.findViewById(R.id.tab_image);
        TextView mTextView = (TextView) view.findViewById(R.id.tab_text);
        mImageView.setBackgroundResource(Constants.imagsArray[i]);
        mTextView.setText(Constants.tabArray[i]);
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        TabWidget tabWidget = mMainTabHost.getTabWidget();
        int oldFocusability = tabWidget.getDescendantFocusability();
        tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mMainTabHost.setCurrentTab(index);
        tabWidget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabChanged(String s) {
        int position = mMainTabHost.getCurrentTab();
        mMainViewPager.setCurrentItem(position);
    }


    /**
     * 刷新消息界面 有新消息暂时用文字显示
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if (action.equals("action_refresh_menu")) {
                    int AllUnReadCount = intent.getIntExtra("AllUnReadCount", 0);
                    mMessageCountView.setVisibility(AllUnReadCount == 0 ? View.GONE : View.VISIBLE);
                    mMessageCountView.setText(String.valueOf(AllUnReadCount));
                    if (AllUnReadCount > 99) {
                        mMessageCountView.setText("99+");
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    private void collectPlatform() {
        HashMap<String, String> map = new HashMap<>();
        String title = getResources().getString(R.string.app_name);
        map.put("platform", title);
        MobclickAgent.onEvent(this, "platform", map);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
