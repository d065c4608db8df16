/*
 * Binds a list of alarm records to rows that show the alarm type's name and icon, an unread dot
 * and the start time, and lets a tap mark an unread alarm as read. The isSimple flag, fixed at
 * construction, picks the time format passed to MessageUtils.processTime and the name's color and
 * text size. Marking read goes through a RemoteMessageDataSource. Only after that call succeeds is
 * the local record flipped, the list rebound and an "action_refresh_unread" broadcast sent.
 */
package zhy.petrel.hikvision.com.lib_message.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.videogo.openapi.bean.EZAlarmInfo;

import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_message.MessageUtils;
import zhy.petrel.hikvision.com.lib_message.R;
import zhy.petrel.hikvision.com.lib_message.data.source.MessageDataSource;
import zhy.petrel.hikvision.com.lib_message.data.source.RemoteMessageDataSource;

/**
 * 描述：报警列表适配器
 * ------------------------
 */

public class AlertAdapter extends RecyclerArrayAdapter<EZAlarmInfo> {
    private boolean isSimple;

    private MessageDataSource messageDataSource = new RemoteMessageDataSource();

    public AlertAdapter(Context context, boolean isSimple) {
        super(context);
        this.isSimple = isSimple;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlertHolder(parent);
    }

    private class AlertHolder extends BaseViewHolder<EZAlarmInfo> {
        ViewGroup rootGroup;
        ImageView itemTypeView;
        TextView itemNameView;
        View msgUnreadView;
        TextView itemTimeView;
        TextView alertDetailView;

        public AlertHolder(ViewGroup parent) {
            super(parent, R.layout.item_alert_sum);
            rootGroup = $(R.id.item_alert_layout);
            itemTypeView = $(R.id.item_type_view);
            itemNameView = $(R.id.item_name_view);
            msgUnreadView = $(R.id.msg_unread_view);
            itemTimeView = $(R.id.item_time_view);
            alertDetailView = $(R.id.alert_detail_view);
        }

        @Override
        public void setData(final EZAlarmInfo data) {
            super.setData(data);
            itemNameView.setText(MessageUtils.getTypeName(data.getAlarmType()));
            itemTypeView.setImageResource(MessageUtils.getTypeImage(data.getAlarmType()));
            // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows keep the
            // same layout; the dot shows only when getIsRead() is 0.
            msgUnreadView.setVisibility((data.getIsRead() == 0) ? View.VISIBLE:View.INVISIBLE);
            itemTimeView.setText(MessageUtils.processTime(data.getAlarmStartTime(), isSimple));
            // The detail view is hidden in both modes; the modes differ only in the name color
            // resource and in 16sp against 18sp text.
            if (isSimple) {
                alertDetailView.setVisibility(View.GONE);
                itemNameView.setTextColor(AlertAdapter.this.getContext().getResources().getColor(R.color.detail_msg_alert_name_color));
                itemNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                alertDetailView.setVisibility(View.GONE);
                itemNameView.setTextColor(AlertAdapter.this.getContext().getResources().getColor(R.color.alert_name_color));
                itemNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            //设为已读
            rootGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new listener is built on every bind and captures this row's item, so a
                    // recycled row acts on the record it currently shows; taps on read items do
                    // nothing.
                    if (data.getIsRead() == 0) {
                        messageDataSource.setAlertRead(data, new MessageDataSource.TCallBack<Boolean>() {
                            @Override
                            public void onFail(String msg) {
                                // On failure the record keeps isRead 0, so tapping again retries
                                // the request.
                                Toaster.showShort(getContext(), msg);
                            }

                            @Override
                            public void onSuccess(Boolean bool) {
                                // Updating the in-memory record before notifyDataSetChanged lets
                                // the rebind hide the dot without reloading the list.
                                data.setIsRead(1);
                                notifyDataSetChanged();
                                getContext().sendBroadcast(new Intent("action_refresh_unread"));
                            }
                        });
                    }
                }
            });
        }
    }
}
