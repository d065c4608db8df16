// Stand-in for the community platform (msp) server; not the vendor's code.
package platform;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 平台服务替身：127.0.0.1 上的 HTTPS 服务，处理 /msp/mobile/&lt;name&gt;。
 * 每组接口一个类，在构造时登记到 mCalls（新增一组只需加一行）。
 */
public class PlatformServer {
    public static final String PATH = "/msp/mobile/";
    public static final String DEFAULT_DATA = "stubs/platform/platform-data.json";
    private static final char[] STORE_PASS = "platform".toCharArray();
    /** 证书只生成一次，同一进程内多次启动共用 */
    private static SSLContext sSslContext;

    private final Map<String, Call> mCalls = new HashMap<>();
    private final PlatformState mState;
    private HttpsServer mServer;
    private ExecutorService mExecutor;

    /** 一个接口：由请求和状态算出回复 */
    public interface Call {
        Reply handle(Request req, PlatformState state);
    }

    private PlatformServer(PlatformState state) {
        mState = state;
        // 接口分组登记
        CommonCalls.register(this);
        LoginCalls.register(this);

        // 消息
        MessageCalls.register(this);

        // 访客预约
        AppointCalls.register(this);

        // 停车
        ParkCalls.register(this);

        // 我的
        MineCalls.register(this);

        // 对讲与开门
        ZhyCalls.register(this);

    }

    /** 以 stubs/platform/platform-data.json 为初始状态启动；port 为 0 时取空闲端口 */
    public static PlatformServer start(int port) {
        return start(port, PlatformState.load(DEFAULT_DATA));
    }

    public static PlatformServer start(int port, PlatformState state) {
        PlatformServer server = new PlatformServer(state);
        try {
            server.open(port);
        } catch (Exception e) {
            throw new IllegalStateException("platform server failed to start", e);
        }
        return server;
    }

    /** 登记一个接口（同名覆盖） */
    public void on(String name, Call call) {
        mCalls.put(name, call);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public PlatformState getState() {
        return mState;
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        PlatformServer server = start(port);
        System.out.println(server.getPort());
    }

    private void open(int port) throws Exception {
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mServer.createContext("/", this::serve);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        int httpCode = 200;
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith(PATH) ? path.substring(PATH.length()) : "";
            Call call = mCalls.get(name);
            if (call == null) {
                httpCode = 404;
                reply = Reply.status(404, "接口不存在: " + path);
            } else {
                Request req = new Request(ex);
                synchronized (mState) {
                    reply = call.handle(req, mState);
                }
            }
        } catch (Exception e) {
            httpCode = 500;
            reply = Reply.status(500, "服务器内部错误: " + e);
        }
        byte[] body = reply.body();
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(httpCode, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** 用 keytool 生成 127.0.0.1 的自签名证书 */
    private static synchronized SSLContext sslContext() throws Exception {
        if (sSslContext != null) {
            return sSslContext;
        }
        File dir = File.createTempFile("platform-ks", "");
        dir.delete();
        dir.mkdirs();
        File store = new File(dir, "platform.p12");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "platform", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(STORE_PASS), "-keypass", new String(STORE_PASS))
                .redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, STORE_PASS);
        }
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        sSslContext = ctx;
        return ctx;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** 一次请求：方法、查询参数与表单参数（表单优先）、原始请求体 */
    public static class Request {
        private final String mContentType;
        private final byte[] mBody;
        private final Map<String, String> mParams = new LinkedHashMap<>();
        private final String mHost;

        Request(HttpExchange ex) throws IOException {
            mHost = ex.getRequestHeaders().getFirst("Host");
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            mContentType = ct == null ? "" : ct;
            try (InputStream in = ex.getRequestBody()) {
                mBody = readAll(in);
            }
            parse(ex.getRequestURI().getRawQuery());
            if (mContentType.isEmpty() || mContentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(mBody, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                mParams.put(key, value);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** 请求所到的地址 https://主机:端口（取自 Host 头） */
        public String getBaseUrl() {
            return "https://" + mHost;
        }

        public String getContentType() {
            return mContentType;
        }

        public byte[] getBody() {
            return mBody;
        }

        public Map<String, String> getParams() {
            return mParams;
        }

        /** 参数值，缺省为 null */
        public String get(String key) {
            return mParams.get(key);
        }

        /** 参数值，缺省或为空时为 "" */
        public String str(String key) {
            String v = mParams.get(key);
            return v == null ? "" : v.trim();
        }

        /** 整数参数，缺省或非数字时为 def */
        public int intValue(String key, int def) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** 回复：信封 {"Status","Description","Params"}，或原始字节（如图片） */
    public static class Reply {
        private final int mStatus;
        private final String mDescription;
        private final JsonObject mParams;
        private final String mRawType;
        private final byte[] mRaw;

        private Reply(int status, String description, JsonObject params, String rawType, byte[] raw) {
            mStatus = status;
            mDescription = description == null ? "" : description;
            mParams = params == null ? new JsonObject() : params;
            mRawType = rawType;
            mRaw = raw;
        }

        public static Reply ok(JsonObject params) {
            return new Reply(200, "成功", params, null, null);
        }

        public static Reply ok() {
            return ok(null);
        }

        public static Reply status(int status, String description) {
            return new Reply(status, description, null, null, null);
        }

        public static Reply status(int status, String description, JsonObject params) {
            return new Reply(status, description, params, null, null);
        }

        /** 非信封的原始内容，如 getPic 的图片 */
        public static Reply raw(String contentType, byte[] body) {
            return new Reply(200, "", null, contentType, body);
        }

        public int getStatus() {
            return mStatus;
        }

        String contentType() {
            return mRaw != null ? mRawType : "application/json;charset=UTF-8";
        }

        byte[] body() {
            if (mRaw != null) {
                return mRaw;
            }
            JsonObject env = new JsonObject();
            env.addProperty("Status", mStatus);
            env.addProperty("Description", mDescription);
            env.add("Params", mParams);
            return env.toString().getBytes(StandardCharsets.UTF_8);
        }
    }
}
