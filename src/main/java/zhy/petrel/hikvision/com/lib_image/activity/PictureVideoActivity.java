/*
 * Shows the locally stored pictures and videos grouped by date in an expandable list, with an edit
 * mode for selecting, deleting and sharing items and a full-size viewer otherwise. Each onStart
 * runs LoadThumbnailTask: on a worker thread it has ImagesManager reload local images, re-binds
 * the current selection to the reloaded Image objects, and queues a rebuild of the date groups on
 * the UI thread; onPostExecute then refreshes the adapter and expands every group. The group list,
 * the selection list and the edit flag are shared by the task, the click handlers and the adapter,
 * which holds the same group list instance.
 */
package zhy.petrel.hikvision.com.lib_image.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_image.BaseActivity;
import zhy.petrel.hikvision.com.lib_image.BuildDeleteImageDialog;
import zhy.petrel.hikvision.com.lib_image.ImageLoader;
import zhy.petrel.hikvision.com.lib_image.ImagesExpandableListAdapter;
import zhy.petrel.hikvision.com.lib_image.ImagesManager;
import zhy.petrel.hikvision.com.lib_image.OnDeleteImageListener;
import zhy.petrel.hikvision.com.lib_image.R;
import zhy.petrel.hikvision.com.lib_image.bean.Image;
import zhy.petrel.hikvision.com.lib_image.bean.ImagesGroup;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;

@Route(path = "/image/picture")
public class PictureVideoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mToolbarLayout;

    private ExpandableListView mExpandableListView;
    private View mFooterView;
    private ImagesExpandableListAdapter mExpandableListAdapter;
    /**
     * Passed to the adapter in initView, so it is only ever cleared and refilled in place;
     * reassigning it would leave the adapter showing a stale list.
     */
    private final ArrayList<ImagesGroup> mImagesThumbnailGroupList = new ArrayList<ImagesGroup>();

    /**
     * Images the user has marked in edit mode; restoreImagesSelectStatus may replace the whole
     * list with the matching reloaded objects.
     */
    private List<Image> mSelectedImages = new LinkedList<Image>();

    /**
     * Toggled only by OnEditCancelButtonClicked; decides whether an item tap selects the item or
     * opens the viewer.
     */
    private boolean mIsEditStatus;

    private Button mDeleteButton;
    private Button mShareButton;
    private AlertDialog mDeleteDialog;

    private RelativeLayout mNoImagesTexeView;

    private ImagesManager mImagesManager;

    /**
     * Started from onStart, so the list is reloaded each time the activity becomes visible again,
     * for example after returning from the viewer.
     */
    private class LoadThumbnailTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            Logger.d("------------", "---------------loadThumbnailsInBackground");
            return loadThumbnailsInBackground();
        }

        @Override
        protected void onPostExecute(Object result) {

            // A null result counts as failure and shows the empty view; loadThumbnailsInBackground
            // itself always returns true.
            boolean isSuccess = false;
            if (result != null) {
                isSuccess = (boolean) result;
            }

            if (isSuccess) {
                if (mImagesThumbnailGroupList.isEmpty()) {
                    mNoImagesTexeView.setVisibility(View.VISIBLE);
                } else {
                    mNoImagesTexeView.setVisibility(View.INVISIBLE);
                }
                mExpandableListAdapter.notifyDataSetChanged();
                // Every group is expanded because group clicks are consumed in initView, so the
                // user has no other way to open a group.
                for (int i = 0; i < mExpandableListAdapter.getGroupCount(); i++) {
                    mExpandableListView.expandGroup(i);
                }
            } else {
                mNoImagesTexeView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images_video_activity);

        // Entering this screen resets the unread picture counter to zero.
        Config.getIns().setUnReadPicNums(0);
        initHeadView();
        initView();

        mImagesManager = ImagesManager.getInstance();
        mIsEditStatus = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("------------", "-----------onStart");
        new LoadThumbnailTask()
                .executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the selected flag on each selected Image so those objects do not keep a stale
        // selection after the activity ends.
        clearImagesSelectStatus();
        ImageLoader.getInstance().release();
    }

    private void initView() {

        mExpandableListView = (ExpandableListView) findViewById(R.id.images_listview);
        mFooterView = LayoutInflater.from(this).inflate(R.layout.images_list_footer_view, null);
        mExpandableListView.addFooterView(mFooterView);

        mToolbarLayout = (LinearLayout) findViewById(R.id.images_toolbar_layout);
        mDeleteButton = (Button) findViewById(R.id.images_manager_delete_btn);
        mDeleteButton.setOnClickListener(this);
        // Built once and reused; its confirm callback performs the delete.
        mDeleteDialog = BuildDeleteImageDialog.buildDeleteImageDialog(this, new OnDeleteImageListener() {
            @Override
            public void onDeleteImage() {
                onDeleteComfirmButtonClicked();
            }
        });

        mShareButton = (Button) findViewById(R.id.images_manager_share_btn);
        mShareButton.setOnClickListener(this);

        mNoImagesTexeView = (RelativeLayout) findViewById(R.id.images_no_images_textview);

        mExpandableListAdapter = new ImagesExpandableListAdapter(this, mImagesThumbnailGroupList);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so groups cannot be collapsed.
                return true;
            }
        });

        mExpandableListAdapter.setOnImageItemClickedListener(new ImagesExpandableListAdapter.OnImageItemClickedListener() {
            @Override
            public void onImageItemClicked(int groupPosition, int childPosition, ImageView selectedBk) {
                onImageItemClickedListener(groupPosition, childPosition, selectedBk);
            }
        });

        mToolbarLayout.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
        // A negative top padding equal to the toolbar height collapses the footer's space while
        // not in edit mode.
        mFooterView.setPadding(0, -(int) getResources().getDimension(R.dimen.images_toolbar_height), 0, 0);
        enableToolbarBtns(false);
        enableSharebarBtns(false);
    }

    @Override
    protected void initHeadView() {
        super.initHeadView();
        this.setTitleText(R.string.tx_img_manage);
        this.setMenuText("编辑");
    }

    private void onDeleteComfirmButtonClicked() {
        // The selection list is cleared and the groups are rebuilt from the manager so the deleted
        // items disappear; the title is reset to a count of zero.
        mImagesManager.deleteSelectedImages();
        mSelectedImages.clear();
        // Called on the UI thread here, so runOnUiThread runs the rebuild at once, before
        // notifyDataSetChanged on the next line.
        updateImageGroupList();
        mExpandableListAdapter.notifyDataSetChanged();
        setTitleText(true, 0);

        // The delete button is enabled only while items are selected in edit mode, so here
        // OnEditCancelButtonClicked leaves edit mode, and the empty view is shown.
        if (mImagesThumbnailGroupList.isEmpty()) {
            OnEditCancelButtonClicked();
            mNoImagesTexeView.setVisibility(View.VISIBLE);
        }

    }

    private void onShareComfirmButtonClicked() {
        ArrayList<Uri> shareImageList = mImagesManager.shareSelectedImages();
        // Any URI containing ".mp4" stops the whole share with a toast, and the title is then left
        // unchanged.
        for (int i = 0; i < shareImageList.size(); i++) {
            Uri uri = shareImageList.get(i);
            if (uri.toString().contains(".mp4")){
                Toaster.showShort(this, R.string.not_share_video);
                return;
            }
        }
        if (!shareImageList.isEmpty()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareImageList);
            startActivity(shareIntent);
        }

        setTitleText(true, 0);
    }

    private void updateImageGroupList() {
        // 调用 ImagesManager 将所有缓存的图片拷贝到 ImagesThumbnailGroupList
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The groups are rebuilt in the order getDateList returns; dates whose image list
                // is null or empty get no group.
                mImagesThumbnailGroupList.clear();
                List<String> dateList = mImagesManager.getDateList();
                if (dateList != null && !dateList.isEmpty()) {
                    for (String date : dateList) {
                        List<Image> thumbnailList = mImagesManager.getImageListForDate(date);
                        if (thumbnailList != null && !thumbnailList.isEmpty()) {
                            ImagesGroup group = new ImagesGroup(date, thumbnailList);
                            mImagesThumbnailGroupList.add(group);
                        }
                    }
                }
            }
        });
    }

    // set the images manager title in manage mode
    private void setTitleText(boolean isEditStatus, int count) {
        String title = this.getResources().getString(
                R.string.tx_img_manage);
        if (isEditStatus) {
            // For example, a count of 3 gives the base title followed by "(3)".
            setTitleText(title + "(" + count + ")");
        } else {
            setTitleText(title);
        }
    }

    private void OnEditCancelButtonClicked() {
        // Entering edit mode shows the toolbar and resets the footer padding so the footer becomes
        // visible; the buttons stay disabled until something is selected.
        if (!mIsEditStatus) {
            mIsEditStatus = true;
            setTitleText(true, 0);
            setMenuText("取消");
            mToolbarLayout.setVisibility(View.VISIBLE);
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setPadding(0, 0, 0, 0);
        } else {
            // Leaving edit mode clears the selection, redraws the items, and hides the footer
            // again with a negative padding of its own current height.
            clearImagesSelectStatus();
            mExpandableListAdapter.notifyDataSetChanged();
            setTitleText(false, 0);
            setMenuText("编辑");
            mToolbarLayout.setVisibility(View.GONE);
            mFooterView.setVisibility(View.GONE);
            mFooterView.setPadding(0, -mFooterView.getHeight(), 0, 0);
            enableToolbarBtns(false);
            mIsEditStatus = false;
        }
    }

    private void clearImagesSelectStatus() {
        // With nothing selected there is nothing to clear.
        if (mSelectedImages.isEmpty()) {
            return;
        }
        Iterator<Image> iter = mSelectedImages.iterator();
        while (iter.hasNext()) {
            Image img = iter.next();
            img.setSelected(false);
        }
        mSelectedImages.clear();
    }

    private boolean isEditStatus() {
        return mIsEditStatus;
    }

    private void enableToolbarBtns(boolean enable) {
        mDeleteButton.setEnabled(enable);
    }

    private void enableSharebarBtns(boolean enable) {
        mShareButton.setEnabled(enable);
    }

    private void onDeleteButtonClicked() {
        mDeleteDialog.show();
    }

    private void onImageItemClickedListener(int groupPosition, int childPosition, ImageView selectedView) {
        ImagesGroup group = mImagesThumbnailGroupList.get(groupPosition);

        int groupIndex = groupPosition;

        // 如果已经进入编辑状态，就选中这张图片
        if (isEditStatus()) {

            Image image = group.getThumbnailList().get(childPosition);
            // Each tap toggles the image between selected and unselected and shows or hides its
            // overlay view to match.
            if (!image.isSelected()) {
                image.setSelected(true);
                mSelectedImages.add(image);
                selectedView.setVisibility(View.VISIBLE);
            } else {
                image.setSelected(false);
                mSelectedImages.remove(image);
                selectedView.setVisibility(View.GONE);
            }

            // Delete and share are enabled only while at least one image is selected, and the
            // title shows the running count.
            enableToolbarBtns(mSelectedImages.size() > 0);
            enableSharebarBtns(mSelectedImages.size() > 0);
            setTitleText(true, mSelectedImages.size());

        } else {
            // 如果不处于编辑状态，就查看大图

            // current image position in all images
            int imageIndex = 0;
            // Flattens the position across groups. With group sizes 4 and 3, a tap at group 2,
            // child 1 gives 4 + 3 + 1 = 8, which is passed to ImagesViewActivity as
            // "current_image_index".
            for (int i = 0; i < groupIndex; i++) {
                imageIndex += mImagesThumbnailGroupList.get(i).getGroupSize();
            }
            imageIndex += childPosition;

            Bundle bundle = new Bundle();
            bundle.putInt("current_image_index", imageIndex);
            Intent intent = new Intent(this, ImagesViewActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onClickMenu() {
        OnEditCancelButtonClicked();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Delete only opens the confirmation dialog, while share acts at once.
        if (id == R.id.images_manager_delete_btn) {
            onDeleteButtonClicked();
        } else if (id == R.id.images_manager_share_btn) {
            onShareComfirmButtonClicked();
        }
    }

    /**
     * Runs on the executor thread. The group rebuild is queued to the main thread before this
     * returns, so it runs ahead of onPostExecute.
     */
    private boolean loadThumbnailsInBackground() {
        Log.d("-------------", "--------------loadThumbnailsInBackground");
        mImagesManager.loadLocalImages();
        restoreImagesSelectStatus();
        updateImageGroupList();
        return true;
    }

    /**
     * After a reload the manager holds new Image objects, so each old selection is looked up again
     * by date and name. Matches are marked selected, and entries that getImage returns null for
     * are dropped.
     */
    private void restoreImagesSelectStatus() {
        Log.d("-------------", "--------------selectStatus-----start");
        if (mSelectedImages.isEmpty()) {
            return;
        }
        List<Image> newSelectedImageList = new LinkedList<Image>();
        Iterator<Image> iter = mSelectedImages.iterator();
        while (iter.hasNext()) {
            Image oldImage = iter.next();
            Image image = mImagesManager.getImage(oldImage.getDate(), oldImage.getName());
            if (image != null) {
                image.setSelected(true);
                newSelectedImageList.add(image);
            }
        }
        // The field is replaced rather than edited, so any code still holding the old list sees
        // only the pre-reload objects.
        mSelectedImages = newSelectedImageList;
        Log.d("-------------", "--------------selectStatus-----end");
    }
}
