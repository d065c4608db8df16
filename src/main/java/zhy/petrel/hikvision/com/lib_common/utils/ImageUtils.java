/*
 * Downloads images through one shared AsyncHttpClient and shows them in ImageViews. Each request
 * tags its view with the URL, and the decoded bitmap is set only if the tag still holds that URL
 * when the bytes arrive. Failures are only logged.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Description ：图片加载（平台的图片接口，自签名证书）
 */
public class ImageUtils {

    /**
     * 平台使用自签名证书，客户端不校验证书
     */
    private static final AsyncHttpClient sClient = new AsyncHttpClient(true, 80, 443) {
        // 每个请求使用自己的 HttpContext（以客户端的为父），同时下载的图片不再共用连接
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * 下载 url 的图片显示到 view；view 在下载期间换了地址（列表复用）则丢弃
     */
    public static void loadImageView(final String url, final ImageView view) {
        // The tag is set before the request, so a later call on the same view replaces it: if a
        // recycled row moves from URL A to B, A's late response sees tag B and is dropped.
        view.setTag(url);
        sClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Bytes that are not a decodable image give a null bitmap, and the view keeps its
                // previous image.
                Bitmap bitmap = responseBody == null ? null
                        : BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                if (bitmap != null && url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure only logs the status code; the view keeps whatever it showed before.
                Logger.e("ImageUtils", "load " + url + " failed: " + statusCode);
            }
        });
    }
}
