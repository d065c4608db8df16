/*
 * Binds notice records to one of two row types chosen by the isDetail flag. The summary row shows
 * topic and time. The detail row also shows content, a short type label, the first picture and a
 * picture count. isDetail is also passed to MessageUtils.processTime, so the two modes format the
 * time differently.
 */
package zhy.petrel.hikvision.com.lib_message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import zhy.petrel.hikvision.com.lib_common.utils.ImageUtils;
import zhy.petrel.hikvision.com.lib_message.MessageUtils;
import zhy.petrel.hikvision.com.lib_message.R;
import zhy.petrel.hikvision.com.lib_message.data.bean.HistoryNotice;

/**
 * 描述：通知列表适配器
 * ------------------------
 */

public class NoticeAdapter extends RecyclerArrayAdapter<HistoryNotice> {
    private boolean isDetail;

    public NoticeAdapter(Context context, boolean isDetail) {
        super(context);
        this.isDetail = isDetail;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // isDetail true builds item_notice_detail rows, and false builds item_system_sum rows.
        return isDetail ?
                new DetailHolder(parent) :
                new SystemHolder(parent);
    }

    /**
     * 系统消息
     */
    private class SystemHolder extends BaseViewHolder<HistoryNotice> {
        protected TextView itemSumNoticeNameView;
        protected TextView itemSumNoticeTimeView;

        public SystemHolder(ViewGroup parent) {
            super(parent, R.layout.item_system_sum);
            itemSumNoticeNameView = $(R.id.item_sum_notice_name_view);
            itemSumNoticeTimeView = $(R.id.item_sum_notice_time_view);
        }

        /**
         * 设置数据
         */
        @Override
        public void setData(HistoryNotice data) {
            super.setData(data);
            itemSumNoticeNameView.setText(data.getTopic());
            // SystemHolder exists only when isDetail is false, so this always passes false.
            itemSumNoticeTimeView.setText(MessageUtils.processTime(data.getCreateTime(), isDetail));
        }
    }

    /**
     * 系统消息详情
     */
    private class DetailHolder extends BaseViewHolder<HistoryNotice> {
        TextView itemDetailTopicView;
        TextView itemDetailContentView;
        TextView itemDetailTypeView;
        TextView itemDetailTimeView;
        ImageView itemDetailPicView;
        View imageLayout;
        TextView imgCountView;

        public DetailHolder(ViewGroup parent) {
            super(parent, R.layout.item_notice_detail);
            imageLayout = $(R.id.image_layout);
            imgCountView = $(R.id.image_count_view);
            itemDetailTopicView = $(R.id.item_detail_topic_view);
            itemDetailContentView = $(R.id.item_detail_content_view);
            itemDetailTypeView = $(R.id.item_detail_type_view);
            itemDetailTimeView = $(R.id.item_detail_time_view);
            itemDetailPicView = $(R.id.item_detail_pic_view);
        }

        /**
         * 设置内容
         */
        @Override
        public void setData(HistoryNotice data) {
            itemDetailTopicView.setText(data.getTopic());
            itemDetailContentView.setText(data.getContent());
            itemDetailTimeView.setText(MessageUtils.processTime(data.getCreateTime(), isDetail));
            // Shows the characters at indices 3 and 4 of the type string; for "abcdefg" that is
            // "de". A type shorter than five characters makes substring throw, as does a null
            // type.
            itemDetailTypeView.setText(data.getType().substring(3,5));

            // Null and empty picture lists both hide the whole image area.
            if ( (data.getPics() == null) || (data.getPics().isEmpty()) ) { //没有图片
                imageLayout.setVisibility(View.GONE);
            } else {
                imageLayout.setVisibility(View.VISIBLE);
                //加载推送图片
                String url = String.format(ConstantsUrl.URL.getPic, ConstantsUrl.URL.getCommon_url()) + "?url=" + data.getPics().get(0);
                ImageUtils.loadImageView(url, itemDetailPicView);
                imgCountView.setText(String.valueOf(data.getPics().size()));
            }
        }
    }
}
