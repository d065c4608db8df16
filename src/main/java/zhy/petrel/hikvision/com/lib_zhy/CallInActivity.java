/*
 * Incoming-call screen for an outdoor intercom unit. onCreate reads the channel, serial and call
 * id extras and takes the unit's name from the cached outdoor list. It also schedules the ring
 * tone one second later, wakes and unlocks the screen, and listens for the hang-up broadcast. Live
 * video starts on a background executor, and the SDK reports the result to mHandler, which starts
 * voice on success. Sliding to answer checks the call status first and then hands off to
 * ReceptCallActivitiy. onDestroy stops the ring and re-enables the keyguard unless a call is in
 * progress.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZConstants;

import java.util.ArrayList;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.AudioPlayUtil;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_zhy.dataSource.RemoteZhyDataSource;
import zhy.petrel.hikvision.com.lib_zhy.dataSource.ZhyDataSource;
import zhy.petrel.hikvision.com.lib_zhy.widgets.slidebar.GBAnserListener;
import zhy.petrel.hikvision.com.lib_zhy.widgets.slidebar.GBSlideBar;
import zhy.petrel.hikvision.com.lib_zhy.widgets.slidebar.SlideAdapter;

import cybeza.isms.hikvision.com.zhyjtalklib.CallStatusCallBack;
import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;
import cybeza.isms.hikvision.com.zhyjtalklib.TalkVoiceCallBack;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.OutDoorDevice;

/**
 * Handles clicks on the unlock and replay buttons, and the slide bar's answer and cancel outcomes.
 */
public class CallInActivity extends BaseActivity implements View.OnClickListener, GBAnserListener {
    private ZhyDataSource mZhyDataSource;
    private ImageView mOpendImg;
    private SlideAdapter mAdapter;
    /**
     * Entry at index mChannelNo of the cached list; stays null when no usable list is cached, and
     * then the title and the deviceName extra fall back.
     */
    private OutDoorDevice mOutDoorDevice;
    private int mChannelNo;
    private String mDeviceSerial;
    private int mCallId;
    private boolean mPlaySuccess;
    private AudioPlayUtil mAudioPlayUtil;
    private ImageView mStartPlayImg;
    private ProgressBar mProgressBar;
    private SurfaceView mSurfaceView;
    /** 来电时解除的锁屏；拒接时本界面关闭即恢复，接听后由通话界面关闭时恢复 */
    static KeyguardManager.KeyguardLock sKeyguardLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_in);
        mAudioPlayUtil = AudioPlayUtil.getInstance(BaseAplication.getIns());
        if (getIntent() != null) {
            // A missing extra gives 0, so channel 0 and call id 0 are used as defaults.
            mChannelNo = getIntent().getIntExtra("channelNo", 0);
            mDeviceSerial = getIntent().getStringExtra("deviceSerial");
            mCallId = getIntent().getIntExtra("callId", 0);
        }
        mOpendImg = (ImageView) findViewById(R.id.opendoor_call_in);
        mSurfaceView = (SurfaceView) findViewById(R.id.window_surfaceview);
        mProgressBar = findViewById(R.id.window_progressbar);
        mStartPlayImg = findViewById(R.id.window_play_iv);
        RelativeLayout surface_window_bg = findViewById(R.id.surface_window_bg);
        surface_window_bg.setVisibility(View.GONE);
        GBSlideBar callInGbslidebar = (GBSlideBar) findViewById(R.id.call_in_gbslidebar);
        TextView activityHeadTitle = (TextView) findViewById(R.id.activity_head_title);
        // The same JSON text that IndoorDetailActivity stores after each successful outdoor-list
        // fetch.
        String outListStr = Config.getIns().getOutDoorList();
        mAdapter = new SlideAdapter(getResources(),
                new int[]{R.drawable.btn_cancel_selector, R.drawable.btn_center_selector, R.drawable.btn_anser_selector});
        callInGbslidebar.setAdapter(mAdapter);
        callInGbslidebar.setPosition(1);
        callInGbslidebar.setOnGbAnserListener(this);
        mOpendImg.setOnClickListener(this);
        mStartPlayImg.setOnClickListener(this);
        // A failed list query is cached as the JSON text "null", which is treated like no list.
        if (!StringUtils.isStrEmpty(outListStr) && !"null".equals(outListStr)) {
            ArrayList<OutDoorDevice> outDoorDeviceArrayList = (ArrayList<OutDoorDevice>) JSON.parseArray(outListStr, OutDoorDevice.class);
            // The channel number is used directly as a list index, so it must lie within the
            // cached list; channel 0 maps to the first entry.
            mOutDoorDevice = outDoorDeviceArrayList.get(mChannelNo);
        }
        if (mOutDoorDevice != null) {
            activityHeadTitle.setText(mOutDoorDevice.getDeviceName());
        } else {
            activityHeadTitle.setText(getResources().getString(R.string.outdoor_name));
        }
        mZhyDataSource = new RemoteZhyDataSource();
        // Message 7 makes mHandler play the ring one second later; onDestroy clears pending
        // messages, so a screen closed within that second never rings.
        mHandler.sendEmptyMessageDelayed(7, 1000);
        wakeUpAndUnlock(this);
        registerBoradcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Video starts only while input is not restricted by the keyguard; otherwise it waits for
        // a later onResume or a tap on the play icon.
        if (!isLockScreenOn()) {
            startPlay();
        }
    }

    /**
     * Receives this activity's own ring message and the play result messages the SDK posts after
     * startRealPlay is given this handler.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7:
                    mAudioPlayUtil.playAudioFile(AudioPlayUtil.PLAY_RING);
                    break;
                // Failure hides the spinner and shows the play icon again, so the user can retry
                // through onClick.
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL:
                    mProgressBar.setVisibility(View.GONE);
                    mStartPlayImg.setVisibility(View.VISIBLE);
                    handlePlayFail(msg.obj);
                    break;
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS:
                    mProgressBar.setVisibility(View.GONE);
                    // 播放成功开始讲话
                    TALKSDK.getInstance().startVoice();
                    mStartPlayImg.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Shows the error code appended to the failure text; a null payload shows nothing.
     */
    private void handlePlayFail(Object obj) {
        if (obj != null) {
            ErrorInfo errorInfo = (ErrorInfo) obj;
            int errorCode = errorInfo.errorCode;
            Toaster.showShort(this, getString(R.string.start_play_error) + errorCode);
        }
    }

    /**
     * @return true表示屏幕锁着，false表示屏幕打开
     */
    public boolean isLockScreenOn() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * The receiver must be unregistered once, which onDestroy does.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("huang_up_status");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * startRealPlay runs on the shared limited executor; its Boolean return is ignored, because
     * the outcome arrives through mHandler messages, which also hide the spinner.
     */
    private void startPlay() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return TALKSDK.getInstance().startRealPlay(mCallId, mDeviceSerial, mChannelNo, mSurfaceView, mHandler);
            }
        }.executeOnExecutor(BaseAplication.LIMITED_TASK_EXECUTOR);
    }

    // 点亮屏幕并解锁
    public static void wakeUpAndUnlock(Context context) {
        //屏锁管理器
        KeyguardManager km = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
        // The keyguard disabled here is re-enabled through sKeyguardLock when the call ends.
        KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("unLock");
        //解锁
        keyguardLock.disableKeyguard();
        sKeyguardLock = keyguardLock;
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; releasing it at
        // once leaves the screen to its normal timeout instead of keeping it lit.
        wl.acquire();
        wl.release();
    }

    /**
     * On the hang-up broadcast, asks the SDK to hang up this call; success and failure both close
     * the screen.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("huang_up_status")) {
                TALKSDK.getInstance().hangUp(mCallId, mDeviceSerial, new TalkVoiceCallBack() {
                    @Override
                    public void onSuccess() {
                        // Voice talk is stopped only when stopping the video reports success; the
                        // screen finishes in both branches.
                        boolean isSucc = TALKSDK.getInstance().stopRealPlay();
                        if (isSucc) {
                            TALKSDK.getInstance().stopRealPlay();
                            TALKSDK.getInstance().stopVoiceTalk();
                            finish();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        finish();
                    }
                });
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.opendoor_call_in) {
            // Sends a remote unlock for this serial and channel; no result is observed here.
            mZhyDataSource.remoteUnlock(mDeviceSerial, (byte) 1, mChannelNo);
        } else if (id == R.id.window_play_iv) {
            // Retry path after a play failure: the spinner shows and the play icon hides before
            // playback restarts.
            mProgressBar.setVisibility(View.VISIBLE);
            mStartPlayImg.setVisibility(View.GONE);
            startPlay();
        }
    }

    @Override
    public void onAnserSuccess() {
        // Checks the call state before answering, so a call that has ended or is already being
        // handled is not opened; each of the four outcomes finishes this screen.
        TALKSDK.getInstance().getCallStatus(mDeviceSerial, new CallStatusCallBack() {
            @Override
            public void onAnser() {
                Intent intent = new Intent(CallInActivity.this, ReceptCallActivitiy.class);
                intent.putExtra("channelNo", mChannelNo);
                intent.putExtra("deviceSerial", mDeviceSerial);
                if (mOutDoorDevice != null) {
                    intent.putExtra("deviceName", mOutDoorDevice.getDeviceName());
                } else {
                    // An empty name is passed when no cached device was found, so the extra is
                    // always present.
                    intent.putExtra("deviceName", "");
                }
                intent.putExtra("callId", mCallId);
                startActivity(intent);
                finish();
            }

            @Override
            public void onNoCallin() {
                Toaster.showShort(CallInActivity.this, getString(R.string.other_hung_up));
                finish();
            }

            @Override
            public void onHoding() {
                Toaster.showShort(CallInActivity.this, getString(R.string.callIn_through));
                finish();
            }

            @Override
            public void onFailure() {
                Toaster.showShort(CallInActivity.this, getString(R.string.anser_failure));
                finish();
            }
        });
    }

    @Override
    public void onAnserCancel() {
        // Sliding to cancel only closes the screen; onDestroy then re-enables the keyguard because
        // no call screen is active.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Video stops whenever the screen leaves the foreground; onResume starts it again if the
        // screen is unlocked.
        TALKSDK.getInstance().stopRealPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAudioPlayUtil.stopAudioPlay();
        unregisterReceiver(mBroadcastReceiver);
        // A null token removes every pending message, including an unplayed ring and late play
        // results.
        mHandler.removeCallbacksAndMessages(null);
        // 已接听时通话界面已打开（置了 mIsCalling），锁屏留到通话结束
        if (!BaseAplication.getInstance().mIsCalling) {
            // sKeyguardLock was set in onCreate through wakeUpAndUnlock, so it is non-null here.
            sKeyguardLock.reenableKeyguard();
        }
    }
}
