/*
 * Feeds an expandable list of visitor appointments grouped by date. groupArr holds the date
 * titles, and childArr holds the appointments of that date at the same index. setData replaces
 * both lists together. Group rows show the title with a green dot. Child rows show the time span,
 * the visitor name and a status text looked up from a string array.
 */
package zhy.petrel.hikvision.com.lib_appoint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import zhy.petrel.hikvision.com.lib_appoint.R;
import zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam;

/**
 * 访客预约列表adapter：组为日期，子项为一条预约
 */
public class AppointmentListAdapter extends BaseExpandableListAdapter {

    /**
     * Index i of groupArr and index i of childArr describe the same group, so the two lists must
     * have the same length.
     */
    private ArrayList<String> groupArr = new ArrayList<String>();
    private ArrayList<ArrayList<AppointmentInfoParam>> childArr = new ArrayList<ArrayList<AppointmentInfoParam>>();

    private final Context mContext;
    private final LayoutInflater mInflater;

    public AppointmentListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<String> groupDataList, ArrayList<ArrayList<AppointmentInfoParam>> childDataList) {
        // Stores the caller's lists themselves, not copies, so later changes the caller makes to
        // them are read on the next bind.
        this.groupArr = groupDataList;
        this.childArr = childDataList;
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as no groups.
        return groupArr != null ? groupArr.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs childArr to have an entry for every group index.
        return childArr.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupArr.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childArr.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position alone serves as the id, so ids repeat across groups and are unique
        // only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.appointment_list_group_item, parent, false);
        }
        ImageView imgDot = (ImageView) convertView.findViewById(R.id.item_appointment_img_dot);
        // The dot image is set on every bind, including recycled rows.
        imgDot.setImageResource(R.drawable.shape_radious_all_green);
        TextView txtTime = (TextView) convertView.findViewById(R.id.item_appointment_time);
        txtTime.setText(groupArr.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.appointment_list_child_item, parent, false);
        }
        AppointmentInfoParam info = childArr.get(groupPosition).get(childPosition);
        // The group and child layouts both use the item_appointment_time id, each in its own
        // layout.
        TextView txtTime = (TextView) convertView.findViewById(R.id.item_appointment_time);
        TextView txtName = (TextView) convertView.findViewById(R.id.item_appointment_name);
        TextView txtStatus = (TextView) convertView.findViewById(R.id.item_appointment_status);
        // Shows the start and end times joined by " - ".
        txtTime.setText(info.getStartTime() + " - " + info.getEndTime());
        txtName.setText(info.getVisitorName());
        txtStatus.setText(getStatusText(info.getVisitorStatus()));
        return convertView;
    }

    /**
     * 0-取消 1-未到 2-已到 3-未同意
     */
    private String getStatusText(String status) {
        // The status string is parsed as an index into the appointment_visitor_status array; for
        // example, "2" picks entry 2. A null or non-numeric status, or an index outside the array,
        // is caught and gives an empty text.
        String[] texts = mContext.getResources().getStringArray(R.array.appointment_visitor_status);
        try {
            return texts[Integer.parseInt(status)];
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children accept clicks.
        return true;
    }
}
