/*
 * Shows the user's access QR code as an image. onCreate binds the views, shows the refresh button
 * only when Config's qrCodeType is neither 2 nor 4, and calls initData. The back button closes the
 * screen, and refresh runs initData again. For types 2 and 4, initData encodes the stored card
 * number directly. For any other type it asks RemoteMineDataSource for a dynamic code and encodes
 * the returned string in the success callback. createDimesion turns any non-empty string into a
 * 500 by 500 black and white bitmap set on twoDimensionImg.
 */
package zhy.petrel.hikvision.com.lib_mine.twoDimension;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;

import java.util.Hashtable;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_mine.R;
import zhy.petrel.hikvision.com.lib_mine.dataSource.ConstantsType;
import zhy.petrel.hikvision.com.lib_mine.dataSource.MineDataSource;
import zhy.petrel.hikvision.com.lib_mine.dataSource.RemoteMineDataSource;
import zhy.petrel.hikvision.com.lib_mine.twoDimension.bean.QrCode;

public class TwoDimensionActivity extends BaseActivity implements View.OnClickListener {
    private MineDataSource mMineDataSource;
    private ImageView twoDimensionImg;
    /**
     * These give the size in pixels of both the ZXing bit matrix and the bitmap, so the pixel
     * array holds QR_WIDTH * QR_HEIGHT entries, which is 250000 at these values.
     */
    private int QR_WIDTH = 500;
    private int QR_HEIGHT = 500;
    private TextView outdoor_message_info_txt, load_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_dimension);
        twoDimensionImg = (ImageView) findViewById(R.id.two_dimension_img);
        ImageView activity_head_back = (ImageView) findViewById(R.id.activity_head_back);
        ImageView activity_refresh_img = (ImageView) findViewById(R.id.activity_refresh_img);
        outdoor_message_info_txt = (TextView) findViewById(R.id.outdoor_message_info_txt);
        load_txt = (TextView) findViewById(R.id.two_dimension_load_txt);
        // Types 2 and 4 are drawn from the locally stored card number, so there is nothing to
        // reload and the button is hidden. Every other type fetches its code from the server and
        // can be refreshed.
        if(Config.getIns().getqrCodeType() != 2 && Config.getIns().getqrCodeType() != 4){
            activity_refresh_img.setVisibility(View.VISIBLE);
        }else{
            activity_refresh_img.setVisibility(View.GONE);
        }
        activity_refresh_img.setOnClickListener(this);
        activity_head_back.setOnClickListener(this);
        mMineDataSource = new RemoteMineDataSource();
        initData();
    }

    public void initData() {
        // The loading text is reset on every call, refreshes included, and each branch below
        // decides whether it stays visible.
        load_txt.setText(getString(R.string.loading_txt1));
        if(Config.getIns().getqrCodeType() == 2 || Config.getIns().getqrCodeType() == 4){
            // With no card number, no code is drawn. A toast is shown, both texts are hidden, and
            // any earlier image stays in place.
            if(!StringUtils.isStrEmpty(Config.getIns().getCardnums())){
                createDimesion(Config.getIns().getCardnums());
                load_txt.setVisibility(View.GONE);
                outdoor_message_info_txt.setVisibility(View.VISIBLE);
            }else{
                Toaster.showShort(this, getResources().getString(R.string.card_number_is_null));
                outdoor_message_info_txt.setVisibility(View.GONE);
                load_txt.setVisibility(View.GONE);
            }
        }else{
            mMineDataSource.getDynamicQrCodeForOwner(Config.getIns().getUserID(), Config.getIns().getCardnums(), new MineDataSource.DynamicQrCodeCallBack() {
                @Override
                public void onFailure(String type) {
                    // Only these two failure types are handled. For any other value nothing
                    // changes, so the loading text set in initData stays on screen.
                    if (ConstantsType.NET_WORK_ERROR.equals(type)) {
                        Toaster.showShort(TwoDimensionActivity.this, getString(R.string.network_is_error));
                        outdoor_message_info_txt.setVisibility(View.GONE);
                        load_txt.setVisibility(View.VISIBLE);
                        load_txt.setText(getString(R.string.load_error));
                    } else if (ConstantsType.ERROR_DATA_207.equals(type)) {
                        load_txt.setVisibility(View.GONE);
                        Toaster.showShort(TwoDimensionActivity.this, getResources().getString(R.string.card_number_is_null));
                        outdoor_message_info_txt.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(QrCode qrCode) {
                    load_txt.setVisibility(View.GONE);
                    outdoor_message_info_txt.setVisibility(View.VISIBLE);
                    // A null result still hides the loading text and shows the info text, but it
                    // draws no image.
                    if (qrCode != null) {
                        String url = qrCode.getQrCode();
                        createDimesion(url);
                    }
                }
            });
        }
    }

    public void createDimesion(String url) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The content is encoded as UTF-8, so non-ASCII characters in the string are written
            // as UTF-8 bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // The pixels are laid out row by row, so module (x, y) goes to index y *
                    // QR_WIDTH + x. For example, x = 3, y = 2 gives 2 * 500 + 3 = 1003. Set
                    // modules become opaque black and clear ones opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            // The view's existing layout params are changed in place to 800 by 800 pixels, so the
            // 500 pixel bitmap is shown in a larger view.
            ViewGroup.LayoutParams Params = twoDimensionImg.getLayoutParams();
            Params.height = 800;
            Params.width = 800;
            twoDimensionImg.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // An encoding failure only prints the stack trace. The user sees no message and the
            // current image is left unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_head_back) {
            finish();
        } else if (id == R.id.activity_refresh_img) {
            initData();
        }
    }

}
