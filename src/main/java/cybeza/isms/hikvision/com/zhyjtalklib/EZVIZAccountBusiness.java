/*
 * Caches account and HTTP request parameters read from the EZOpenSDK singleton, behind one lazily
 * created shared instance. The access token comes from the SDK's public getEZAccessToken, and a
 * failed read can record an error code with ErrorsManager. Every other parameter is fetched by
 * calling the SDK's private getHTTPPublicParam with a key string through getPrivateMethodInvoke,
 * then stored in its own field. Each getter reuses its field once it holds a non-empty value, so
 * the SDK is queried again only while the cached value is null or empty.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAccessToken;

import java.lang.reflect.Method;

import cybeza.isms.hikvision.com.zhyjtalklib.error.ErrorsManager;
import cybeza.isms.hikvision.com.zhyjtalklib.error.LastErrorCode;

public class EZVIZAccountBusiness {

    private static final String GET_HTTP_PARAM_METHOD_NAME = "getHTTPPublicParam";
    private static EZVIZAccountBusiness mSingleton = null;
    private String mAccessToken;
    private String mClientType;
    private String mNetType;
    private String mOsVersion;
    private String mFeatureCode;
    private String mSdkVersion;
    private String mAppId;

    /**
     * Synchronized so concurrent first calls still create exactly one instance.
     */
    public static synchronized EZVIZAccountBusiness getInstance() {
        if (mSingleton == null) {
            mSingleton = new EZVIZAccountBusiness();
        }
        return mSingleton;
    }

    /**
     * Returns true only when the SDK holds a token object whose string is non-null and non-empty,
     * and caches that string in mAccessToken. If the SDK has no token object, mAccessToken keeps
     * its previous value. When sendErrorState is true, either failure records
     * ERROR_WEB_ACCESS_TOKEN_INVAILD as the last error.
     */
    public boolean verifyAccessToken(boolean sendErrorState) {
        boolean isTokenValid = false;
        EZOpenSDK ins = EZOpenSDK.getInstance();
        EZAccessToken ezAccessToken = ins.getEZAccessToken();
        if (ezAccessToken == null) {
            if (sendErrorState) ErrorsManager.getInstance()
                    .setLastError(LastErrorCode.ERROR_WEB_ACCESS_TOKEN_INVAILD);
        } else {
            mAccessToken = ezAccessToken.getAccessToken();
            if (mAccessToken != null && !mAccessToken.isEmpty()) {
                isTokenValid = true;
            } else if (sendErrorState) {
                ErrorsManager.getInstance()
                        .setLastError(LastErrorCode.ERROR_WEB_ACCESS_TOKEN_INVAILD);
            }
        }
        return isTokenValid;
    }

    /**
     * Serves the cached token when it is non-empty; otherwise refreshes it through
     * verifyAccessToken with error reporting and returns whatever that stored, which may still be
     * null or empty.
     */
    public String getAccessToken() {
        String accessToken = mAccessToken;
        if (mAccessToken == null || mAccessToken.equals("")) {
            verifyAccessToken(true);
            accessToken = mAccessToken;
        }
        return accessToken;
    }

    /**
     * If the SDK instance is null, the cached value, possibly null or empty, is returned
     * unchanged. If the reflective call throws, the stack trace is printed, null is returned and
     * the field is left as it was, so the next call retries.
     */
    public String getClientType() {
        if (mClientType == null || mClientType.equals("")) {
            EZOpenSDK ins = EZOpenSDK.getInstance();
            if (ins != null) {
                try {
                    mClientType = (String) getPrivateMethodInvoke(ins, GET_HTTP_PARAM_METHOD_NAME,
                            new Class<?>[] { String.class }, "clientType");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return mClientType;
    }

    /**
     * Same lazy reflective lookup as getClientType, using the featureCode key.
     */
    public String getFeatureCode() {
        if (mFeatureCode == null || mFeatureCode.equals("")) {
            EZOpenSDK ins = EZOpenSDK.getInstance();
            if (ins != null) {
                try {
                    mFeatureCode = (String) getPrivateMethodInvoke(ins, GET_HTTP_PARAM_METHOD_NAME,
                            new Class<?>[] { String.class }, "featureCode");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return mFeatureCode;
    }

    /**
     * Same lazy reflective lookup, using the osVersion key.
     */
    public String getOsVersion() {
        if (mOsVersion == null || mOsVersion.equals("")) {
            EZOpenSDK ins = EZOpenSDK.getInstance();
            if (ins != null) {
                try {
                    mOsVersion = (String) getPrivateMethodInvoke(ins, GET_HTTP_PARAM_METHOD_NAME,
                            new Class<?>[] { String.class }, "osVersion");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return mOsVersion;
    }

    /**
     * Same lazy reflective lookup, using the netType key.
     */
    public String getNetType() {
        if (mNetType == null || mNetType.equals("")) {
            EZOpenSDK ins = EZOpenSDK.getInstance();
            if (ins != null) {
                try {
                    mNetType = (String) getPrivateMethodInvoke(ins, GET_HTTP_PARAM_METHOD_NAME,
                            new Class<?>[] { String.class }, "netType");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return mNetType;
    }

    /**
     * Same lazy reflective lookup, using the sdkVersion key.
     */
    public String getSdkVersion() {
        if (mSdkVersion == null || mSdkVersion.equals("")) {
            EZOpenSDK ins = EZOpenSDK.getInstance();
            if (ins != null) {
                try {
                    mSdkVersion = (String) getPrivateMethodInvoke(ins, GET_HTTP_PARAM_METHOD_NAME,
                            new Class<?>[] { String.class }, "sdkVersion");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return mSdkVersion;
    }

    /**
     * Same lazy reflective lookup, using the appID key.
     */
    public String getAppId() {
        if (mAppId == null || mAppId.equals("")) {
            EZOpenSDK ins = EZOpenSDK.getInstance();
            if (ins != null) {
                try {
                    mAppId = (String) getPrivateMethodInvoke(ins, GET_HTTP_PARAM_METHOD_NAME,
                            new Class<?>[] { String.class }, "appID");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return mAppId;
    }

    /**
     * Looks the method up with getDeclaredMethod, which finds only methods declared directly on
     * the object's runtime class, not inherited ones. It makes the method accessible before
     * invoking it, and passes on any lookup or invocation exception to the caller.
     */
    private Object getPrivateMethodInvoke(Object object, String function,
            Class<?>[] paramterClass, Object... argList) throws Exception {
        Class<?>[] parameterTypes = null;
        // A null argument array means a lookup with no parameter types; otherwise the given types
        // must match the declared signature exactly.
        if (argList != null) parameterTypes = paramterClass;

        Method method =
                object.getClass().getDeclaredMethod(function, parameterTypes);
        method.setAccessible(true);
        return method.invoke(object, argList);
    }

}
