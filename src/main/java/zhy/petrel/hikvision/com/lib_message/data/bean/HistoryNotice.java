/*
 * Parcelable value object for one history notice: topic, content, creation time, type and a list
 * of picture paths, with getters and setters. writeToParcel and the Parcel constructor handle the
 * five fields in the same order, so the two must change together. CREATOR rebuilds an instance
 * through that constructor.
 */
package zhy.petrel.hikvision.com.lib_message.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 一条历史公告
 */
public class HistoryNotice implements Parcelable {

    private String topic;
    private String content;
    /** yyyy-MM-dd HH:mm:ss */
    private String createTime;
    private String type;
    /** 图片在平台上的路径，经 getPic 取图 */
    private ArrayList<String> pics = new ArrayList<>();

    public HistoryNotice() {
    }

    protected HistoryNotice(Parcel in) {
        topic = in.readString();
        content = in.readString();
        createTime = in.readString();
        type = in.readString();
        // Read with createStringArrayList to match writeStringList. A null list written out reads
        // back as null.
        pics = in.createStringArrayList();
    }

    public static final Creator<HistoryNotice> CREATOR = new Creator<HistoryNotice>() {
        @Override
        public HistoryNotice createFromParcel(Parcel in) {
            return new HistoryNotice(in);
        }

        @Override
        public HistoryNotice[] newArray(int size) {
            return new HistoryNotice[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor; swapping two
        // strings would put values into the wrong fields.
        dest.writeString(topic);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeString(type);
        dest.writeStringList(pics);
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }
}
