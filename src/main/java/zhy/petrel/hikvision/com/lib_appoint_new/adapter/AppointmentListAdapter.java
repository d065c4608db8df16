/*
 * Feeds an expandable list with appointments grouped under header strings. groupArr holds one
 * label per group, and childArr holds that group's appointments at the same index. The list view
 * asks for counts and then for views. A group row shows its label and a dot image. A child row
 * shows the start and end time, the visitor name and phone, and a marker that appears once the end
 * time has passed. Both view methods reuse a convertView through a holder kept in its tag, and
 * both index childArr by group position.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import zhy.petrel.hikvision.com.lib_appoint.R;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.AppointmentInfoParam;

/**
 * appointment list部分的adapter
 */
public class AppointmentListAdapter extends BaseExpandableListAdapter {

    /**
     * Index i holds the header label of group i; a null list is tolerated only by getGroupCount
     * and getGroup.
     */
    private ArrayList<String> groupArr = new ArrayList<String>();
    /**
     * childArr.get(i) holds the appointments of group i; it is read without a null check, so it
     * needs an entry for every group position the list asks for.
     */
    private ArrayList<ArrayList<AppointmentInfoParam>> childArr = new ArrayList<ArrayList<AppointmentInfoParam>>();

    private final Context mContext;
    private final LayoutInflater mInflater;

    public AppointmentListAdapter(Context context) {
        mContext = context;
        // A null context leaves the inflater null, so a non-null context is needed before any row
        // is built, since both view methods inflate through mInflater.
        mInflater = mContext == null ? null : (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list references rather than copies, so later changes to those lists show
     * up the next time rows are bound.
     */
    public void setData(ArrayList<String> groupDataList, ArrayList<ArrayList<AppointmentInfoParam>> childDataList) {
        this.groupArr = groupDataList;
        this.childArr = childDataList;
    }

    @Override
    public int getGroupCount() {
        return groupArr != null ? groupArr.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
            // Unlike getGroupCount there is no null guard here; childArr and its entry for this
            // group must exist.
            return childArr.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupArr != null ? groupArr.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childArr.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: an id can point at a
        // different item after the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only the child position, so it is unique within one group, not across
        // groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // The holder caches the two findViewById lookups so recycled rows skip them.
            convertView = mInflater.inflate(R.layout.appointment_list_group_item, null);
            holder = new GroupViewHolder();
            holder.imgTimeDot = (ImageView) convertView.findViewById(R.id.item_appointment_img_dot);
            holder.txtTime = (TextView) convertView.findViewById(R.id.item_appointment_time);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.txtTime.setText(groupArr.get(groupPosition));

        Boolean isEnable = true;
        ArrayList<AppointmentInfoParam> appointmentInfos = childArr.get(groupPosition);

        int src = isEnable ? R.drawable.shape_radious_all_green
                : R.drawable.shape_radious_all_gray;
        // The dot drawable follows isEnable: green when true, gray otherwise.
        holder.imgTimeDot.setImageResource(src);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.appointment_list_child_item_new,
                    null);
            holder = new ChildViewHolder();
            holder.txtTime = (TextView) convertView
                    .findViewById(R.id.item_appointment_time);
            holder.txtName = (TextView) convertView
                    .findViewById(R.id.item_appointment_name);
            holder.txtPhoneNum = (TextView) convertView
                    .findViewById(R.id.item_appointment_phone);
            holder.imageDate = (ImageView) convertView.findViewById(R.id.appoint_out_date_image);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        AppointmentInfoParam appointmentInfo = childArr.get(groupPosition).get(
                childPosition);

        // createTime must match "yyyy-MM-dd HH:mm"; the end time is that instant plus the period.
        SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            Date date = dateformat.parse(appointmentInfo.getCreateTime());
            long time = date.getTime();

            // period is given in minutes with an "m" prefix
            long peroid = Long.parseLong(appointmentInfo.getPeriod().replace("m", ""));

            // After stripping "m", a period of "m90" gives 90, and 60 * 90 * 1000 = 5,400,000 ms
            // is added, so a 09:30 start yields an end of 11:00.
            time = time + 60 * peroid * 1000;
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            date = calendar.getTime();

            String dateTime = formatter.format(date);
            long currentTime = System.currentTimeMillis();

            // The marker is visible only when now is strictly past the computed end time, and is
            // hidden otherwise.
            if (currentTime > time) {
                holder.imageDate.setVisibility(View.VISIBLE);
            } else {
                holder.imageDate.setVisibility(View.GONE);
            }

            StringBuffer sb = new StringBuffer();
            // Shows the raw createTime text, then " - ", then the end time in the same pattern,
            // for example "... 09:30 - ... 11:00".
            sb.append(appointmentInfo.getCreateTime()).append(" - ").append(dateTime);
            holder.txtTime.setText(sb);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        holder.txtName.setText(appointmentInfo.getVisitorName());
        holder.txtPhoneNum.setText(appointmentInfo.getPhone());
        // The same resource color is applied to all three texts on every bind, so a reused row
        // never keeps an earlier color.
        int colorNormal = mContext.getResources().getColor(R.color.guest_info_text_color);
        holder.txtTime.setTextColor(colorNormal);
        holder.txtName.setTextColor(colorNormal);
        holder.txtPhoneNum.setTextColor(colorNormal);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group row's label and dot views.
     */
    private static class GroupViewHolder {// 组的返回结果
        TextView txtTime;
        ImageView imgTimeDot;
    }

    /**
     * Caches the child row's views.
     */
    private static class ChildViewHolder {// 子元素的返回结果
        View viewHead;
        ImageView imageDate;
        TextView txtTime;
        TextView txtName;
        TextView txtPhoneNum;
    }

}
