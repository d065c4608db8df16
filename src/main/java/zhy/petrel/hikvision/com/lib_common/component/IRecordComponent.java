/*
 * Contract for recording a stream to a file: start with a header, feed chunks, stop, and query
 * errors; the listener reports low space and supplies next file paths.
 */
package zhy.petrel.hikvision.com.lib_common.component;

public interface IRecordComponent {
    boolean startRecord(String filePath, byte[] header_data, int header_len, String streamClientInfo);
    boolean stopRecord();
    boolean inputData(byte[] bytes, int len);
    int getLastError();
    void setRecordExceptionListener(IRecordStatusListener listener);
    boolean isRecording();

    interface IRecordStatusListener{
        void onNoSapce();
        String filePathOfSwitchingRecordForPlayComponent();
    }
}
