/*
 * Shows one notice: topic, a type label, its time, the body and a horizontal strip of its
 * pictures. A pull-down gesture replaces it with the next notice. The constructor keeps the first
 * notice and turns its list position into a one-based page number. Each pull asks the remote
 * source for the next page of size one, so a page number equals a notice's place in the list.
 * setData fills the views both for the first notice and for each one fetched later. Tapping a
 * picture opens FileImagesActivity at that picture.
 */
package zhy.petrel.hikvision.com.lib_message.notice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videogo.util.Utils;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.HttpUtil;
import zhy.petrel.hikvision.com.lib_common.utils.ImageUtils;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_message.MessageUtils;
import zhy.petrel.hikvision.com.lib_message.R;
import zhy.petrel.hikvision.com.lib_message.data.bean.HistoryNotice;
import zhy.petrel.hikvision.com.lib_message.data.bean.NoticeList;
import zhy.petrel.hikvision.com.lib_message.data.source.MessageDataSource;
import zhy.petrel.hikvision.com.lib_message.data.source.RemoteMessageDataSource;
import zhy.petrel.hikvision.com.lib_message.image.FileImagesActivity;
import zhy.petrel.hikvision.com.lib_message.widgets.shswiperefresh.core.SHSwipeRefreshLayout;

public class NoticeDetailFragment extends Fragment {

    protected TextView detailTopicView;
    protected TextView itemDetailTypeView;
    protected TextView itemDetailTimeView;
    protected TextView msgDetailView;
    private SHSwipeRefreshLayout swipeRefreshLayout;
    private MessageDataSource dataSource = new RemoteMessageDataSource();

    /**
     * This is the one-based page number of the notice on screen, with a page size of one. Opened
     * from list position 2, it starts at 3, and a successful pull moves it to 4.
     */
    private int mCurPager;
    private HistoryNotice historyNotice;
    private HorizontalScrollView scrollView;
    private View rootView;
    private LinearLayout mGallery;

    /**
     * With this constructor, historyNotice stays null and mCurPager stays 0. setData then shows
     * nothing until a pull loads page 1.
     */
    public NoticeDetailFragment() {
    }

    @SuppressLint("ValidFragment")
    public NoticeDetailFragment(int position, HistoryNotice notice) {
        mCurPager = position + 1;
        historyNotice = notice;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and filled only once. Later calls return the same root with its
        // current content.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notice_detail, null);
            initView(rootView);
            setData(historyNotice);
        }
        return rootView;
    }

    private void initView(View rootView) {
        mGallery = (LinearLayout) rootView.findViewById(R.id.id_gallery);
        swipeRefreshLayout = (SHSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Only the pull-down header is used, so the footer-style load-more gesture is turned off.
        swipeRefreshLayout.setLoadmoreEnable(false);
        swipeRefreshLayout.setHeaderView(R.layout.layout_pull_last);
        swipeRefreshLayout.setOnRefreshListener(new SHSwipeRefreshLayout.SHSOnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!HttpUtil.isNetWorkConnected(getContext())) {
                    Toaster.showShort(getContext(), getString(R.string.networkOffline));
                    swipeRefreshLayout.finishRefresh();
                } else {
                    // The page number is raised before the request, so the call fetches the notice
                    // after the one shown. onFail undoes this.
                    dataSource.getNoticeMessage(Config.getIns().getNoticeDeviceId(), ++mCurPager, 1, new MessageDataSource.TCallBack<NoticeList>() {
                        @Override
                        public void onFail(String message) {
                            // 这一条没取到，下次下拉仍取它
                            mCurPager--;
                            Toaster.showShort(getContext(), message);
                            swipeRefreshLayout.finishRefresh();
                        }

                        @Override
                        public void onSuccess(NoticeList data) {
                            swipeRefreshLayout.finishRefresh();
                            // A notice is shown only when one came back and the page number is
                            // within the server's total. With a total of 10, page 11 ends in the
                            // "no more" toast.
                            if (data.getHistoryNotices().size() > 0 &&
                                    mCurPager <= data.getTotal()) {
                                setData(data.getHistoryNotices().get(0));
                            } else {
                                Toaster.showShort(getContext(), getString(R.string.no_more_notice));
                            }
                        }
                    });
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onRefreshPulStateChange(float percent, int state) {

            }

            @Override
            public void onLoadmorePullStateChange(float percent, int state) {

            }
        });

        detailTopicView = (TextView) rootView.findViewById(R.id.detail_topic_view);
        itemDetailTypeView = (TextView) rootView.findViewById(R.id.item_detail_type_view);
        itemDetailTimeView = (TextView) rootView.findViewById(R.id.item_detail_time_view);
        msgDetailView = (TextView) rootView.findViewById(R.id.msg_detail_view);
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontal_scroll);
    }

    public void setData(final HistoryNotice data) {
        if (data != null) {
            // Old thumbnails are cleared first, because each newly pulled notice is drawn into the
            // same gallery.
            mGallery.removeAllViews();
            detailTopicView.setText(data.getTopic());
            // Characters 3 and 4 of the type string become the label, so the type must be at least
            // five characters long or substring throws.
            itemDetailTypeView.setText(data.getType().substring(3, 5));
            msgDetailView.setText(data.getContent());
            itemDetailTimeView.setText(MessageUtils.processTime(data.getCreateTime(), true));

            for (int i = 0; i < data.getPics().size(); i++) {
                String path = data.getPics().get(i);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View rootView = inflater.inflate(R.layout.layout_notice_detail_image, null);
                ImageView imageView = (ImageView) rootView.findViewById(R.id.notice_img_view);

                // The image URL fills the common base URL into the getPic template and adds the
                // stored path as the "url" query parameter.
                String url = String.format(ConstantsUrl.URL.getPic, ConstantsUrl.URL.getCommon_url()) + "?url=" + path;
                ImageUtils.loadImageView(url, imageView);
                // A final copy of the loop index lets each click listener open the viewer at its
                // own picture.
                final int index = i;
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), FileImagesActivity.class);
                        // The whole picture list is passed, so the viewer can swipe through every
                        // picture of this notice.
                        intent.putStringArrayListExtra("image_list", data.getPics());
                        intent.putExtra("image_current_index", index);
                        startActivity(intent);
                    }
                });
                // Each thumbnail is one screen wide and 180 dp tall, so the strip scrolls about
                // one picture per screen width.
                int totalWidth = BaseAplication.getInstance().getScreenInitControl().getScreenWidth();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(totalWidth, Utils.dip2px(getContext(), 180));
                mGallery.addView(rootView, layoutParams);
            }

            // Visibility is set both ways because one view shows notice after notice. A notice
            // with pictures followed by one without would otherwise leave an empty strip showing.
            if (data.getPics().isEmpty()) {
                scrollView.setVisibility(View.GONE);
            } else {
                scrollView.setVisibility(View.VISIBLE);
            }
        }
    }


}
