/*
 * One page of history notices: the total count across all pages and the notices on this page. The
 * list starts empty but the setter can replace it, including with null.
 */
package zhy.petrel.hikvision.com.lib_message.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史公告分页结果
 */
public class NoticeList {

    /** 公告总数 */
    private int total;

    /** 本页公告，新的在前 */
    private List<HistoryNotice> historyNotices = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<HistoryNotice> getHistoryNotices() {
        return historyNotices;
    }

    public void setHistoryNotices(List<HistoryNotice> historyNotices) {
        this.historyNotices = historyNotices;
    }
}
