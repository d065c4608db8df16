/*
 * Shows voice messages in one of two row layouts and plays a message when its row is tapped. A tap
 * records the row in mPlayIndex_bak and calls playSetRead, which stops or switches playback and
 * starts a PlayVoiceAsyncTask. That task asks the EZOpenSDK for the audio, passing mHandler and
 * this adapter as callback. The bytes arrive in onLeaveMessageFlowCallback and are written to a
 * cache file and played by a MediaPlayer. Its prepare and completion events, like the SDK's
 * failure message, reach mHandler, which moves mPlayIndex and rebinds rows so only the playing row
 * animates.
 */
package zhy.petrel.hikvision.com.lib_message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.bean.EZLeaveMessage;
import com.videogo.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_message.Constant;
import zhy.petrel.hikvision.com.lib_message.MessageUtils;
import zhy.petrel.hikvision.com.lib_message.R;
import zhy.petrel.hikvision.com.lib_message.data.source.MessageDataSource;
import zhy.petrel.hikvision.com.lib_message.data.source.RemoteMessageDataSource;

/**
 * 描述：留言列表适配器
 * ------------------------
 */
public class LeaveAdapter extends RecyclerArrayAdapter<EZLeaveMessage> implements EZOpenSDKListener.EZLeaveMessageFlowCallback {
    /**
     * Duration in seconds that maps to the full 40% of screen width in the bubble-width formula of
     * both holders.
     */
    private static final int LEAVE_MAX_LENGTH = 60; //语音留言默认最大值60''
    private boolean isSimple;

    private String TAG = LeaveAdapter.class.getSimpleName();
    /**
     * Set in the PlayVoiceAsyncTask constructor and cleared in its onPostExecute; while true, taps
     * neither update mPlayIndex_bak nor start another task.
     */
    private boolean isDownloading = false;      //音频是否正在下载

    /**
     * mPlayIndex is the adapter position drawn as playing (-1 for none). mPlayIndex_bak is the
     * last position tapped while no download was in flight, copied into mPlayIndex only when the
     * player reports prepared (MSG_VOICE_PLAY_SUCCESS).
     */
    private int mPlayIndex = -1;        //全局播放记录
    private int mPlayIndex_bak = -1;    //局部播放记录
    /**
     * Holds at most one player; releaseMediaPlayer nulls it, so playMp3 starts from a fresh
     * instance each time.
     */
    private MediaPlayer mediaPlayer = null; //MediaPlayer

    private MessageDataSource messageDataSource = new RemoteMessageDataSource();

    public LeaveAdapter(Context context, boolean isSimple) {
        super(context);
        this.isSimple = isSimple;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // isSimple picks the compact item_leave_sum row (LeaveHolder), otherwise the
        // item_leave_detail row (DetailHolder); both read the adapter's shared play state.
        return isSimple ?
                new LeaveHolder(parent) :
                new DetailHolder(parent);
    }

    /**
     * 语音流下载回调
     */
    @Override
    public void onLeaveMessageFlowCallback(int index, byte[] data, int length, String msgId) {
        Logger.i(TAG, "onData: size " + data.length);
        // playMp3 stops any current player before starting on these bytes.
        playMp3(data);
    }


    /**
     * 播放回调
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constant.MSG_VOICE_PLAY_COMPLETION:   //播放完成
                    resetPlayStatus();
                    break;
                case Constant.MSG_VOICE_PLAY_SUCCESS:   //播放成功，用于加载病点击项
                    // The highlighted row moves only once the player is prepared; playSetRead has
                    // already reset mPlayIndex to -1, so a failed download or prepare leaves no
                    // row animating.
                    mPlayIndex = mPlayIndex_bak;
                    notifyDataSetChanged();
                    break;
                // Sent by the SDK through the handler given to getLeaveMessageData when the audio
                // cannot be fetched; playback state is cleared and a toast shown.
                case EZConstants.MSG_LEAVE_MESSAGE_DATA_FAIL: //fail
                    resetPlayStatus();
                    Toaster.showShort(getContext(), getContext().getString(R.string.kErrorVoiceMessageLoadingFail));
                    break;
            }
        }
    };

    /**
     * 重置播放状态
     */
    public void resetPlayStatus() {
        releaseMediaPlayer();   //释放播放
        mPlayIndex = -1;
        // Rebinding every row stops the animation on whichever row was playing.
        notifyDataSetChanged();
    }

    /**
     * 释放播放
     */
    public void releaseMediaPlayer() {
        if(mediaPlayer != null) {
            // stop() throws IllegalStateException in states where stopping is not allowed, such as
            // after a failed prepare, so it is caught to let reset and release still run.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 播放音频
     */
    private void playMp3(byte[] mp3SoundByteArray) {
        File tempMp3 = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        releaseMediaPlayer();
        try {
            // The bytes go to a temporary file in the app cache because the player is fed a file
            // descriptor; createTempFile adds a unique part after the "temp"+length prefix, and
            // deleteOnExit removes the file only when the VM exits.
            tempMp3 = File.createTempFile("temp" + mp3SoundByteArray.length, "mp3", getContext().getCacheDir());
            tempMp3.deleteOnExit();
            fos = new FileOutputStream(tempMp3);
            fos.write(mp3SoundByteArray);
            //init MediaPlayer
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            fis = new FileInputStream(tempMp3);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Logger.e(TAG, "onPrepared");
                    mHandler.sendEmptyMessage(Constant.MSG_VOICE_PLAY_SUCCESS);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Logger.e(TAG, "onCompletion");
                    mHandler.sendEmptyMessage(Constant.MSG_VOICE_PLAY_COMPLETION);
                }
            });
            // setDataSource(FileDescriptor) lets the caller close the descriptor once the call
            // returns, so closing fis in finally does not stop playback.
            mediaPlayer.setDataSource(fis.getFD());
            // prepare() runs synchronously; any exception up to here is only printed and no
            // handler message is sent, so no row starts animating.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Chooses between stop, switch and start using mPlayIndex (row playing) and mPlayIndex_bak
     * (row just tapped). Example: row 2 playing, tap row 5 with no download: bak becomes 5, 2≠5,
     * so playback resets and row 5's download starts. Tapping row 2 while it plays gives bak 2 =
     * mPlayIndex, so it only stops.
     */
    private void playSetRead(final EZLeaveMessage leaveMessage) {
        //1.判断当前是否正在播放状态
        if (mPlayIndex != -1) { //正在播放
            if (mPlayIndex == mPlayIndex_bak) { //停止
                resetPlayStatus();
            } else {    //重新播放新数据
                resetPlayStatus();  //系统停止上一个播放
                if (!isDownloading) {    //上个数据播放完成重新播放下一个
                    new PlayVoiceAsyncTask(leaveMessage).execute();
                }
            }
        } else {    //开始播放当前音频
            // A tap while a download is in flight starts nothing, though the tapped message is
            // still marked read below.
            if (!isDownloading) {
                new PlayVoiceAsyncTask(leaveMessage).execute();
            }
        }

        /*
        1.判断当前是否正在播放状态
        2.不在播放状态，开始播放
        3.正在播放状态
            i. 播放的还是点击项？停止播放
            ii. 播放的不是点击项？停止播放，播放点击项
         */
        if (leaveMessage.getMsgStatus() == 0) { //远程设为已读
            messageDataSource.setLeaveRead(leaveMessage, new MessageDataSource.TCallBack<Boolean>() {
                @Override
                public void onFail(String msg) {
                    Toaster.showShort(getContext(), msg);
                }

                @Override
                public void onSuccess(Boolean data) {
                    leaveMessage.setMsgStatus(1);
                    notifyDataSetChanged();
                    getContext().sendBroadcast(new Intent("action_refresh_unread"));
                }
            });
        }
    }


    /**
     * 留言列表holder
     */
    private class LeaveHolder extends BaseViewHolder<EZLeaveMessage> implements View.OnClickListener {
        ImageView voiceTalk;
        FrameLayout voiceBg;
        View rootLayout;
        TextView durView;
        View msgUnreadView;   //未读标志
        TextView timeView;
        ImageView playView;

        LeaveHolder(ViewGroup group) {
            super(group, R.layout.item_leave_sum);
            voiceTalk = $(R.id.voice_talk);
            voiceBg = $(R.id.voice_bg);
            rootLayout = $(R.id.item_leave_sum_layout);
            durView = $(R.id.dur_view);
            msgUnreadView = $(R.id.msg_unread_view);
            timeView = $(R.id.time_view);
            playView = $(R.id.voice_message_play_view);
        }

        /**
         * 设置数据
         */
        @Override
        public void setData(EZLeaveMessage item) {
            super.setData(item);
            // The listener is reattached on every bind; onClick reads getAdapterPosition() at tap
            // time, not a position captured here.
            rootLayout.setOnClickListener(this);
            int duration = item.getDuration();
            // Bubble width scales with duration: with a 1080 px screen totalWidth is 432, so a 30
            // s message gets 30*432/60 = 216 px plus the 20 dp icon width. Integer math truncates,
            // and messages longer than 60 s grow past 40% of the screen.
            int totalWidth = (int) (0.4 * BaseAplication.getInstance().getScreenInitControl().getScreenWidth());
            //设置布局params
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceBg.getLayoutParams();
            params.width = duration * totalWidth / LEAVE_MAX_LENGTH + Utils.dip2px(getContext(), 20);    //+20 --> 图标宽
            voiceBg.setLayoutParams(params);
            msgUnreadView.setVisibility((item.getMsgStatus() == 0) ? View.VISIBLE:View.INVISIBLE);
            durView.setText(duration + "''");
            // Passes false to processTime, while DetailHolder passes true for the same field.
            timeView.setText(MessageUtils.processTime(item.getCreateTime().getTime().getTime(), false));
            //音乐播放动画
            AnimationDrawable animationDrawable = (AnimationDrawable) playView.getBackground();
            if (getAdapterPosition() == mPlayIndex) {
                if (!animationDrawable.isRunning()) {
                    //表示正在播放，显示2动画
                    animationDrawable.start();
                }
                playView.setVisibility(View.VISIBLE);
            } else {
                playView.setVisibility(View.INVISIBLE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.item_leave_sum_layout) {
                // Stored before playback starts; it becomes the highlighted row only on
                // MSG_VOICE_PLAY_SUCCESS. A tap during a download starts nothing, so it keeps the
                // downloading row.
                if (!isDownloading) {
                    mPlayIndex_bak = getAdapterPosition();
                }
                playSetRead(getItem(getAdapterPosition()));
            }
        }
    }

    /**
     * 留言详情页holder
     */
    private class DetailHolder extends BaseViewHolder<EZLeaveMessage> implements View.OnClickListener {
        private TextView itemLeaveTimeView;
        private TextView durView;
        private View msgUnreadView;             //未读标志
        private FrameLayout voiceBgLayout;
        private ViewGroup detailLayout;
        ImageView playView;

        public DetailHolder(ViewGroup parent) {
            super(parent, R.layout.item_leave_detail);
            itemLeaveTimeView = $(R.id.item_leave_time_view);
            voiceBgLayout = $(R.id.voice_bg_layout);
            detailLayout = $(R.id.item_levave_detail_layout);
            // Unlike in LeaveHolder, the listener is set once here; onClick resolves the item by
            // its current adapter position.
            detailLayout.setOnClickListener(this);
            playView = $(R.id.voice_message_play_view);
            durView = $(R.id.dur_view);
            msgUnreadView = $(R.id.msg_unread_view);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.item_levave_detail_layout) {
                if (!isDownloading) {
                    mPlayIndex_bak = getAdapterPosition();
                }
                playSetRead(getItem(getAdapterPosition()));
            }
        }

        /**
         * 设置内容
         */
        @Override
        public void setData(EZLeaveMessage item) {
            super.setData(item);
            int duration = item.getDuration();
            int totalWidth = (int) (0.4 * BaseAplication.getInstance().getScreenInitControl().getScreenWidth());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceBgLayout.getLayoutParams();
            params.width = (duration * totalWidth / LEAVE_MAX_LENGTH) + Utils.dip2px(getContext(), 20f);
            voiceBgLayout.setLayoutParams(params);
            msgUnreadView.setVisibility((item.getMsgStatus() == 0) ? View.VISIBLE:View.INVISIBLE);
            durView.setText(duration + "''");
            itemLeaveTimeView.setText(MessageUtils.processTime(item.getCreateTime().getTime().getTime(), true));
            //音乐播放动画
            AnimationDrawable animationDrawable = (AnimationDrawable) playView.getBackground();
            if (getAdapterPosition() == mPlayIndex) {
                if (!animationDrawable.isRunning()) {
                    //表示正在播放，显示2动画
                    animationDrawable.start();
                }
                playView.setVisibility(View.VISIBLE);
            } else {
                playView.setVisibility(View.INVISIBLE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        }
    }

    /**
     * 语音下载并播放
     */
    private class PlayVoiceAsyncTask extends AsyncTask<Void, Void, Void> {
        private final EZLeaveMessage ezLeaveMessage;

        PlayVoiceAsyncTask(EZLeaveMessage ezLeaveMessage) {
            this.ezLeaveMessage = ezLeaveMessage;
            // Set on the thread that creates the task, before execute(), so the flag is already
            // true when the click handler returns.
            isDownloading = true;
        }

        @Override
        protected Void doInBackground(Void... msgList) {
            // Runs off the main thread; the SDK delivers the bytes to onLeaveMessageFlowCallback
            // and failures to mHandler, and isDownloading clears in onPostExecute once this call
            // returns.
            EZOpenSDK.getInstance().getLeaveMessageData(mHandler, ezLeaveMessage, LeaveAdapter.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            isDownloading = false;
        }
    }
}
