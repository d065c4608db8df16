/*
 * Sends HTTP POST requests for the library and parses XML replies. Form-parameter requests go
 * straight to the shared asynchronous client or to a caller's SyncHttpClient. Command requests are
 * first wrapped by packageMagXml into a MagMessage envelope, encoded by createEntity and sent with
 * the headers from createHeaders. Results come back through the caller's response handler, and
 * parser can turn reply text into an object. Each call that takes a SyncHttpClient sets the
 * persistent cookie store on it, so cookies from one synchronous request carry over to the next.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.simpleframework.xml.core.Persister;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;

/**
 * 异步请求类 异步获取网络数据的具体实现类
 *
 */
public class AsyncHttpExecute {
    private static final String TAG = AsyncHttpExecute.class.getSimpleName();
    /**
     * Twenty seconds, applied only to SyncHttpClient instances passed into execute.
     */
    private static final int TIME_OUT = 20 * 1000;
    private static final int RETRIES = 3;
    /**
     * 平台使用自签名证书，客户端不校验证书
     */
    private final AsyncHttpClient client = new AsyncHttpClient(true, 80, 443) {
        // 每个请求使用自己的 HttpContext（以客户端的为父），同时发出的请求不再共用连接
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    /**
     * Created lazily by getIns. The public constructor still allows separate instances, each with
     * its own asynchronous client.
     */
    private static AsyncHttpExecute sInstance;
    private final static String STORE_ALIAS = "ivms8700";
    private final static String STORE_PASS = "ivms8700";
    private Context mContext;
    private KeyStore mStore;
    /**
     * A PersistentCookieStore keeps its cookies in the app's shared preferences, so they outlive
     * the process. It is attached to the synchronous clients passed to two of the execute
     * overloads.
     */
    private final CookieStore cookieStore;

    public AsyncHttpExecute(boolean isDebug) {
        mContext = BaseApplication.getIns();
        cookieStore = new PersistentCookieStore(mContext);
    }

    public static synchronized AsyncHttpExecute getIns() {
        if (sInstance == null) {
            sInstance = new AsyncHttpExecute(false);
        }
        return sInstance;
    }

    /**
     * 解析xml
     */
    public Object parser(String str, Class<?> clazz) {
        Object obj = null;
        Persister persister;
        try {
            // Returns null for an empty string, a null class, or any exception while reading, such
            // as XML that does not fit the class's mapping, so callers must null-check the result.
            if (StringUtils.isStrEmpty(str) || clazz == null) {
                return obj;
            }
            persister = new Persister();
            // The text is encoded to UTF-8 bytes and read back with a UTF-8 reader, so the
            // Persister receives the same characters.
            InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(str.getBytes("UTF-8")), "utf-8");
            obj = persister.read(clazz, reader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 执行请求
     *
     * @param url     请求地址
     * @param handler 响应处理，为空时不发送请求
     */
    public void execute(String url, AsyncHttpResponseHandler handler) {
        // With a null handler there is nowhere to report a result, so nothing is sent.
        if (handler == null) {

            return;
        }
        try {
            client.post(url, handler);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception thrown while starting the request, such as a malformed URL, is reported
            // as a failure with status 0 and no headers or body. Callers therefore handle it like
            // any other failed request.
            handler.sendFailureMessage(0, null, null, e);
        }
    }

    /**
     * 执行请求
     *
     * @param url     请求地址
     * @param params  请求参数
     * @param handler 响应处理，为空时不发送请求
     */
    public void execute(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // Both params and handler are required; if either is null, nothing is sent and no callback
        // fires.
        if (params == null || handler == null) {

            return;
        }
        try {
            client.post(url, params, handler);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendFailureMessage(0, null, null, e);
        }
    }

    /**
     * 执行请求
     *
     * @param url     请求地址
     * @param params  请求参数
     * @param handler 响应处理，为空时不发送请求
     * @param client  同步请求客户端
     */
    public void execute(String url, RequestParams params, AsyncHttpResponseHandler handler, SyncHttpClient client) {
        if (params == null || handler == null || client == null) {

            return;
        }
        try {
            // Set on every call because the caller owns this client; it makes each synchronous
            // request share the same persistent cookies.
            client.setCookieStore(cookieStore);
            // 没有内置证书库 (mStore) 时与异步客户端一样接受平台的自签名证书
            SSLSocketFactory sslSocketFactory = mStore == null ? MySSLSocketFactory.getFixedSocketFactory()
                    : new SecureSocketFactory(mStore, STORE_ALIAS);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            client.setSSLSocketFactory(sslSocketFactory);
            client.setTimeout(TIME_OUT);
            client.setMaxConnections(RETRIES);
            // SyncHttpClient runs the request on the calling thread and calls the handler before
            // returning. This overload therefore cannot run on the Android main thread, which
            // forbids network access.
            client.post(url, params, handler);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendFailureMessage(0, null, null, e);
        }
    }

    /**
     * 执行请求
     *
     * @param context
     * @param url
     * @param cmd
     * @param params
     * @param handler
     * @param client
     */
    public void execute(Context context, String url, int cmd, String params, AsyncHttpResponseHandler handler, SyncHttpClient client) {
        // These command overloads have no null checks. Any failure while setting up or starting
        // the request is only printed, and unlike the form-parameter overloads, the handler gets
        // no failure callback.
        String result = packageMagXml(cmd, params);
        try {
            client.setCookieStore(cookieStore);
            MySSLSocketFactory sslSocketFactory = new MySSLSocketFactory(mStore);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            client.setSSLSocketFactory(sslSocketFactory);
            client.setTimeout(TIME_OUT);
            client.setMaxConnections(RETRIES);
            client.post(context, url, createHeaders(), createEntity(result), null, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行请求
     *
     * @param context
     * @param url
     * @param cmd
     * @param params
     * @param handler
     */
    public void execute(Context context, String url, int cmd, String params, AsyncHttpResponseHandler handler) {
        // Same envelope and headers as the synchronous variant, but sent on the shared
        // asynchronous client. The call returns at once and no cookie store is set here.
        String result = packageMagXml(cmd, params);
        try {
            client.post(context, url, createHeaders(), createEntity(result), null, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建请求头
     */
    private Header[] createHeaders() {
        Header[] headers = null;
        ArrayList<BasicHeader> list = new ArrayList<BasicHeader>();
        try {
            list.add(new BasicHeader("Connection", "Keep-Alive"));
            list.add(new BasicHeader("Content-Type", "application/x-www-urlencoded"));
            list.add(new BasicHeader("; charset=", "UTF-8"));
            headers = new Header[list.size()];
            headers = list.toArray(headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headers;
    }

    /**
     * 封装协议头
     */
    private String packageMagXml(int cmd, String params) {
        // Params is inserted without escaping, so it must already be well-formed XML content, and
        // a null params becomes the text "null". For example, cmd 7 with params <A>1</A> gives
        // <MagMessage><Version>0.1</Version><Sequence>1</Sequence><CommandType>0</CommandType><Command>7</Command><Params><A>1</A></Params></MagMessage>.
        // Version, sequence and command type are the same for every request.
        StringBuffer sb = new StringBuffer();
        sb.append("<MagMessage>");
        sb.append("<Version>0.1</Version>");
        sb.append("<Sequence>1</Sequence>");
        sb.append("<CommandType>0</CommandType>");
        sb.append("<Command>").append(cmd).append("</Command>");
        sb.append("<Params>").append(params).append("</Params>");
        sb.append("</MagMessage>");

        return sb.toString();
    }

    private HttpEntity createEntity(String result) {
        HttpEntity entity = null;
        try {
            // Returns null for an empty string. packageMagXml never returns an empty string, so
            // the command overloads always get an entity.
            if (!StringUtils.isStrEmpty(result)) {
                byte[] data = result.getBytes("utf-8");
                entity = new ByteArrayEntity(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }
}
