/*
 * Shows the user's profile from the shared Config values, masking part of the phone number and ID,
 * and lets the user replace the avatar. Tapping the avatar row opens the gallery picker, and
 * onActivityResult resolves the picked file's path. compressByResolution and the quality loop in
 * compressBitmap then shrink it into a timestamp-named JPEG, which MineHttpBusiness uploads. When
 * the upload succeeds, a refresh_mine_icon broadcast carries the server's photo URL and the avatar
 * view shows the picked image. The other rows open ChangePhoneActivity, route to the verify
 * screen, or close the activity.
 */
package zhy.petrel.hikvision.com.lib_mine.acount;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.asynchttp.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.bean.PhotoUrl;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import zhy.petrel.hikvision.com.lib_common.widget.AvatarImageView;
import zhy.petrel.hikvision.com.lib_mine.R;
import zhy.petrel.hikvision.com.lib_mine.dataSource.MineDataSource;
import zhy.petrel.hikvision.com.lib_mine.dataSource.MineHttpBusiness;
import zhy.petrel.hikvision.com.lib_mine.dataSource.RemoteMineDataSource;

import cybeza.isms.hikvision.com.zhyjtalklib.utils.LocalFileUtil;

public class AcountInfoActivity extends BaseActivity implements View.OnClickListener {

    private AvatarImageView acount_icon_img;
    private TextView acount_name_txt;
    private TextView acount_sex_txt;
    private TextView acount_roomAddress_txt;
    private TextView acount_identityId_txt;
    private TextView acount_birthday_txt;
    private TextView acount_phone_txt;
    /**
     * Request code that ties the gallery pick started in onClick to the result checked in
     * onActivityResult.
     */
    private static final int IMAGE = 1;
    private MineDataSource mMineDataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acount_info);
        initView();
    }

    /**
     * Binds the views and shows the identity text, or the no-data string when it is empty. It
     * registers this activity as the click listener for the four tappable views, then fills the
     * remaining fields through initData.
     */
    public void initView() {
        RelativeLayout acount_icon_rl = (RelativeLayout) findViewById(R.id.acount_icon_rl);
        acount_icon_img = (AvatarImageView) findViewById(R.id.acount_icon_img);
        acount_name_txt = (TextView) findViewById(R.id.acount_name_txt);
        acount_sex_txt = (TextView) findViewById(R.id.acount_sex_txt);
        acount_roomAddress_txt = (TextView) findViewById(R.id.acount_roomAddress_txt);
        acount_identityId_txt = (TextView) findViewById(R.id.acount_identityId_txt);
        acount_birthday_txt = (TextView) findViewById(R.id.acount_birthday_txt);
        acount_phone_txt = (TextView) findViewById(R.id.acount_phone_txt);
        RelativeLayout acount_phone_rl = (RelativeLayout) findViewById(R.id.acount_phone_rl);
        ImageView activity_head_back = (ImageView) findViewById(R.id.activity_head_back);
        RelativeLayout acount_reset_rl = (RelativeLayout) findViewById(R.id.acount_reset_rl);
        TextView acount_identity_txt = (TextView) findViewById(R.id.acount_identity_txt);
        if (!StringUtils.isEmpty(Config.getIns().getIdentity())) {
            acount_identity_txt.setText(Config.getIns().getIdentity());
        } else {
            acount_identity_txt.setText(getString(R.string.no_datas));
        }
        acount_reset_rl.setOnClickListener(this);
        activity_head_back.setOnClickListener(this);
        acount_icon_rl.setOnClickListener(this);
        acount_phone_rl.setOnClickListener(this);
        mMineDataSource = new RemoteMineDataSource();
        initData();
    }

    public void initData() {
        acount_name_txt.setText(Config.getIns().getName());
        // Sex code 1 shows the male string and 2 the female string; any other value leaves the
        // field blank.
        if (Config.getIns().getSex() == 1) {
            acount_sex_txt.setText(getResources().getString(R.string.sex_man));
        } else if (Config.getIns().getSex() == 2) {
            acount_sex_txt.setText(getResources().getString(R.string.sex_women));
        } else {
            acount_sex_txt.setText("");
        }
        acount_roomAddress_txt.setText(Config.getIns().getRoomaddress());
        if (!StringUtils.isEmpty(Config.getIns().getBirthday())) {
            acount_birthday_txt.setText(Config.getIns().getBirthday());
        } else {
            acount_birthday_txt.setText(getResources().getString(R.string.no_datas));
        }
        // The phone number keeps all but positions 3 to 6, so 13812345678 shows as 138****5678
        // followed by " >". Because setCharAt is used, the stored number needs at least seven
        // characters.
        if (!StringUtils.isEmpty(Config.getIns().getUserPhone())) {
            String phone = Config.getIns().getUserPhone();
            StringBuffer str = new StringBuffer(phone);
            str.setCharAt(3, '*');
            str.setCharAt(4, '*');
            str.setCharAt(5, '*');
            str.setCharAt(6, '*');
            acount_phone_txt.setText(str.toString() + " >");
        } else {
            acount_phone_txt.setText(getResources().getString(R.string.no_datas));
        }
        if (!StringUtils.isEmpty(Config.getIns().getIdentityid())) {
            // An ID longer than four characters has its last four replaced, so 110101199001011234
            // shows as 11010119900101****. IDs of one to four characters show the no-data string.
            if (Config.getIns().getIdentityid().length() > 4) {
                String identityid = Config.getIns().getIdentityid();
                StringBuffer str = new StringBuffer(identityid);
                str.setCharAt(str.length() - 1, '*');
                str.setCharAt(str.length() - 2, '*');
                str.setCharAt(str.length() - 3, '*');
                str.setCharAt(str.length() - 4, '*');
                acount_identityId_txt.setText(str);
            } else {
                acount_identityId_txt.setText(getResources().getString(R.string.no_datas));
            }
        } else {
            acount_identityId_txt.setText(getResources().getString(R.string.no_datas));
        }
        String photoUrl = Config.getIns().getPhotourl();
        if (!StringUtils.isEmpty(photoUrl)) {
            // The getPic format is filled with the common base URL and the stored photo path is
            // appended as the url query parameter. With no stored path, the layout's own image
            // stays.
            String headUrl = String.format(ConstantsUrl.URL.getPic, ConstantsUrl.URL.getCommon_url()) + "?url=" + photoUrl;
            // Memory and disk caching are off, so each call loads the image again instead of
            // showing a stale avatar. RGB_565 stores two bytes per pixel, and the default icon
            // covers loading, an empty URI and failure.
            ImageLoader.getInstance().displayImage(headUrl, acount_icon_img, new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_icon)         // resource or drawable
                    .showImageForEmptyUri(R.drawable.default_icon) // resource or drawable
                    .showImageOnFail(R.drawable.default_icon)         // resource or drawable
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build(), null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.acount_icon_rl) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, IMAGE);
        } else if (id == R.id.acount_phone_rl) {
            Intent intent = new Intent(this, ChangePhoneActivity.class);
            startActivity(intent);
        } else if (id == R.id.activity_head_back) {
            finish();
        } else if (id == R.id.acount_reset_rl) {
            // Routes to the verify screen with 105 under intent_user_change_phone_one;
            // ChangePhoneActivity sends 103 under the same key.
            ARouter.getInstance().build("/login/verify").withInt("intent_user_change_phone_one", 105).navigation();
        }
    }

    /**
     * Decodes the picked file at full resolution, not the compressed copy that was uploaded.
     */
    private void showImage(String imagePath) {
        Bitmap bm = BitmapFactory.decodeFile(imagePath);
        acount_icon_img.setImageBitmap(bm);
    }

    /**
     * The first pass sets only the bounds, so the real size is read without allocating pixels. The
     * second pass decodes with inSampleSize set to the smaller of the two integer ratios.
     */
    private static Bitmap compressByResolution(final String imgPath,
                                               final int w, final int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);
        // 图片真实的宽高
        int width = opts.outWidth;
        int height = opts.outHeight;
        // 计算缩放比
        int widthScale = width / w;
        int heightScale = height / h;

        // 取较小的缩放倍数
        int scale;
        if (widthScale < heightScale) {
            scale = widthScale;
        } else {
            scale = heightScale;
        }

        // An image smaller than the target gives a ratio of 0 (for example 800 / 1024). This clamp
        // then decodes it at full size.
        if (scale < 1) {
            scale = 1;
        }
        opts.inSampleSize = scale;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, opts);
    }

    /**
     * Maps the current JPEG size in KB to a quality step: over 1000 gives 60, over 750 gives 40,
     * over 500 gives 20, and 500 or less gives 10. Bigger files therefore drop quality faster.
     */
    private static int getSubtractSize(int imageKB) {
        int result = 10;
        if (imageKB > 1000) {
            result = 60;
        } else if (imageKB > 750) {
            result = 40;
        } else if (imageKB > 500) {
            result = 20;
        } else {
            result = 10;
        }
        return result;
    }

    /**
     * ImageSize is a limit in KB. The method returns null when the source cannot be decoded. After
     * a write error it returns whatever path was assigned before the exception, or the empty
     * string if none was.
     */
    public static String compressBitmap(String srcPath, final int ImageSize) {
        String filePath = "";
        Bitmap bitmap = compressByResolution(srcPath, 1024, 720);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Re-encodes from quality 100 downward until the size fits or quality reaches 0. For
        // example, a 1200 KB first pass drops to quality 40.
        while (baos.toByteArray().length > ImageSize * 1024 && quality > 0) {
            int subtract = getSubtractSize(baos.toByteArray().length / 1024);
            baos.reset();
            // Quality is clamped at 0, so the loop stops at quality 0 even if the output is still
            // over the limit.
            quality = Math.max(quality - subtract, 0);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        try {
            Calendar timeNow = Calendar.getInstance();
            // Builds a 17-digit name of year, month, day, hour, minute, second and millisecond.
            // Month gets +1 because Calendar.MONTH counts from 0, so 5 March 2024 at 09:07:03.045
            // becomes 20240305090703045.
            String timeString = String.format("%04d%02d%02d%02d%02d%02d%03d", timeNow.get(Calendar.YEAR), timeNow.get(Calendar.MONTH) + 1,
                    timeNow.get(Calendar.DAY_OF_MONTH), timeNow.get(Calendar.HOUR_OF_DAY), timeNow.get(Calendar.MINUTE), timeNow.get(Calendar.SECOND), timeNow
                            .get(Calendar.MILLISECOND));
            filePath = LocalFileUtil.getFileFullPath(LocalFileUtil.getFormatedFileName(timeString), true);
            FileOutputStream fos = new FileOutputStream(new File(filePath));
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            // Frees the pixel memory once the JPEG bytes are in baos. The bitmap cannot be drawn
            // after this.
            bitmap.recycle();
        }
        return filePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker gives a non-OK result or null data, and nothing happens.
        if (requestCode == IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            // Reads the picked image's file path from the MediaStore DATA column of the first row.
            Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            final String imagePath = c.getString(columnIndex);
            c.close();
            LoadingUtil.show(this, R.string.loading_update);
            // Compresses to at most 200 KB while the loading dialog is shown.
            String newPath = compressBitmap(imagePath, 200);
            // compressBitmap returns null when the picked image cannot be decoded
            File file = newPath != null ? new File(newPath) : null;
            // Uploads only a file that exists and is non-empty, which covers both the null and the
            // failed-write results of compressBitmap.
            if (file != null && file.exists() && file.length() > 0) {
                MineHttpBusiness.getInstance().uploadHeadPic(Config.getIns().getUserID(), file, new NetCallBack() {
                    @Override
                    protected void onFailure(int statusCode, Throwable error) {
                        LoadingUtil.cancel();
                    }

                    @Override
                    protected void onSuccess(JSONObject response) {
                        LoadingUtil.cancel();
                        try {
                            int status = response.getInt("Status");
                            if (status == 200) {
                                // Params holds a JSON string parsed into PhotoUrl. Its URL is
                                // broadcast so other screens can refresh their avatar.
                                PhotoUrl photoUrl = JSON.parseObject(response.getString("Params"), PhotoUrl.class);
                                if (photoUrl != null) {
                                    Intent intent = new Intent("refresh_mine_icon");
                                    intent.putExtra("imagePath", photoUrl.getPhotoUrl());
                                    sendBroadcast(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after any successful HTTP response, so the local image is shown
                        // even when Status is not 200 or parsing fails.
                        showImage(imagePath);
                    }
                });
            } else {
                // With no file to upload, only the dialog is dismissed and the avatar stays as it
                // was.
                LoadingUtil.cancel();
            }
        }
    }
}
