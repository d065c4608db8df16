/*
 * Plays a local recorded file into a SurfaceView through FilePlayBusiness, with a toolbar for
 * pause/resume, capture and sound, and a seekbar with played and total time labels. onCreate reads
 * the index, count and path extras, binds the views and listeners, and registers a phone-state
 * receiver. onResume starts playback after a short delay, or resumes playback that onPause
 * interrupted. While playing, LocalPlayTask ticks on a background thread and hands each tick to
 * updatePlayProgress on the UI thread, which refreshes the time and seekbar and hides the controls
 * after a period without touches. playbackStatusChanged maps the business status onto the button
 * states, and the activity finishes when playback ends, on back, or when starting fails.
 */
package zhy.petrel.hikvision.com.lib_image.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;

import zhy.petrel.hikvision.com.lib_common.utils.Constants;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_image.BaseActivity;
import zhy.petrel.hikvision.com.lib_image.R;
import zhy.petrel.hikvision.com.lib_image.bussiness.FilePlayBusiness;

public class LocalPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,Animation.AnimationListener {
	/**
	 * Extras keys read in onCreate: the index and count form the "index/count" title, and the path
	 * is handed to FilePlayBusiness.startPlay.
	 */
	public static final String CURRENT_INDEX_KEY = "current_index";//当前第几张
	public static final String ALL_COUNT_KEY = "all_count"; //所有的张数
	public static final String FILE_PATH_KEY = "file_path";//文件路径
	/**
	 * Length of the alpha fade on the flash view after a capture, in milliseconds.
	 */
	private static final int ANIMATION_DURATION=300; //闪动持续时间
	/**
	 * Sleep between LocalPlayTask ticks, so progress refreshes about five times a second.
	 */
	private static final int TASK_LOOP_INTERVAL=200;
	/**
	 * updatePlayProgress hides the controls once this many milliseconds have passed since
	 * mStartTimeInMillis.
	 */
	private static final int HIDE_TIMEOUT_IN_MS=10000; //隐藏页面的超时时间
	/**
	 * In portrait the play window height is the screen width times 0.75, e.g. 1080 px wide gives
	 * 810 px.
	 */
	private static final float SURFACEVIEW_RATIO=0.75f; //竖屏时播放窗口高宽比
	
	private int mCurrentIndex;//当前第几张
	private int mAllCount; 	  //所有的张数
	private String mFilePath; //文件路径
	private TextView mPlayedTimeTextView,mTotalTimeTextView;
	private SeekBar mProgressBar;	//进度条
	private LinearLayout mProgressBarLayout, mToolbarLayout;
	private LinearLayout mToolbarBlankLayoutLeft, mToolbarBlankLayoutRight;
	private RelativeLayout mRootLayout, mNavigationBarLayout, mPlayWindowLayout;
	private SurfaceView mSurfaceView;
	private ImageView mFlashView;
	private Button mStartPlayButton; //开始播放
	private ImageView mPauseButton, mCaptureButton, mSoundButton;
	private LocalPlayTask mPlayTask;
	private boolean mIsViewsHidden=false;
	/**
	 * Height of the title bar as laid out in XML, captured in findViews before layoutViews halves
	 * it in landscape, so portrait can restore it.
	 */
	private int mTitlePortraitHeight;
	/**
	 * True while the user drags the seekbar, so updatePlayProgress stops moving the thumb under
	 * the finger.
	 */
	private boolean mSeekbarStartTouch=false;
	/**
	 * Reset on every dispatched touch, which makes the hide timeout count from the last touch.
	 */
	private long mStartTimeInMillis; //当前计时开始时间
	
	private final FilePlayBusiness mPlayBusiness=new FilePlayBusiness();
	/**
	 * Set only when onPause interrupted active playback, so onResume resumes that playback and
	 * leaves a pause made by the user alone.
	 */
	private boolean mPausedInBackground=false;
	/**
	 * Set around the synchronous capture call so a second click cannot start another capture
	 * meanwhile.
	 */
	private boolean mIsCapturing=false;
	private final Animation mFlashAnimation = new AlphaAnimation(1.0f, 0.0f);
	/**
	 * One player reused for every shutter sound; takePictureSound resets it before each use.
	 */
	private final MediaPlayer mMediaPlayer=new MediaPlayer();
	
	private Handler mHandler;
	/**
	 * Duration from getFileTime, used as the seekbar maximum and as the divisor in
	 * onStopTrackingTouch; it starts at 1 so that ratio stays finite before startPlay sets it.
	 */
	private int mProgressBarMaxValue=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localplay_activity);
		initHeadView();
		Bundle bundle = getIntent().getExtras();

		// Without extras the index and count stay 0, giving the title "0/0", and the path stays
		// null.
		if (bundle != null) {
			mCurrentIndex = bundle.getInt(CURRENT_INDEX_KEY);
			mAllCount = bundle.getInt(ALL_COUNT_KEY);
			mFilePath = bundle.getString(FILE_PATH_KEY);
		}
		
		mFlashAnimation.setDuration(ANIMATION_DURATION);
		mHandler=new Handler();

		findViews();
		setListeners();
		// Starts the hide-controls timer at creation.
		resetStartTime();
		IntentFilter phone_filter = new IntentFilter(Constants.BroadcastAction.phone_state);
		// Unregistered in onDestroy.
		registerReceiver(mPhoneBroadcastReceiver, phone_filter);
	}
	@Override
	protected void initHeadView() {
		super.initHeadView();
		setTitle(R.string.tx_img_manage);
	}
	@Override
	public void onStart() {
		super.onStart();
		
		// 设置LayoutParams
		layoutViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//开始播放
		if (mPlayBusiness.getPlayStatus() == FilePlayBusiness.STAT_STOP) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!startPlay()) {
						backImageViewActivity();
					}
				}
			}, 20);
		} else {
			//在后台时已经暂停播放
			if (mPausedInBackground) {
				resumePlay();
				mPausedInBackground = false;
			}
		}
	}
	@Override
    protected void onPause() {
		// Only active playback is paused and flagged; an already paused or stopped state is left
		// untouched.
		if (FilePlayBusiness.STAT_PLAYING == mPlayBusiness.getPlayStatus()) {
			pausePlay();
			mPausedInBackground = true;
		}
	    super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onClickBack() {
		onBackButtonClick();
	}

	@Override
	protected void onDestroy() {
		// Stops playback and cancels the progress task before the activity is torn down.
		if (mPlayBusiness.getPlayStatus() != FilePlayBusiness.STAT_STOP) {
			stopPlay();
            mPausedInBackground = false;
		}
		unregisterReceiver(mPhoneBroadcastReceiver);
        super.onDestroy();
	}
	private final BroadcastReceiver mPhoneBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to the phone-state action; the sound button is cleared only if
			// closeSound reports success.
			if (intent.getAction() != null && intent.getAction().length() > 0 && intent.getAction().equals(Constants.BroadcastAction.phone_state)) {
				if (mPlayBusiness != null && mPlayBusiness.closeSound() && mSoundButton != null) {
					mSoundButton.setSelected(false);
				}
			}
		}
	};
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Switches the fullscreen flags and re-anchors the progress bar, then layoutViews
		// reapplies the full orientation layout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
			// 使进度条衔接标题栏
			RelativeLayout.LayoutParams progressBarLayoutParams = (RelativeLayout.LayoutParams) mProgressBarLayout.getLayoutParams();
			progressBarLayoutParams.addRule(RelativeLayout.BELOW, R.id.localplay_navigationbar_layout);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// 使进度条衔接播放窗口
			RelativeLayout.LayoutParams progressBarLayoutParams = (RelativeLayout.LayoutParams) mProgressBarLayout.getLayoutParams();
			progressBarLayoutParams.addRule(RelativeLayout.BELOW, R.id.localplay_playwindow_layout);
		}
		layoutViews();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch anywhere restarts the hide timeout; the event is still passed on normally.
		resetStartTime(); //重新设置计时开始时间
		
		return super.dispatchTouchEvent(ev);
	}
	private void resetStartTime() {
		mStartTimeInMillis = Calendar.getInstance().getTimeInMillis();
	}

	private void findViews() {
		mPlayedTimeTextView=(TextView)findViewById(R.id.localplay_played_time_textview);
		mTotalTimeTextView=(TextView)findViewById(R.id.localplay_total_time_textview);
		mProgressBar=(SeekBar)findViewById(R.id.localplay_progress_seekbar);
		mRootLayout=(RelativeLayout)findViewById(R.id.localplay_root_layout);
		mSurfaceView=(SurfaceView)findViewById(R.id.localplay_surfaceview);
		mFlashView=(ImageView)findViewById(R.id.localplay_flash_imageview);
		mStartPlayButton=(Button)findViewById(R.id.localplay_startplaybtn);
		mPauseButton=(ImageView)findViewById(R.id.localplay_play_pause_btn);
		mCaptureButton=(ImageView)findViewById(R.id.localplay_capture_btn);
		mSoundButton=(ImageView)findViewById(R.id.localplay_sound_btn);
		mNavigationBarLayout=(RelativeLayout)findViewById(R.id.localplay_navigationbar_layout);
		mProgressBarLayout=(LinearLayout)findViewById(R.id.localplay_progress_layout);
		mToolbarLayout=(LinearLayout)findViewById(R.id.localplay_toolbar_layout);
		mPlayWindowLayout=(RelativeLayout)findViewById(R.id.localplay_playwindow_layout);
		mToolbarBlankLayoutLeft=(LinearLayout)findViewById(R.id.localplay_toolbar_blank_layout_left);
		mToolbarBlankLayoutRight=(LinearLayout)findViewById(R.id.localplay_toolbar_blank_layout_right);
		//设置标题
		String title=String.format("%d/%d", mCurrentIndex,mAllCount);
		setTitleText(title);
		//保存竖屏时标题高度
		RelativeLayout.LayoutParams titlebarLayoutParam=(RelativeLayout.LayoutParams)mNavigationBarLayout.getLayoutParams();
		// Must be read before layoutViews changes the height, or the portrait height would be
		// lost.
		mTitlePortraitHeight=titlebarLayoutParam.height;
	}
	private void setListeners() {
		mStartPlayButton.setOnClickListener(this);
		mStartPlayButton.setOnClickListener(this);
		mPauseButton.setOnClickListener(this);
		mCaptureButton.setOnClickListener(this);
		mSoundButton.setOnClickListener(this);
		mRootLayout.setOnClickListener(this);
		mProgressBar.setOnSeekBarChangeListener(this);
		mFlashAnimation.setAnimationListener(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mFilter.addAction(Intent.ACTION_SCREEN_ON);
		
		// Reaching the end of the file closes the activity.
		mPlayBusiness.SetFilePlayEndListener(new FilePlayBusiness.onFilePlayEndListener() {
			@Override
			public void onFilePlayEnd() {
				playbackFinished();
				}
		});
	}
	private void layoutViews() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
			// 设置NavigationBar高度
			RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mNavigationBarLayout.getLayoutParams();
			// Landscape uses half the portrait title height, e.g. 96 becomes 48.
			titleLayoutParams.height = mTitlePortraitHeight / 2;
			//横屏设置不显示返回标签
			getLeftBtn().setVisibility(View.GONE);
			
			// 使进度条衔接标题栏
			RelativeLayout.LayoutParams progressBarLayoutParams = (RelativeLayout.LayoutParams) mProgressBarLayout.getLayoutParams();
			progressBarLayoutParams.addRule(RelativeLayout.BELOW, R.id.localplay_navigationbar_layout);

			// 设置播放界面高度
			
			// 全屏(横屏)
			RelativeLayout.LayoutParams playWindowLayoutParams = (RelativeLayout.LayoutParams) mPlayWindowLayout.getLayoutParams();
			// In landscape the play window fills the whole screen.
			playWindowLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT; // 模拟屏幕宽度
			playWindowLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT; // 模拟屏幕高度
			mPlayWindowLayout.setLayoutParams(playWindowLayoutParams);

			//隐藏footer左右的空白Layout
			mToolbarBlankLayoutLeft.setVisibility(View.INVISIBLE);
			mToolbarBlankLayoutRight.setVisibility(View.INVISIBLE);
			
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// 设置NavigationBar高度
			RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mNavigationBarLayout.getLayoutParams();
			titleLayoutParams.height = mTitlePortraitHeight;
			//设置显示返回标签，横屏不显示
			getLeftBtn().setVisibility(View.VISIBLE);

			// 设置播放界面高度
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int playWindowHeight;
			RelativeLayout.LayoutParams playWindowLayoutParams=(RelativeLayout.LayoutParams)mPlayWindowLayout.getLayoutParams();
			playWindowLayoutParams.width=RelativeLayout.LayoutParams.MATCH_PARENT;
			// e.g. 720 px wide gives a 540 px high play window.
			playWindowHeight=(int)(dm.widthPixels*SURFACEVIEW_RATIO);
			playWindowLayoutParams.height=playWindowHeight;
			mPlayWindowLayout.setLayoutParams(playWindowLayoutParams);
			
			// 使进度条衔接播放窗口
			RelativeLayout.LayoutParams progressBarLayoutParams = (RelativeLayout.LayoutParams) mProgressBarLayout.getLayoutParams();
			progressBarLayoutParams.addRule(RelativeLayout.BELOW, R.id.localplay_playwindow_layout);
			
			//footer左右的空白Layout
			mToolbarBlankLayoutLeft.setVisibility(View.GONE);
			mToolbarBlankLayoutRight.setVisibility(View.GONE);
		} 
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The controls all share this listener and are told apart by view id.
		if (id == R.id.localplay_startplaybtn) { //开始播放
			onStartPlayButtonClick();
		} else if (id == R.id.localplay_play_pause_btn) { //暂停
			onPauseButtonClick();
		} else if (id == R.id.localplay_capture_btn) {
			onCaptureButtonClick();
		} else if (id == R.id.localplay_sound_btn) {
			onSoundButtonClick();
		} else if (id == R.id.localplay_root_layout) { //点击显示和隐藏窗口
			onRootLayoutClick();
		}
	}
	
	private void onBackButtonClick() {
		backImageViewActivity();
	}
	private void onStartPlayButtonClick() {
		// The start button resumes when paused and otherwise starts from the beginning.
		if (FilePlayBusiness.STAT_PAUSE == mPlayBusiness.getPlayStatus()) {
			resumePlay();
		} else {
			startPlay();
		}
	}
	private void onPauseButtonClick() {
		// One button toggles between pause and resume; in STAT_STOP it does nothing.
		if (FilePlayBusiness.STAT_PLAYING == mPlayBusiness.getPlayStatus()) {
			pausePlay();
		} else if (FilePlayBusiness.STAT_PAUSE == mPlayBusiness.getPlayStatus()) {
			resumePlay();
		}
	}
	private void onCaptureButtonClick() {
		// Capturing is ignored while stopped or while a capture is already under way.
		if (mPlayBusiness.getPlayStatus() == FilePlayBusiness.STAT_STOP ||mIsCapturing) {
			return;
		}
		mIsCapturing = true;
	    boolean result = mPlayBusiness.capturePictrue();
	    mIsCapturing = false;
	    if (result) {
	    	// A successful capture adds one image, so both numbers grow, e.g. "3/10" becomes
	    	// "4/11".
	    	mCurrentIndex++;
	    	mAllCount++;
	    	String title=String.format("%d/%d", mCurrentIndex,mAllCount);
	    	setTitleText(title);
	    } else {
	    	Toaster.showLong(this,R.string.tx_capture_fail);
	    }
	    // The flash and shutter sound run whether or not the capture succeeded.
	    mFlashView.startAnimation(mFlashAnimation); //闪动动画
	    takePictureSound(); 					//发出快门声音
	}
	private void onSoundButtonClick() {
		// The selected state tracks whether sound is on; it flips only when the open or close call
		// reports success.
		if (mSoundButton.isSelected()) {
			if (mPlayBusiness.closeSound()) {
				mSoundButton.setSelected(false);
			}
		} else {
			if (mPlayBusiness.openSound()) {
				mSoundButton.setSelected(true);
			}
		}
	}
	private void onRootLayoutClick() {
		if (!mIsViewsHidden) {
			hideViews();
		} else {
			showViews();
		}
	}
	private void showViews() {
		mNavigationBarLayout.setVisibility(View.VISIBLE);
		mProgressBarLayout.setVisibility(View.VISIBLE);
		mToolbarLayout.setVisibility(View.VISIBLE);
		mIsViewsHidden=false;
		// Visible controls sit on a white background, while hidden ones leave a black one.
		mRootLayout.setBackgroundColor(getResources().getColor(R.color.list_bg_white));
	}
	private void hideViews() {
		mNavigationBarLayout.setVisibility(View.GONE);
		mProgressBarLayout.setVisibility(View.GONE);
		mToolbarLayout.setVisibility(View.GONE);
		mIsViewsHidden=true;
		mRootLayout.setBackgroundColor(getResources().getColor(R.color.black));
	}
	private boolean startPlay() {
		boolean result=false;
		// On failure a toast is shown and false returned, which onResume turns into closing the
		// activity.
		if (!mPlayBusiness.startPlay(mFilePath, mSurfaceView.getHolder())) {
			Toast.makeText(this, R.string.tx_PlayFail, Toast.LENGTH_SHORT).show();
		} else {
			// Goes through the sound button logic; with the button unselected this opens sound and
			// selects it.
			onSoundButtonClick(); // 开启声音
			// The duration is truncated to int and treated as seconds by getTimeString.
			mProgressBarMaxValue=(int) mPlayBusiness.getFileTime();
			// 设置总时间
			mTotalTimeTextView.setText(getTimeString(mProgressBarMaxValue));
			mProgressBar.setMax(mProgressBarMaxValue);
			playbackStatusChanged();
			// The task keeps ticking until stopPlay cancels it.
			mPlayTask=new LocalPlayTask();
			mPlayTask.execute();
			result=true;
		}
		return result;
	}
	private void stopPlay() {
		if (mPlayTask != null) {
			// cancel(false) only sets the flag; the loop notices it within one 200 ms sleep and
			// exits.
			mPlayTask.cancel(false);
			mPlayTask=null;
		}
		// stop is called only if playback is not already stopped, and the UI is then refreshed to
		// the stopped state.
		if (mPlayBusiness.getPlayStatus() != FilePlayBusiness.STAT_STOP) {
			mPlayBusiness.stop();
			playbackStatusChanged();
		}
	}
	private void pausePlay() {
		// The UI changes only when the business layer reports that pause or resume succeeded.
		if (mPlayBusiness.pause()) {
			playbackStatusChanged();
		}
	}
	private void resumePlay(){
		if (mPlayBusiness.resume()) {
			playbackStatusChanged();
		}
	}
	private void playbackStatusChanged() {
		// STAT_STOP leaves the capture and sound buttons as last set, and STAT_PAUSE keeps the
		// time labels visible.
		int status=mPlayBusiness.getPlayStatus();
		switch(status) {
			case FilePlayBusiness.STAT_STOP: //停止
				mStartPlayButton.setVisibility(View.VISIBLE);
				mPlayedTimeTextView.setVisibility(View.INVISIBLE);
				mTotalTimeTextView.setVisibility(View.INVISIBLE);
				mPauseButton.setSelected(false);
				break;
			case FilePlayBusiness.STAT_PLAYING: //播放
				mStartPlayButton.setVisibility(View.INVISIBLE);
				
				mPlayedTimeTextView.setVisibility(View.VISIBLE);
				mTotalTimeTextView.setVisibility(View.VISIBLE);
				mPauseButton.setSelected(false);
				mCaptureButton.setEnabled(true);
				mSoundButton.setEnabled(true);
				break;
			case FilePlayBusiness.STAT_PAUSE: //暂停
				mStartPlayButton.setVisibility(View.VISIBLE);
				
				mPauseButton.setSelected(true);
				mCaptureButton.setEnabled(false);
				mSoundButton.setEnabled(false);
				break;
		}
	}
	private void updatePlayProgress() {
		// Time and seekbar only advance while playing, but the hide timeout below is checked on
		// every tick, paused or not.
		if (FilePlayBusiness.STAT_PLAYING == mPlayBusiness.getPlayStatus()) {
			int playedTime = mPlayBusiness.getPlayedTime();
			// 设置已播放时间
			String timeString = getTimeString(playedTime);
			mPlayedTimeTextView.setText(timeString);

			// 设置进度条
			if (!mSeekbarStartTouch) {
				mProgressBar.setProgress(playedTime);
			}
		}
		//如果控件未隐藏，判断是否超时，需要隐藏窗口
		if (!mIsViewsHidden) {
			long timeNow=Calendar.getInstance().getTimeInMillis();
			// e.g. a last touch at 5000 ms hides the controls on the first tick at or after 15000
			// ms.
			if (timeNow - mStartTimeInMillis>=HIDE_TIMEOUT_IN_MS) {
				hideViews();
			}
		}
	}
	private void playbackFinished() {
		backImageViewActivity();
	}
	/**
	 * 
	 * @param seconds 传进的秒数
	 * @return hh:mm:ss格式的时间
	 */
	private String getTimeString(long seconds) {
		// e.g. 3725 seconds gives 1 hour, 2 minutes, 5 seconds, i.e. "01:02:05".
		int hour=(int)(seconds/3600);
		int minute=(int)(seconds%3600/60);
		int second=(int)(seconds%60);
		
		return String.format("%02d:%02d:%02d", hour,minute,second);
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mSeekbarStartTouch=true;
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress=mProgressBar.getProgress();
		// The thumb position becomes a 0–1 fraction of the duration, e.g. 30 of a 120 maximum
		// seeks to 0.25.
		mPlayBusiness.setPlayProgress(progress*1.0/mProgressBarMaxValue);
		
		//暂停一会儿
		try {
			// The drag flag stays set for 400 ms after the seek request before ticks may move the
			// thumb again.
			Thread.sleep(400);
		} catch (InterruptedException e) {
		}
		mSeekbarStartTouch=false;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides the flash view once the fade finishes.
		mFlashView.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
		// The flash view is shown only while the fade runs.
		mFlashView.setVisibility(View.VISIBLE);
	}
	private class LocalPlayTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The loop runs on a background thread; publishProgress makes onProgressUpdate run on
			// the UI thread, where views may be changed.
			while (!isCancelled()) {
				try {
					Thread.sleep(TASK_LOOP_INTERVAL);
				} catch (InterruptedException e) {
				}
				// Checked again after the sleep so a cancel during the sleep does not publish one
				// more tick.
				if (isCancelled()) {
					break;
				}
				
				publishProgress();
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			updatePlayProgress();
		}
	}
	private void takePictureSound() {
		AssetFileDescriptor localAssetFileDescriptor=null;
		try {
			// reset returns the player to idle, which setDataSource requires when the player is
			// reused.
			mMediaPlayer.reset();
			localAssetFileDescriptor =getResources().openRawResourceFd(R.raw.paizhao);
			// The raw resource is read through its descriptor with offset and length, since it
			// sits inside the package file.
			mMediaPlayer.setDataSource(localAssetFileDescriptor.getFileDescriptor(),
					localAssetFileDescriptor.getStartOffset(),
					localAssetFileDescriptor.getLength());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
				e.printStackTrace();
		}finally {
			// The descriptor is closed in every case once the player has been given it.
			if (localAssetFileDescriptor!=null) {
				try {
					localAssetFileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private void backImageViewActivity() {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly and consumes the key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			backImageViewActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
