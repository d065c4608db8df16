/*
 * Writes a stream to one file at a time while watching free storage and file size. startRecord
 * checks storage, opens the file, writes the header and registers a one-second timer callback;
 * inputData then appends chunks until stopRecord closes the stream and unregisters. The callback
 * runs on RecordTimer's thread: it tells the listener when free space drops below 256 MB, and at
 * 512 MB it asks the listener for a new path and closes the stream so the next write opens that
 * file. Failures return false and set a code read through getLastError.
 */
package zhy.petrel.hikvision.com.lib_common.component;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import cybeza.isms.hikvision.com.zhyjtalklib.utils.UtilSDCard;

public class RecordComponent implements IRecordComponent {
    /**
     * Set only after startRecord succeeds and cleared by stopRecord; the other entry points check
     * it to enforce call order.
     */
    private boolean mIsRecording = false;
    private FileOutputStream mRecordFileOutputStream;
    private File mCurrentFile = null;
    private IRecordStatusListener mListener = null;
    /**
     * One callback object built in init, so the same instance is registered and later unregistered
     * from RecordTimer.
     */
    private RecordTimer.IRecordTimerCallback mRecordTimerCallback = null;
    private int mLastError = 0;
    /**
     * Latches the low-space notice so the listener hears it once per recording; startRecord resets
     * it.
     */
    private boolean mIsSpaceFull = false;

    /**
     * 268435456 bytes; both size constants are int products that still fit below
     * Integer.MAX_VALUE.
     */
    private static final long MIN_FREE_SPACE_SIZE = 1024 * 1024 * 256;     /** 最小剩余空间 256M */
    private static final long MAX_RECORD_FILE_SIZE = 1024 * 1024 * 512;    /** 最大录像文件大小  512M */

    public RecordComponent(){
        init();
    }

    private void init() {
        mRecordTimerCallback = new RecordTimer.IRecordTimerCallback(){
            @Override
            public void OnRecordTimerCallback() {
                if(UtilSDCard.getSDCardRemainSize() < MIN_FREE_SPACE_SIZE){
                    // Once the notice has been sent, every later low-space tick returns here and
                    // so also skips the file-size check below.
                    if(mIsSpaceFull){
                        return;
                    }
                    mIsSpaceFull = true;
                    if(mListener != null){
                        mListener.onNoSapce();
                    }
                }
                // At 512 MB or more the file reference is dropped; if the listener returns a path,
                // the stream is closed so the next inputData opens the new file.
                if(mCurrentFile != null && mCurrentFile.length() >= MAX_RECORD_FILE_SIZE){
                    mCurrentFile = null;
                    if(mListener != null){
                        String path = mListener.filePathOfSwitchingRecordForPlayComponent();
                        if(path != null){
                            switchRecordFile(path);
                        }
                    }
                }
            }
        };
    }

    @Override
    public boolean isRecording() {
        return mIsRecording;
    }

    @Override
    public synchronized boolean stopRecord() {
        // Stopping without an active recording is treated as an order error, not a no-op.
        if(!mIsRecording){
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }

        // Removal waits for the timer's list lock, so once it returns this callback is not running
        // and will not run against the stream being closed.
        unRegistRecordTimerCallback();
        mIsRecording = false;

        // 关闭当前文件流，下次录像重新打开
        if(mRecordFileOutputStream != null){
            try {
                // A close failure is ignored; the reference is cleared either way so the next
                // session opens a fresh stream.
                mRecordFileOutputStream.close();
            } catch (IOException e) {
            }
            mRecordFileOutputStream = null;
        }

        mCurrentFile = null;
        return true;
    }

    @Override
    public synchronized boolean inputData(byte[] bytes, int len) {
        if(!mIsRecording){
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }
        try {
            // The stream is opened lazily if startRecord could not open it, or after a switch to a
            // new file. Opening or writing failures return false with ERROR_RECORD__IO.
            if(mRecordFileOutputStream == null){
                mRecordFileOutputStream = new FileOutputStream(mCurrentFile);
            }
            // If len exceeds the array length, write throws and the catch below reports
            // ERROR_RECORD__IO.
            mRecordFileOutputStream.write(bytes, 0, len);
        } catch (Exception e) {
            setLastError(PCErrorCode.ERROR_RECORD__IO);
            return false;
        }
        return true;
    }

    @Override
    public void setRecordExceptionListener(IRecordStatusListener l){
        // Stored as given; null turns off both the low-space notice and file switching.
        mListener = l;
    }

    @Override
    public boolean startRecord(String file_path, byte[] header_data, int header_len, String streamClientInfo) {
        // Checks run in a fixed order: call order, storage usability, then free space, each with
        // its own error code.
        if(mIsRecording){
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }

        if(!UtilSDCard.isSDCardUsable()){
            setLastError(PCErrorCode.ERROR_SDCARD_DISABLE);
            return false;
        }

        // Requires strictly more than 256 MB free; exactly 268435456 bytes is rejected with
        // ERROR_RECORD_FULL.
        if(UtilSDCard.getSDCardRemainSize() <= MIN_FREE_SPACE_SIZE){
            setLastError(PCErrorCode.ERROR_RECORD_FULL);
            return false;
        }
        mIsSpaceFull = false;
        mCurrentFile = new File(file_path);

        // Exceptions here, such as header_len exceeding header_data, are swallowed and the method
        // still returns true.
        try {
            ByteBuffer mStreamHeadDataBuffer = null;
            // The buffer is exactly header_len long, so tempByte holds just the header bytes.
            mStreamHeadDataBuffer = ByteBuffer.allocate(header_len);
            mStreamHeadDataBuffer.put(header_data, 0, header_len);
            byte[] tempByte = mStreamHeadDataBuffer.array();
            if(mRecordFileOutputStream == null){
                mRecordFileOutputStream = new FileOutputStream(mCurrentFile);
            }
            mRecordFileOutputStream.write(tempByte, 0, tempByte.length);
        } catch (Exception e) {
        }
        registRecordTimerCallback();
        mIsRecording = true;
        return true;
    }



    private void registRecordTimerCallback() {
        if(mRecordTimerCallback != null){
            RecordTimer.getInstance().registerRecordTimerCallback(mRecordTimerCallback);
        }
    }

    private void unRegistRecordTimerCallback() {
        if(mRecordTimerCallback != null){
            RecordTimer.getInstance().unregisterRecordTimerCallback(mRecordTimerCallback);
        }
    }

    @Override
    public int getLastError() {
        return mLastError;
    }

    /**
     * Always returns true; a bad path only shows up later when inputData fails to open it and sets
     * ERROR_RECORD__IO.
     */
    private boolean switchRecordFile(String newfile) {
        mCurrentFile = new File(newfile);
        // 关闭旧文件流，下次写入时打开新文件
        if(mRecordFileOutputStream != null){
            try {
                mRecordFileOutputStream.close();
            } catch (IOException e) {
            }
            mRecordFileOutputStream = null;
        }
        return true;
    }

    private void setLastError(int errorCode){
        mLastError = errorCode;
    }
}
