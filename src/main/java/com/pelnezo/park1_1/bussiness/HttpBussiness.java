/*
 * Builds the request parameters for the parking back end's mobile endpoints and hands each request
 * to a shared executor, which reports back through the caller's TextHttpResponseHandler. Each
 * request method creates fresh RequestParams with mimeType set to json. Five of the seven also add
 * the user ID and session ID from the library Config. The URL is the https host from the
 * application Config plus a fixed path, and each call passes a new SyncHttpClient. A singleton
 * from getIns also holds two download flags that other code sets and reads; apart from those
 * flags, nothing is kept between calls.
 */
package com.pelnezo.park1_1.bussiness;

import com.pelnezo.application.Config;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core.AsyncHttpExecute;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpBussiness {

    /**
     * Uses the fully qualified class name, so log lines show the package as well as the class.
     */
    private static final String TAG = HttpBussiness.class.getName();
    private static final int XML = 0;
    private static final int JSON = 1;
    /**
     * Created lazily by getIns and kept for the life of the process.
     */
    private static HttpBussiness instance;

    private RequestParams iBeaconsXMLParams = null;
    private RequestParams iBeaconsJSONParams = null;

    private RequestParams originXMLParams = null;
    private RequestParams originJSONParams = null;

    private boolean downloadParkBeacon = false;
    private boolean downloadParkOrigin = false;


    private HttpBussiness() {
    }

    /**
     * Synchronized so that two threads calling for the first time cannot each construct an
     * instance and overwrite the other.
     */
    public static synchronized HttpBussiness getIns() {
        if (instance == null) {
            instance = new HttpBussiness();
        }
        return instance;
    }

    /**
     * The park ID is turned into text by concatenation, so 12 is sent as "12".
     */
    public void getBeaconInfo(int parkID, TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.add("mimeType", "json");
        // User and session IDs come from the library Config class; the imported application Config
        // supplies only the host.
        params.add("userID", zhy.petrel.hikvision.com.lib_common.data.Config.getIns().getUserID());
        params.add("sessionID", zhy.petrel.hikvision.com.lib_common.data.Config.getIns().getSessionID());
        params.add("parkID", parkID + "");
        String url = "https://" + Config.getMspHost() + "/msp/mobile/getBeaconInfo";
        // A new SyncHttpClient is created per request; the response is delivered only through the
        // given handler.
        AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
    }

    public void getCarNoInfo(String placeNo, TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.add("mimeType", "json");
        params.add("userID", zhy.petrel.hikvision.com.lib_common.data.Config.getIns().getUserID());
        params.add("sessionID", zhy.petrel.hikvision.com.lib_common.data.Config.getIns().getSessionID());
        params.add("placeNo", placeNo);
        // Same endpoint as getCarNumberInfo, but this variant also sends the user and session IDs.
        String url = "https://" + Config.getMspHost() + "/msp/mobile/getPlaceNoRecord";
        AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
    }


    public void getPortalUrl(TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.add("mimeType", "json");
        params.add("userID", zhy.petrel.hikvision.com.lib_common.data.Config.getIns().getUserID());
        params.add("sessionID", zhy.petrel.hikvision.com.lib_common.data.Config.getIns().getSessionID());
        String url = "https://" + Config.getMspHost() + "/msp/mobile/getPortalUrl";
        // Only the URL is logged; the user and session parameters are not written to the log.
        Logger.i(TAG, "getPortalUrl:url=" + url);
        AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
    }

    public void getCarNumberInfo(String placeNo, TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.add("mimeType", "json");
        params.add("placeNo", placeNo);
        // Only mimeType and placeNo are sent to this endpoint, with no user or session fields.
        String url = "https://" + Config.getMspHost() + "/msp/mobile/getPlaceNoRecord";

        Logger.i(TAG, "getCarNoInfo:url=" + url);
        AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
    }


    public void getQrCodeInfo(String qrCodeId, String recordSyscode,
                              TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.add("mimeType", "json");
        params.add("userID", zhy.petrel.hikvision.com.lib_common.data.Config.getIns().getUserID());
        params.add("sessionID", zhy.petrel.hikvision.com.lib_common.data.Config.getIns().getSessionID());
        params.add("qrCodeId", qrCodeId);
        params.add("recordSyscode", recordSyscode);
        String url = "https://" + Config.getMspHost() + "/msp/mobile/getQrCodeInfo";
        AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
    }

    /**
     * Calls the same getQrCodeInfo endpoint as getQrCodeInfo, but identifies the start point by
     * startSpaceSyscode instead of qrCodeId.
     */
    public void getQrCodeInfoForSysCode(String startSpaceSyscode, String recordSyscode,
                                        TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.add("mimeType", "json");
        params.add("userID", zhy.petrel.hikvision.com.lib_common.data.Config.getIns().getUserID());
        params.add("sessionID", zhy.petrel.hikvision.com.lib_common.data.Config.getIns().getSessionID());
        params.add("startSpaceSyscode", startSpaceSyscode);
        params.add("recordSyscode", recordSyscode);
        String url = "https://" + Config.getMspHost() + "/msp/mobile/getQrCodeInfo";
        AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
    }

    public void getSearchRoutes(int sFloorId, double startLat, double startLng,
                                String recordSyscode, TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.add("mimeType", "json");
        params.add("sFloorId", sFloorId + "");
        // Coordinates use Java's double-to-text form, so 30.5 becomes "30.5" and values below
        // 0.001 appear in exponent form, such as "1.0E-4".
        params.add("startLat", startLat + "");
        params.add("startLng", startLng + "");
        // Concatenation turns a null recordSyscode into the text "null" rather than omitting it.
        params.add("recordSyscode", recordSyscode + "");

        String url = "https://" + Config.getMspHost() + "/msp/mobile/searchRoutes";
        AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
    }

    /**
     * This class only stores and returns these two flags; what they mean is decided by the code
     * that reads them.
     */
    public void setDownloadParkBeacon(boolean downloadParkBeacon) {
        this.downloadParkBeacon = downloadParkBeacon;
    }

    public void setDownloadParkOrigin(boolean downloadParkOrigin) {
        this.downloadParkOrigin = downloadParkOrigin;
    }

    public boolean isDownloadParkBeacon() {
        return downloadParkBeacon;
    }

    public boolean isDownloadParkOrigin() {
        return downloadParkOrigin;
    }
}
