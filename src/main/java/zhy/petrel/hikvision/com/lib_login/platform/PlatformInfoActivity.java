/*
 * Displays the bound platform's name, its "address:port" text and a QR code of that same text, all
 * read from Config. The QR payload has the form that BindPlatformActivity.decodeSuccess parses, so
 * scanning it binds another device to this server. The modify button reopens BindPlatformActivity
 * on top of this page.
 */
package zhy.petrel.hikvision.com.lib_login.platform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_login.R;

/**
 * (平台信息)
 *
 * @Description shows the platform name, server address and port and its qr code image.
 */
public class PlatformInfoActivity extends BaseActivity {

    protected ImageButton BackButton;
    protected TextView mPlatformNameText, mIpAndPortText, mModifyButton;
    protected ImageView mQRCodesImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_platform_info);
        initView();
    }

    private void initView() {
        BackButton = (ImageButton) findViewById(R.id.login_arrow_back_button);
        mPlatformNameText = (TextView) findViewById(R.id.platform_name_text);
        mQRCodesImage = (ImageView) findViewById(R.id.qr_codes_image);
        mIpAndPortText = (TextView) findViewById(R.id.ip_and_port_text);
        mModifyButton = (TextView) findViewById(R.id.modify_button);

        BackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlatformInfoActivity.this.onBackPressed();
            }
        });
        mModifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlatformInfoActivity.this, BindPlatformActivity.class);
                startActivity(intent);
                // This page is not finished, so it is still on the stack after a rebind.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // If the address or port is unset, Java string concatenation writes the text "null" in its
        // place.
        String mIpAndPort = Config.getIns().getServerAddress() + ":" + Config.getIns()
                .getServerPort();
        mPlatformNameText.setText(Config.getIns().getPlatformName());
        mIpAndPortText.setText(String.format("%s %s",
                getString(R.string.login_ip_and_port), mIpAndPort));
        Bitmap qrCode = generateQRCode(mIpAndPort);
        // If generation failed, qrCode is null and the image view is cleared.
        mQRCodesImage.setImageBitmap(qrCode);

    }

    /**
     * 利用zxing生成二维码
     *
     * @param content 字符串内容
     * @return 二维码图片, 生成失败时为 null
     */
    private Bitmap generateQRCode(String content) {

        Bitmap bitmap = null;
        try {
            // Converts the dimension to pixels, drops the fraction, and uses it for both sides so
            // the code is square.
            int mWidth = (int) getResources().getDimension(R.dimen.qr_code_width_250dp);
            int mHeight = mWidth;
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, mWidth, mHeight);
            bitmap = bitMatrix2Bitmap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        // Reads the size back from the matrix instead of reusing the requested size.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];

        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                // Set modules become black pixels and clear modules white ones.
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                // Row-major index with i as x and j as y; at width 250, the pixel at x=3, y=2 goes
                // to index 3 + 2*250 = 503.
                rawData[i + (j * w)] = color;
            }
        }
        // RGB_565 has no alpha channel, which is enough for black-and-white pixels.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
