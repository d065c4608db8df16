/*
 * Shows a list of ImagesGroup as an expandable list. Each group header shows the group's date, and
 * each child row holds up to COLUMNS thumbnails from the group's list. Child row p covers images
 * p*COLUMNS through p*COLUMNS+COLUMNS-1, and cells past the end of the group are hidden. Tapping a
 * visible cell passes its group position, its image index within the group and its selection mark
 * view to the listener, which is read at click time. The adapter reads the given list directly, so
 * changes show after notifyDataSetChanged.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zhy.petrel.hikvision.com.lib_image.bean.Image;
import zhy.petrel.hikvision.com.lib_image.bean.ImagesGroup;

/**
 * 按日期分组的缩略图列表: 每组一个日期标题, 组内每行 {@link #COLUMNS} 张缩略图
 */
public class ImagesExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Cells per row. getChildrenCount, getChild and getChildView all depend on it, and each new
     * row is built with this many cells.
     */
    public static final int COLUMNS = 3;

    private final Context mContext;
    private final ArrayList<ImagesGroup> mGroupList;
    private final LayoutInflater mInflater;
    private OnImageItemClickedListener mOnImageItemClickedListener;

    public interface OnImageItemClickedListener {
        /**
         * childPosition here is the image index within the group, not the row index.
         */
        void onImageItemClicked(int groupPosition, int childPosition, ImageView selectedBk);
    }

    public ImagesExpandableListAdapter(Context context, ArrayList<ImagesGroup> groupList) {
        mContext = context;
        mGroupList = groupList;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnImageItemClickedListener(OnImageItemClickedListener listener) {
        mOnImageItemClickedListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Rounds up. For example, 7 images with 3 columns gives (7 + 2) / 3 = 3 rows, the last
        // holding one image; an empty group gives 0 rows.
        return (mGroupList.get(groupPosition).getGroupSize() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns only the first image of the row.
        return mGroupList.get(groupPosition).getThumbnailList().get(childPosition * COLUMNS);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Row index within its group; the same id repeats across groups, in line with hasStableIds
        // returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.images_group_item, parent, false);
        }
        TextView dateView = (TextView) convertView.findViewById(R.id.images_group_date_textview);
        dateView.setText(mGroupList.get(groupPosition).getDate());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A recycled row already holds COLUMNS cells, so cells are added only when a new row is
        // inflated.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = (LinearLayout) mInflater.inflate(R.layout.images_row_item, parent, false);
            for (int i = 0; i < COLUMNS; i++) {
                View cell = mInflater.inflate(R.layout.images_grid_item, row, false);
                row.addView(cell);
            }
        }
        // Thumbnail height in pixels, used as the target size for ImageLoader.
        int thumbnailSize = mContext.getResources().getDimensionPixelSize(R.dimen.images_thumbnail_height);
        ImagesGroup group = mGroupList.get(groupPosition);
        for (int i = 0; i < COLUMNS; i++) {
            View cell = row.getChildAt(i);
            // Example: row 2, column 1 gives index 7; with 7 images that cell is past the end and
            // is hidden.
            final int index = childPosition * COLUMNS + i;
            if (index >= group.getGroupSize()) {
                // INVISIBLE keeps the cell's space, so the visible cells stay in their columns.
                // The click listener is cleared because a recycled cell may still carry one from
                // an earlier bind.
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            Image image = group.getThumbnailList().get(index);
            ImageView thumbnailView = (ImageView) cell.findViewById(R.id.images_thumbnail_imageview);
            ImageView videoFlagView = (ImageView) cell.findViewById(R.id.images_video_flag_imageview);
            final ImageView selectedView = (ImageView) cell.findViewById(R.id.images_selected_imageview);

            Bitmap bitmap = ImageLoader.getInstance().loadBitmap(image.getThumbnailPath(), thumbnailSize);
            // A picture falls back to decoding its full image when no thumbnail loads; a video
            // goes straight to the default drawable.
            if (bitmap == null && image.getType() == Image.ImageType.PICTURE) {
                bitmap = ImageLoader.getInstance().loadBitmap(image.getImagePath(), thumbnailSize);
            }
            if (bitmap != null) {
                thumbnailView.setImageBitmap(bitmap);
            } else {
                thumbnailView.setImageResource(R.drawable.images_default_thumbnail);
            }
            videoFlagView.setVisibility(image.getType() == Image.ImageType.VIDEO ? View.VISIBLE : View.GONE);
            // Set on every bind from the Image's flag, since a recycled cell may show a mark from
            // another image.
            selectedView.setVisibility(image.isSelected() ? View.VISIBLE : View.GONE);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageItemClickedListener != null) {
                        // index is fixed per bind, so the listener reports the image this cell
                        // showed when it was bound.
                        mOnImageItemClickedListener.onImageItemClicked(groupPosition, index, selectedView);
                    }
                }
            });
        }
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable as a whole; clicks are handled by the cell listeners.
        return false;
    }
}
