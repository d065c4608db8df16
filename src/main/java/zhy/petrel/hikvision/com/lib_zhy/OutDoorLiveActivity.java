/*
 * Shows a live video and audio session from a door or camera device, with controls to unlock, take
 * snapshots and record clips of up to sixty seconds. onCreate reads the intent extras before
 * building the views. onResume starts playback on a background executor, and the SDK reports
 * success or failure to mHandler. On success the handler sets mIsSuccessPlay, which the capture
 * and record buttons require. Recording is timed by one long-lived ProgressRunable thread that
 * advances mCurrentProgress and posts messages back to the handler. The unread-picture badge and
 * the last capture thumbnail are kept in Config, so they persist beyond this screen.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.AudioPlayUtil;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.widget.AvatarImageView;
import zhy.petrel.hikvision.com.lib_common.widget.CircleBar;
import zhy.petrel.hikvision.com.lib_zhy.dataSource.RemoteZhyDataSource;
import zhy.petrel.hikvision.com.lib_zhy.dataSource.ZhyDataSource;
import zhy.petrel.hikvision.com.lib_zhy.widgets.RoundProgressBar;

import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;
import zhy.petrel.hikvision.com.lib_image.capture.CaptureBusiness;
import cybeza.isms.hikvision.com.zhyjtalklib.utils.LocalFileUtil;

public class OutDoorLiveActivity extends BaseActivity implements View.OnClickListener {
    private AudioPlayUtil mAudioPlayUtil;
    private ImageView mBtnOpendoor;
    private ImageView mBtnRecordStart;
    private ImageView mBtnRecordStop;
    /**
     * Passed unchanged to startRealPlay; defaults to 0 when the intent lacks the extra.
     */
    private int mCallId;
    private CircleBar mCaptrueCircileBar;
    /**
     * Seconds recorded so far; the timer thread increments it, and both the stop paths and onPause
     * set it to mTotalProgress so the thread idles.
     */
    private int mCurrentProgress;
    private String mDeviceName;
    private int mDeviceNo;
    private String mDeviceSerial;
    private TextView mHistoryNumTxt;
    /**
     * When true, the device has no door to open, so initView hides the whole unlock layout.
     */
    private boolean mIsCamera;
    /**
     * Only when true does captrue save a frame on pause.
     */
    private boolean mIsDetailJoin;
    /**
     * Set true only by the play-success message and cleared in onPause; capture and record clicks
     * are refused while it is false.
     */
    private boolean mIsSuccessPlay;
    private TextView mOpenDoorTxt;
    private ProgressBar mProgressBar;
    private ImageView mRecordImg;
    private AvatarImageView mRoundImageView;
    private ImageView mStartPlayImg;
    private RoundProgressBar mStartProgressBar;
    private SurfaceView mSurfaceView;
    private RelativeLayout mSurfaceWindowBg;
    /**
     * Set to 61 in onCreate, one more than the progress bar's max of 60, so the timer can spend
     * one extra tick posting the stop message.
     */
    private int mTotalProgress;
    private TextView mTxtStartRecord;
    private ZhyDataSource mZhyDatSource;
    private Thread thread;
    /**
     * Runs on the main thread and handles the activity's own codes: 2 refreshes the seconds label,
     * 5 restores the unlock button after its animation, and 6 stops a recording that hit the
     * limit. It also handles the real-play success and failure messages that the SDK posts through
     * the handler given to startRealPlay.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 2) {
                OutDoorLiveActivity.this.mTxtStartRecord.setText(OutDoorLiveActivity.this.mCurrentProgress + OutDoorLiveActivity.this.getString(R.string.seconds));
                return;
            } else if (what == 5) {
                OutDoorLiveActivity.this.mCaptrueCircileBar.setVisibility(View.GONE);
                OutDoorLiveActivity.this.mOpenDoorTxt.setVisibility(View.GONE);
                OutDoorLiveActivity.this.mBtnOpendoor.setVisibility(View.VISIBLE);
                return;
            } else if (what == 6) {
                // The controls are reset only if the SDK confirms the stop; otherwise the
                // recording UI stays as it is.
                if (TALKSDK.getInstance().stopRecord()) {
                    OutDoorLiveActivity.this.mStartProgressBar.setProgress(0);
                    OutDoorLiveActivity.this.mBtnRecordStart.setVisibility(View.VISIBLE);
                    OutDoorLiveActivity.this.mStartProgressBar.setVisibility(View.GONE);
                    OutDoorLiveActivity.this.mBtnRecordStop.setVisibility(View.GONE);
                    OutDoorLiveActivity.this.mTxtStartRecord.setVisibility(View.INVISIBLE);
                    OutDoorLiveActivity.this.mRecordImg.setVisibility(View.GONE);
                    Toaster.showShort(OutDoorLiveActivity.this, OutDoorLiveActivity.this.getString(R.string.record_time_over_sixty));
                    return;
                }
                return;
            } else if (what != EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL) {
                if (what != EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS) {
                    return;
                }
                OutDoorLiveActivity.this.mIsSuccessPlay = true;
                OutDoorLiveActivity.this.mProgressBar.setVisibility(View.GONE);
                OutDoorLiveActivity.this.mSurfaceWindowBg.setVisibility(View.GONE);
                // Voice starts only once video has actually begun; this is also the only place
                // mIsSuccessPlay becomes true.
                TALKSDK.getInstance().startVoice();
                OutDoorLiveActivity.this.mStartPlayImg.setVisibility(View.GONE);
                return;
            } else {
                OutDoorLiveActivity.this.mProgressBar.setVisibility(View.GONE);
                OutDoorLiveActivity.this.mSurfaceWindowBg.setVisibility(View.GONE);
                OutDoorLiveActivity.this.mStartPlayImg.setVisibility(View.VISIBLE);
                // Shows the SDK error code in a toast if the message carries an ErrorInfo; a null
                // payload leaves just the play button visible.
                OutDoorLiveActivity.this.handlePlayFail(msg.obj);
                return;
            }
        }
    };

    // Counts recording seconds and asks the handler to stop recording at the limit.
    class ProgressRunable implements Runnable {
        ProgressRunable() {
        }

        @Override
        public void run() {
            // The thread is created only once and runs until onDestroy interrupts it. It idles
            // while mCurrentProgress is at least mTotalProgress; stopping a recording sets it
            // there, and starting one resets it to 0.
            while (true) {
                if (OutDoorLiveActivity.this.mCurrentProgress < OutDoorLiveActivity.this.mTotalProgress) {
                    // Worked trace: starting a recording sets the counter to 0, and each tick
                    // raises it by one and moves the bar, so it reaches 60, the bar's max. The
                    // next tick finds 60 == 61 - 1, posts message 6 to stop the recording and
                    // bumps the counter to 61, which makes the loop idle.
                    if (OutDoorLiveActivity.this.mCurrentProgress == OutDoorLiveActivity.this.mTotalProgress - 1) {
                        Message message = new Message();
                        message.what = 6;
                        OutDoorLiveActivity.this.mHandler.sendMessage(message);
                        OutDoorLiveActivity.this.mCurrentProgress++;
                    } else {
                        OutDoorLiveActivity.this.mCurrentProgress++;
                        OutDoorLiveActivity.this.mStartProgressBar.setProgress(OutDoorLiveActivity.this.mCurrentProgress);
                        Message message = new Message();
                        message.what = 2;
                        OutDoorLiveActivity.this.mHandler.sendMessage(message);
                    }
                }
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    // onDestroy 中断线程，计时结束
                    return;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mAudioPlayUtil = AudioPlayUtil.getInstance(BaseAplication.getIns());
        setContentView(R.layout.activity_out_door_live);
        // The extras must be read before initView, which uses mIsCamera to decide whether to show
        // the unlock controls.
        if (getIntent() != null) {
            this.mDeviceName = getIntent().getStringExtra("deviceName");
            this.mDeviceNo = getIntent().getIntExtra("deviceNo", 0);
            this.mDeviceSerial = getIntent().getStringExtra("deviceSerial");
            this.mCallId = getIntent().getIntExtra("callId", 0);
            this.mIsCamera = getIntent().getBooleanExtra("isCamera", false);
            this.mIsDetailJoin = getIntent().getBooleanExtra("indoorDeailJoin", false);
        }
        initView();
        this.mZhyDatSource = new RemoteZhyDataSource();
        // One second more than the 60-step bar; see the worked trace in ProgressRunable.
        this.mTotalProgress = 61;
        this.mCurrentProgress = 0;
    }

    /**
     * The cast assumes the fail message's obj is an ErrorInfo whenever it is non-null.
     */
    private void handlePlayFail(Object obj) {
        if (obj == null) {
            return;
        }
        ErrorInfo errorInfo = (ErrorInfo) obj;
        int errorCode = errorInfo.errorCode;
        Toaster.showShort(this, getString(R.string.start_play_error) + errorCode);
    }

    private void initView() {
        this.mSurfaceView = (SurfaceView) findViewById(R.id.window_surfaceview);
        this.mSurfaceWindowBg = (RelativeLayout) findViewById(R.id.surface_window_bg);
        this.mProgressBar = (ProgressBar) findViewById(R.id.window_progressbar);
        this.mRecordImg = (ImageView) findViewById(R.id.img_record);
        ImageView btn_capture = (ImageView) findViewById(R.id.btn_capture);
        RelativeLayout opendoorLayout = (RelativeLayout) findViewById(R.id.opendoor_layout);
        this.mBtnOpendoor = (ImageView) findViewById(R.id.btn_opendoor);
        if (this.mIsCamera) {
            opendoorLayout.setVisibility(View.GONE);
        } else {
            opendoorLayout.setVisibility(View.VISIBLE);
        }
        this.mBtnRecordStart = (ImageView) findViewById(R.id.btn_record_start);
        this.mBtnRecordStop = (ImageView) findViewById(R.id.btn_record_stop);
        this.mStartProgressBar = (RoundProgressBar) findViewById(R.id.start_progressBar);
        // The bar counts one step per recorded second.
        this.mStartProgressBar.setMax(60);
        this.mTxtStartRecord = (TextView) findViewById(R.id.txt_start_record);
        this.mRoundImageView = (AvatarImageView) findViewById(R.id.captrue_img);
        ImageView activity_head_back = (ImageView) findViewById(R.id.activity_head_back);
        TextView textView = (TextView) findViewById(R.id.activity_head_title);
        this.mStartPlayImg = (ImageView) findViewById(R.id.window_play_iv);
        this.mStartPlayImg.setOnClickListener(this);
        this.mHistoryNumTxt = (TextView) findViewById(R.id.history_num_txt);
        // A zero unread count hides the badge; any other count is shown as its number.
        if (Config.getIns().getUnReadPicNums() == 0) {
            this.mHistoryNumTxt.setVisibility(View.GONE);
        } else {
            this.mHistoryNumTxt.setText(String.valueOf(Config.getIns().getUnReadPicNums()));
        }
        this.mCaptrueCircileBar = (CircleBar) findViewById(R.id.captrue_circileBar);
        this.mOpenDoorTxt = (TextView) findViewById(R.id.open_door_txt);
        textView.setText(this.mDeviceName);
        activity_head_back.setOnClickListener(this);
        btn_capture.setOnClickListener(this);
        this.mBtnOpendoor.setOnClickListener(this);
        this.mBtnRecordStart.setOnClickListener(this);
        this.mBtnRecordStop.setOnClickListener(this);
        this.mRoundImageView.setOnClickListener(this);
        // If no capture path has been stored yet, the thumbnail view keeps its layout default.
        if (StringUtils.isStrEmpty(Config.getIns().getCapturepicPath())) {
            return;
        }
        ImageLoader.getInstance().displayImage("file:///" + Config.getIns().getCapturepicPath(), this.mRoundImageView);
    }

    /**
     * Saves the current frame as a thumbnail only for sessions opened with the indoorDeailJoin
     * flag and while the SDK still has a player. The file name is the device serial followed by
     * the channel number. A broadcast is sent only when the picture is written, so listeners
     * refresh only on success; otherwise the method returns false.
     */
    public boolean captrue() {
        EZPlayer ezPlayer;
        if (this.mIsDetailJoin && (ezPlayer = TALKSDK.getInstance().getEZplayer()) != null) {
            Bitmap bmp = ezPlayer.capturePicture();
            String deviceCapturePath = this.mDeviceSerial + this.mDeviceNo;
            String thumbanlsPath = LocalFileUtil.getThumbnailsFileFullPath(deviceCapturePath, true);
            boolean suc = CaptureBusiness.getInstance().createPicture(bmp, thumbanlsPath);
            if (suc) {
                sendBroadcast(new Intent("action_refresh_indoor"));
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Opening the stream blocks, so it runs on the app's limited executor while the spinner shows.
     * A true result only means the call went through; the visible outcome arrives later as a
     * success or fail message on mHandler.
     */
    private void startPlay() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                OutDoorLiveActivity.this.mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return TALKSDK.getInstance().startRealPlay(OutDoorLiveActivity.this.mCallId, OutDoorLiveActivity.this.mDeviceSerial, OutDoorLiveActivity.this.mDeviceNo, OutDoorLiveActivity.this.mSurfaceView, OutDoorLiveActivity.this.mHandler);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // On an immediate failure no handler message is expected, so this restores the
                // play button for a manual retry.
                if (!aBoolean) {
                    OutDoorLiveActivity.this.mProgressBar.setVisibility(View.GONE);
                    OutDoorLiveActivity.this.mSurfaceWindowBg.setVisibility(View.GONE);
                    OutDoorLiveActivity.this.mStartPlayImg.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(BaseAplication.LIMITED_TASK_EXECUTOR, new Void[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "videoIntercom");
        // Playback restarts on every resume because onPause always stops it.
        startPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Runs before stopRealPlay so the frame is taken while the player still holds the live
        // stream.
        captrue();
        // Blocks capture and record until the next play-success message arrives after resume.
        this.mIsSuccessPlay = false;
        TALKSDK.getInstance().stopRealPlay();
        if (TALKSDK.getInstance().stopRecord()) {
            this.mStartProgressBar.setProgress(0);
            this.mBtnRecordStart.setVisibility(View.VISIBLE);
            this.mStartProgressBar.setVisibility(View.GONE);
            this.mBtnRecordStop.setVisibility(View.GONE);
            this.mTxtStartRecord.setVisibility(View.INVISIBLE);
            this.mRecordImg.setVisibility(View.GONE);
            // Parks the timer thread so it does not keep counting while paused.
            this.mCurrentProgress = this.mTotalProgress;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, such as a delayed unlock reset, so none arrive after the views
        // are gone.
        this.mHandler.removeCallbacksAndMessages(null);
        if (this.thread != null) {
            // Interrupting breaks the thread out of its sleep and ends its loop.
            this.thread.interrupt();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_head_back) {
            finish();
        } else if (id == R.id.btn_opendoor) {
            // Swaps the button for a progress animation; message 5 is posted with the same 2000 ms
            // delay to swap them back. The unlock request is sent right away and does not wait for
            // the animation.
            this.mBtnOpendoor.setVisibility(View.GONE);
            this.mCaptrueCircileBar.setVisibility(View.VISIBLE);
            this.mOpenDoorTxt.setVisibility(View.VISIBLE);
            this.mCaptrueCircileBar.update(12, 2000);
            Message message = new Message();
            message.what = 5;
            this.mHandler.sendMessageDelayed(message, 2000L);
            this.mZhyDatSource.remoteUnlock(this.mDeviceSerial, (byte) 1, this.mDeviceNo);
        } else if (id == R.id.btn_capture) {
            if (this.mIsSuccessPlay) {
                this.mAudioPlayUtil.playAudioFile(AudioPlayUtil.PLAY_CAPTURE);
                // An empty name from the SDK means the snapshot failed, so the unread count and
                // thumbnail are left unchanged.
                String fileName = TALKSDK.getInstance().captrue();
                if (!StringUtils.isEmpty(fileName)) {
                    Toaster.showShort(this, getString(R.string.capture_successful));
                    this.mHistoryNumTxt.setVisibility(View.VISIBLE);
                    int unReadPicNums = Config.getIns().getUnReadPicNums();
                    // Each successful snapshot adds one to the persistent unread count shown on
                    // the badge.
                    Config.getIns().setUnReadPicNums(unReadPicNums + 1);
                    this.mHistoryNumTxt.setText(String.valueOf(Config.getIns().getUnReadPicNums()));
                    Config.getIns().setCapturePicPath(fileName);
                    ImageLoader.getInstance().displayImage("file:///" + fileName, this.mRoundImageView);
                } else {
                    Toaster.showShort(this, getString(R.string.capture_failure));
                }
            } else {
                Toaster.showShort(BaseAplication.getInstance().getApplicationContext(), getString(R.string.live_paly_error_not_operation));
            }
        } else if (id == R.id.btn_record_start) {
            if (this.mIsSuccessPlay) {
                // An empty name means recording did not start, so the UI is left unchanged with no
                // message.
                String fileName = TALKSDK.getInstance().startRecord();
                if (!StringUtils.isStrEmpty(fileName)) {
                    this.mBtnRecordStart.setVisibility(View.GONE);
                    // Only one timer thread exists for the activity's life; later recordings reuse
                    // it by resetting the counter below.
                    if (this.thread == null) {
                        this.thread = new Thread(new ProgressRunable());
                        this.thread.start();
                    }
                    this.mStartProgressBar.setVisibility(View.VISIBLE);
                    this.mBtnRecordStop.setVisibility(View.VISIBLE);
                    this.mRecordImg.setVisibility(View.VISIBLE);
                    // Resetting to 0 wakes the parked timer, which then counts this recording from
                    // the start.
                    this.mCurrentProgress = 0;
                    this.mTxtStartRecord.setText(this.mCurrentProgress + "");
                    this.mTxtStartRecord.setVisibility(View.VISIBLE);
                    this.mHistoryNumTxt.setVisibility(View.VISIBLE);
                    int unReadPicNums = Config.getIns().getUnReadPicNums();
                    Config.getIns().setUnReadPicNums(unReadPicNums + 1);
                    this.mHistoryNumTxt.setText(String.valueOf(Config.getIns().getUnReadPicNums()));
                    // The recording's file name is stored and shown as the latest thumbnail, just
                    // as a snapshot's would be.
                    Config.getIns().setCapturePicPath(fileName);
                    ImageLoader.getInstance().displayImage("file:///" + fileName, this.mRoundImageView);
                }
            } else {
                Toaster.showShort(BaseAplication.getInstance().getApplicationContext(), getString(R.string.live_paly_error_not_operation));
            }
        } else if (id == R.id.btn_record_stop) {
            if (TALKSDK.getInstance().stopRecord()) {
                this.mStartProgressBar.setProgress(0);
                this.mBtnRecordStart.setVisibility(View.VISIBLE);
                this.mStartProgressBar.setVisibility(View.GONE);
                this.mBtnRecordStop.setVisibility(View.GONE);
                this.mTxtStartRecord.setVisibility(View.INVISIBLE);
                this.mRecordImg.setVisibility(View.GONE);
                // Parks the timer so it stops counting and never sends the limit message for this
                // recording.
                this.mCurrentProgress = this.mTotalProgress;
            }
        } else if (id == R.id.captrue_img) {
            // Opening the picture list counts as viewing everything, so the unread badge is
            // cleared.
            ARouter.getInstance().build("/image/picture").navigation();
            Config.getIns().setUnReadPicNums(0);
            this.mHistoryNumTxt.setText("0");
            this.mHistoryNumTxt.setVisibility(View.GONE);
        } else if (id == R.id.window_play_iv) {
            // Manual retry after a failure; it uses the same path as onResume.
            this.mProgressBar.setVisibility(View.VISIBLE);
            this.mStartPlayImg.setVisibility(View.GONE);
            startPlay();
        }
    }
}
