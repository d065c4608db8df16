/*
 * Answers an incoming door-station call through TALKSDK, showing live video in a SurfaceView and
 * letting the user talk, capture stills, record, unlock the door and hang up. onCreate reads the
 * call identifiers from the Intent, marks the application as in a call, registers a hang-up
 * broadcast receiver, binds the views and answers the call with mHandler as the SDK's message
 * target. mHandler then drives the UI: play success starts voice, voice-talk success starts a
 * 60-second countdown that hangs up when it ends, and codes 2, 5 and 6 posted by this class update
 * the recording label, restore the unlock button and stop recording. A background ProgressRunable
 * thread counts recording seconds in mCurrentProgress, which the click handlers, onPause and
 * mHandler also write. onDestroy cancels the countdown, messages the device, stops voice talk and
 * releases the receiver, pending handler messages and the counting thread.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZConstants;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.widget.AvatarImageView;
import zhy.petrel.hikvision.com.lib_common.widget.CircleBar;
import zhy.petrel.hikvision.com.lib_zhy.dataSource.RemoteZhyDataSource;
import zhy.petrel.hikvision.com.lib_zhy.dataSource.ZhyDataSource;
import zhy.petrel.hikvision.com.lib_zhy.widgets.RoundProgressBar;

import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;
import cybeza.isms.hikvision.com.zhyjtalklib.TalkVoiceCallBack;

/**
 * Also the single click listener for every button bound in initView; onClick dispatches on the
 * view id.
 */
public class ReceptCallActivitiy extends BaseActivity implements View.OnClickListener {
    /**
     * ui
     */
    private SurfaceView mSurfaceView;
    private ProgressBar mProgressBar;
    private ImageView mRecordImg;
    private ImageView mBtnOpendoor;
    private TextView mPlayTimeTxt;
    private ImageView mBtnRecordStart;

    private ImageView mBtnRecordStop;
    private TextView mTxtStartRecord;
    private RoundProgressBar mStartProgressBar;

    private AvatarImageView mRoundImageView;
    private CircleBar mCaptrueCircileBar;
    private TextView mOpenDoorTxt;
    private TextView mHistoryNumTxt;
    private ImageView mStartPlayImg;

    /**
     * data
     */
    private int mCallId;
    private int mChannelNo; //通道号
    /**
     * Set true only when the SDK reports play success and never cleared here; capture and record
     * start refuse to act until it is true.
     */
    private boolean mIsSuccessPlay;
    /**
     * Created at most once, on the first successful record start; later recordings reuse the same
     * running thread by resetting mCurrentProgress to 0.
     */
    private Thread mThread;
    /**
     * Built once in onCreate and started on each voice-talk success; when it runs out it hangs up
     * the call.
     */
    private CountDownTimer mCountDownTimer;
    private ZhyDataSource mZhyDataSource;

    private String mDeviceSerial;
    private String mDeviceName;

    /**
     * Set to 61 in onCreate; the counting thread advances mCurrentProgress from 0 up to this
     * value, and any code that writes 61 here parks the thread.
     */
    private int mTotalProgress;
    private int mCurrentProgress;


    /**
     * Counts voice-talk successes so the failure toast appears only while no talk session has yet
     * succeeded.
     */
    private int voicetalkcount = 0;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in registerBoradcastReceiver reaches here; it runs the
            // same hang-up sequence as the cancel button and the countdown end.
            if (intent.getAction().equals("huang_up_status")) {
                TALKSDK.getInstance().hangUp(mCallId, mDeviceSerial, new TalkVoiceCallBack() {
                    @Override
                    public void onSuccess() {
                        // The stopRealPlay result decides whether voice talk is also stopped; the
                        // activity finishes on every outcome, including hang-up failure.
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
    /**
     * Created without a Looper argument, so it binds to the thread constructing the activity, the
     * main thread; it receives SDK messages passed via anserCall and startRealPlay plus this
     * class's own codes 2, 5 and 6.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Video is up, so capture and recording become allowed and the voice channel is
                // opened.
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS:
                    mIsSuccessPlay = true;
                    mProgressBar.setVisibility(View.GONE);
                    TALKSDK.getInstance().startVoice();
                    mStartPlayImg.setVisibility(View.GONE);
                    break;
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL:
                    mProgressBar.setVisibility(View.GONE);
                    mStartPlayImg.setVisibility(View.VISIBLE);
                    // The SDK is expected to put an ErrorInfo in msg.obj for this message.
                    handlePlayFail(msg.obj);
                    break;
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_SUCCESS:
                    voicetalkcount++;
                    // The 60-second call limit starts only once voice talk succeeds, not when
                    // video first plays.
                    mCountDownTimer.start();
                    Toaster.showShort(ReceptCallActivitiy.this, getString(R.string.talk_voice_succssful));
                    break;
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_FAIL:
                    if (voicetalkcount == 0) {
                        Toaster.showShort(ReceptCallActivitiy.this, getString(R.string.talk_voice_failure));
                    }
                    break;
                // Posted by the unlock click 2000 ms after the press, matching the circle
                // animation length, to swap the progress back to the unlock button.
                case 5:
                    mCaptrueCircileBar.setVisibility(View.GONE);
                    mOpenDoorTxt.setVisibility(View.GONE);
                    mBtnOpendoor.setVisibility(View.VISIBLE);
                    break;
                // Posted by the counting thread when the limit is reached; the record controls are
                // reset only if stopRecord reports success.
                case 6:
                    boolean saccess = TALKSDK.getInstance().stopRecord();
                    if (saccess) {
                        mStartProgressBar.setProgress(0);
                        mBtnRecordStart.setVisibility(View.VISIBLE);
                        mStartProgressBar.setVisibility(View.GONE);
                        mBtnRecordStop.setVisibility(View.GONE);
                        mTxtStartRecord.setVisibility(View.INVISIBLE);
                        mRecordImg.setVisibility(View.GONE);
                    }
                    break;
                // Posted once per counted second; the label reads the shared field rather than
                // msg.arg1.
                case 2:
                    mTxtStartRecord.setText(mCurrentProgress + getString(R.string.seconds));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared application flag for the duration of this screen; onDestroy sets it back to
        // false.
        BaseAplication.getInstance().mIsCalling = true;
        setContentView(R.layout.activity_recept_call_activitiy);
        //注册监听挂断消息的广播
        registerBoradcastReceiver();
        // Missing extras give 0 for channel and call id and null for serial and name.
        mChannelNo = getIntent().getIntExtra("channelNo", 0);
        mDeviceSerial = getIntent().getStringExtra("deviceSerial");
        mDeviceName = getIntent().getStringExtra("deviceName");
        mCallId = getIntent().getIntExtra("callId", 0);

        // initView must run before startTalk, which uses mProgressBar and mSurfaceView.
        initView();
        startTalk();
        // 61 pairs with the thread logic: values 1 to 60 are shown as seconds, and the step from
        // 60 to 61 stops the recording.
        mTotalProgress = 61;
        mCurrentProgress = 0;
        // Always null here on a fresh instance, so the timer is built exactly once per activity.
        if (mCountDownTimer == null) {
            int PREVIEW_TIME = 60 * 1000;
            mCountDownTimer = new CountDownTimer(PREVIEW_TIME, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Seconds are integer-divided from milliseconds, for example 45000 ms left
                    // shows 00:45; the first tick, near 60000 ms, shows 00:60.
                    mPlayTimeTxt.setText(String.format("00:%02d", millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // Time is up: hang up and close the screen through the same sequence as the
                    // cancel button.
                    TALKSDK.getInstance().hangUp(mCallId, mDeviceSerial, new TalkVoiceCallBack() {
                        @Override
                        public void onSuccess() {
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
                    // Cleared immediately after the hang-up request, before its callback arrives.
                    mPlayTimeTxt.setText("");
                }
            };
        }
        mZhyDataSource = new RemoteZhyDataSource();
    }

    /**
     * A null obj shows no toast; a non-null obj is cast to ErrorInfo and its code is appended to
     * the message.
     */
    private void handlePlayFail(Object obj) {
        if (obj != null) {
            ErrorInfo errorInfo = (ErrorInfo) obj;
            int errorCode = errorInfo.errorCode;

            Toaster.showShort(this, getString(R.string.start_play_error) + errorCode);
        }
    }

    /**
     * Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as the
     * activity.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("huang_up_status");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private void initView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.window_surfaceview);
        RelativeLayout surfaceWindowBgLayout = (RelativeLayout) findViewById(R.id.surface_window_bg);
        surfaceWindowBgLayout.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) findViewById(R.id.window_progressbar);
        mRecordImg = (ImageView) findViewById(R.id.img_record);
        ImageView captureImage = (ImageView) findViewById(R.id.btn_capture);
        mBtnOpendoor = (ImageView) findViewById(R.id.btn_opendoor);
        mBtnRecordStart = (ImageView) findViewById(R.id.btn_record_start);
        mBtnRecordStop = (ImageView) findViewById(R.id.btn_record_stop);
        mStartProgressBar = (RoundProgressBar) findViewById(R.id.start_progressBar);
        // Max of 60 matches the 60 visible steps the counting thread produces before stopping at
        // 61.
        mStartProgressBar.setMax(60);
        mTxtStartRecord = (TextView) findViewById(R.id.txt_start_record);
        mRoundImageView = (AvatarImageView) findViewById(R.id.captrue_img);
        // Shows the most recent capture or recording path stored in Config; capture and record
        // start both overwrite that path.
        ImageLoader.getInstance().displayImage("file:///" + Config.getIns().getCapturepicPath(), mRoundImageView);
        ImageView cancelImage = (ImageView) findViewById(R.id.btn_cancel);
        TextView activity_head_title = (TextView) findViewById(R.id.activity_head_title);
        activity_head_title.setText(mDeviceName + getString(R.string.ble_door_name_menkouji));
        mCaptrueCircileBar = (CircleBar) findViewById(R.id.captrue_circileBar);
        mOpenDoorTxt = (TextView) findViewById(R.id.open_door_txt);
        mHistoryNumTxt = (TextView) findViewById(R.id.history_num_txt);
        mPlayTimeTxt = (TextView) findViewById(R.id.play_time_txt);
        mStartPlayImg = (ImageView) findViewById(R.id.window_play_iv);
        // The unread badge is hidden at zero and otherwise shows the stored count.
        if (Config.getIns().getUnReadPicNums() == 0) {
            mHistoryNumTxt.setVisibility(View.GONE);
        } else {
            mHistoryNumTxt.setText(String.valueOf(Config.getIns().getUnReadPicNums()));
        }
        cancelImage.setOnClickListener(this);
        captureImage.setOnClickListener(this);
        mBtnOpendoor.setOnClickListener(this);
        mRoundImageView.setOnClickListener(this);
        mBtnRecordStart.setOnClickListener(this);
        mBtnRecordStop.setOnClickListener(this);
        mStartPlayImg.setOnClickListener(this);

    }

    private void startTalk() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Passing mHandler routes play and voice-talk results to handleMessage; the success
        // callback does nothing more.
        TALKSDK.getInstance().anserCall(mCallId, mDeviceSerial, mChannelNo, mSurfaceView, mHandler, new TalkVoiceCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int errorCode) {
                // On failure the countdown is stopped so it cannot hang up later; the screen stays
                // open and only the listed codes produce a toast.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                switch (errorCode) {
                    case -1:
                        Toaster.showShort(ReceptCallActivitiy.this, getString(R.string.network_is_error));
                        break;
                    case 1:
                        Toaster.showShort(ReceptCallActivitiy.this, getString(R.string.not_call_in));
                        break;
                    case 3:
                        Toaster.showShort(ReceptCallActivitiy.this, getString(R.string.other_is_anser));
                        break;
                    case 4:
                        Toaster.showShort(ReceptCallActivitiy.this, getString(R.string.get_call_record_failure));
                        break;
                    case 5:
                        Toaster.showShort(ReceptCallActivitiy.this, getString(R.string.send_call_record_failure));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground always stops any recording and resets the record controls;
        // writing 61 to mCurrentProgress parks the counting thread.
        TALKSDK.getInstance().stopRecord();
        mStartProgressBar.setProgress(0);
        mBtnRecordStart.setVisibility(View.VISIBLE);
        mRecordImg.setVisibility(View.GONE);
        mStartProgressBar.setVisibility(View.GONE);
        mBtnRecordStop.setVisibility(View.GONE);
        mTxtStartRecord.setVisibility(View.INVISIBLE);
        // The play button is shown so the user can restart the preview through window_play_iv on
        // return.
        mStartPlayImg.setVisibility(View.VISIBLE);
        mCurrentProgress = 61;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_cancel) {
            // Manual hang-up; finishes the activity whatever the SDK reports.
            TALKSDK.getInstance().hangUp(mCallId, mDeviceSerial, new TalkVoiceCallBack() {
                @Override
                public void onSuccess() {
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
        } else if (viewId == R.id.btn_capture) {
            if (mIsSuccessPlay) {
                // The SDK returns the saved image path; an empty result means the capture did not
                // happen.
                String fileName = TALKSDK.getInstance().captrue();
                if (!StringUtils.isEmpty(fileName)) {
                    Toaster.showShort(this, getString(R.string.capture_successful));
                    mHistoryNumTxt.setVisibility(View.VISIBLE);
                    int unReadPicNums = Config.getIns().getUnReadPicNums();
                    // The unread count lives in Config, so it survives this screen; record start
                    // increments the same counter.
                    Config.getIns().setUnReadPicNums(unReadPicNums + 1);
                    mHistoryNumTxt.setText(Config.getIns().getUnReadPicNums() + "");
                    Config.getIns().setCapturePicPath(fileName);
                    ImageLoader.getInstance().displayImage("file:///" + fileName, mRoundImageView);
                } else {
                    Toaster.showShort(this, getString(R.string.capture_failure));
                }
            } else {
                // Uses the application context for the toast while playback has not yet succeeded.
                Toaster.showShort(BaseAplication.getInstance().getApplicationContext(), getString(R.string.live_paly_error_not_operation));
            }
        } else if (viewId == R.id.btn_opendoor) {
            mBtnOpendoor.setVisibility(View.GONE);
            mCaptrueCircileBar.setVisibility(View.VISIBLE);
            mOpenDoorTxt.setVisibility(View.VISIBLE);
            // The circle animation and the delayed message 5 both use 2000 ms, so the unlock
            // button reappears when the animation ends.
            mCaptrueCircileBar.update(12, 2000);
            Message message = new Message();
            message.what = 5;
            mHandler.sendMessageDelayed(message, 2000);
            // The channel sent for unlocking is one higher than mChannelNo, for example channel 0
            // is sent as 1.
            mZhyDataSource.remoteUnlock(mDeviceSerial, (byte) 2, (mChannelNo + 1));
        } else if (viewId == R.id.btn_record_start) {
            if (mIsSuccessPlay) {
                String fileName = TALKSDK.getInstance().startRecord();
                // An empty path from startRecord leaves the UI untouched, so the record button
                // stays visible.
                if (!StringUtils.isStrEmpty(fileName)) {
                    mBtnRecordStart.setVisibility(View.GONE);
                    // Only one counting thread per activity; later recordings restart its count
                    // instead.
                    if (mThread == null) {
                        mThread = new Thread(new ProgressRunable());
                        mThread.start();
                    }
                    mStartProgressBar.setVisibility(View.VISIBLE);
                    mBtnRecordStop.setVisibility(View.VISIBLE);
                    mTxtStartRecord.setVisibility(View.VISIBLE);
                    mRecordImg.setVisibility(View.VISIBLE);
                    // Resetting to 0 makes the parked thread resume counting from the first
                    // second.
                    mCurrentProgress = 0;
                    mHistoryNumTxt.setVisibility(View.VISIBLE);
                    int unReadPicNums = Config.getIns().getUnReadPicNums();
                    Config.getIns().setUnReadPicNums(unReadPicNums + 1);
                    mHistoryNumTxt.setText(Config.getIns().getUnReadPicNums() + "");
                    // The recording file path replaces the capture path and is shown in the avatar
                    // view, like a still capture.
                    Config.getIns().setCapturePicPath(fileName);
                    ImageLoader.getInstance().displayImage("file:///" + fileName, mRoundImageView);
                }
            } else {
                Toaster.showShort(BaseAplication.getInstance().getApplicationContext(), getString(R.string.live_paly_error_not_operation));
            }
        } else if (viewId == R.id.btn_record_stop) {
            boolean success = TALKSDK.getInstance().stopRecord();
            if (success) {
                mStartProgressBar.setProgress(0);
                mBtnRecordStart.setVisibility(View.VISIBLE);
                mRecordImg.setVisibility(View.GONE);
                mStartProgressBar.setVisibility(View.GONE);
                mBtnRecordStop.setVisibility(View.GONE);
                mTxtStartRecord.setVisibility(View.INVISIBLE);
                // 61 equals mTotalProgress, so the thread stops advancing until the next record
                // start.
                mCurrentProgress = 61;
            }
        } else if (viewId == R.id.window_play_iv) {
            mProgressBar.setVisibility(View.VISIBLE);
            mStartPlayImg.setVisibility(View.GONE);
            // Restarts video after a failure or a pause; results return to mHandler as in
            // startTalk.
            TALKSDK.getInstance().startRealPlay(mCallId, mDeviceSerial, mChannelNo, mSurfaceView, mHandler);
        }
    }

    /**
     * 录像进度计时，每秒推进一次，到达上限时停止录像
     */
    class ProgressRunable implements Runnable {
        @Override
        public void run() {
            while (true) {
                // At mTotalProgress (61) nothing changes, and the loop just sleeps until
                // mCurrentProgress is reset to 0 or onDestroy interrupts it.
                if (mCurrentProgress < mTotalProgress) {
                    // Last step: moving from 60 to 61 asks mHandler to stop recording instead of
                    // updating the label.
                    if (mCurrentProgress == mTotalProgress - 1) {
                        mCurrentProgress++;
                        Message message = new Message();
                        message.what = 6;
                        mHandler.sendMessage(message);
                    } else {
                        mCurrentProgress++;
                        // Each normal step advances the ring by one and posts code 2 so the main
                        // thread updates the seconds label.
                        mStartProgressBar.setProgress(mCurrentProgress);
                        Message message = new Message();
                        message.what = 2;
                        message.arg1 = mCurrentProgress;
                        mHandler.sendMessage(message);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // onDestroy 中断线程，计时结束
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 通话已结束：计时不再挂断，以免停掉之后的预览
        mCountDownTimer.cancel();
        // Sends the device an answer-call message with value 5 for this serial before releasing
        // voice talk.
        TALKSDK.getInstance().sendAnserCallToDevice(mDeviceSerial, 5);
        TALKSDK.getInstance().stopVoiceTalk();
        BaseAplication.getInstance().mIsCalling = false;
        // 通话结束，恢复来电时解除的锁屏
        if (CallInActivity.sKeyguardLock != null) {
            CallInActivity.sKeyguardLock.reenableKeyguard();
        }
        unregisterReceiver(mBroadcastReceiver);
        // Drops pending messages such as the delayed code 5 and thread updates so none reach views
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mThread != null) {
            // Interrupting makes the thread's sleep throw, which ends its loop.
            mThread.interrupt();
        }
    }
}
