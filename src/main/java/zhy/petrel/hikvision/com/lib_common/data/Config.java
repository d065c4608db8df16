/*
 * Process-wide settings store backed by two SharedPreferences files: the session id goes to a user
 * file and every other value to the main file. Setters write with apply, so getters see the new
 * value at once while the disk write happens in the background. Getters return an empty string,
 * zero or false when a key is absent. The single instance is built on the first getIns through a
 * holder class, which needs both application singletons ready at that moment, and a few setters
 * normalise values or also push them into another Config class.
 */
package zhy.petrel.hikvision.com.lib_common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;

public class Config {

    private static final String USER_INFO_FILE = "user_info_file";
    /**
     * Used only with the user file; USER_ID, though grouped here, is stored in the main file.
     */
    private static final String SESSION_ID = "sessionId";
    private static final String USER_ID = "userId";

    /**
     * Main settings file, opened once in the constructor; it holds every value except the session
     * id.
     */
    private SharedPreferences sp;
    private static final String CONFIG_FILE_NAME = "hikvision_conf";
    private static final String PLATFORM_NAME = "platform_name";
    /**
     * SERVER_ADDRS and SERVER_ADDRESS are distinct keys, so setServerAdd and setServerAddress
     * store independent values; only the latter feeds hasConfigAddress and the picture URL.
     */
    private static final String SERVER_ADDRS = "server_addr";
    private static final String SERVER_ADDRESS = "server_address";
    private static final String SERVER_PORT = "server_port";
    private static final String AUTO_LOGIN = "auto_login";

    private static final String USER_PHONE = "user_phone";
    private static final String USER_PASSWORD = "user_password";
    private static final String BASE_VERSION = "base_version";
    private static final String PASSWORD_LEVEL = "password_level";

    private static final String NAME = "name";
    private static final String SEX = "sex";
    private static final String PHOTOURL = "photoUrl";
    private static final String IDENTITYID = "identityId";
    private static final String BIRTHDAY = "birthday";
    private static final String ROOMADDRESS = "roomAddress";
    private static final String OUTDOORLIST = "outDoorList";
    private static final String DEPLOYSTATUS = "deployStatusType";
    private static final String SCENEMODE = "sceneMode";
    private static final String SESSIONID = "sessionId";
    private static final String FACEIMAGEPATH = "faceImagePath";
    private static final String DEVICESERIAL = "deviceSerial";
    private static final String DEVICEID = "deviceId";
    private static final String CARDNUMS = "cardNums";

    private static final String UNREADPICNUMS = "unReadPicNums";
    private static final String IDENTITY = "identity";
    private static final String CAPTUREPICPATH = "capturePicPath";

    private static final String DEVICETOKEN = "deviceToken";
    private static final String APPKEY = "appKey";


    private static final String QRCODETYPE = "qrCodeType";
    private static final String ADDISSUCCESS = "addIsSuccess";
    private static final String APPOINTMENTSHOW = "appiontmentshow";
    private static final String PARKSHOW = "parkshow";
    private static final String VIDEOINTERCOMSHOW = "videointercomshow";
    private static final String LOGINPHONE = "loginphone";
    private static final String LogsIndex = "LogsIndex";
    /**
     * User file, which holds only the session id in this class.
     */
    private SharedPreferences user = null;

    private Config(){
        // The two files come from BaseApplication and BaseAplication respectively; both getIns
        // calls must return a usable context when the singleton is first built.
        sp = BaseApplication.getIns().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        user = BaseAplication.getIns().getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
    }

    public static Config getIns(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Defaults to 0 before any index is stored.
     */
    public int getLogsIndex() {
        return sp.getInt(LogsIndex,0);
    }

    public void setLogsIndex(int logsIndex) {
        // Only exactly 10 wraps: storing 10 saves 0, while 11 or -1 are saved unchanged, so the
        // wrap works only for callers that advance one step at a time.
        if(logsIndex==10)
            logsIndex=0;
        sp.edit().putInt(LogsIndex,logsIndex).apply();
    }

    public void setServerAdd(String serverAdd){
        sp.edit().putString(SERVER_ADDRS, serverAdd).apply();
    }

    /**
     * Returns an empty string when never set, not null.
     */
    public String getServerAdd(){
        return sp.getString(SERVER_ADDRS, "");
    }

    public void setServerAddress(String serAdd){
        sp.edit().putString(SERVER_ADDRESS, serAdd).apply();
    }

    public String getServerAddress(){
        return sp.getString(SERVER_ADDRESS, "");
    }

    public void setServerPort(String port){
        sp.edit().putString(SERVER_PORT, port).apply();
    }

    /**
     * The port is kept as a string, so it goes into the URL as is, without range checks.
     */
    public String getServerPort(){
        return sp.getString(SERVER_PORT, "");
    }

    public void setUserID(String userID){
        sp.edit().putString(USER_ID, userID).apply();
    }

    public String getUserID(){
        return sp.getString(USER_ID, "");
    }

    /**
     * Returns null unless both address and port are non-empty; otherwise it formats them into an
     * https URL on that host and port ending in /msp/mobile/getPic.
     */
    public String getQRPicFullAddress(){
        String url = null;
        if(hasConfigAddress()){
            url = String.format("https://%s:%s/msp/mobile/getPic", getServerAddress(), getServerPort());
        }
        return url;
    }

    public boolean hasConfigAddress() {
        String ip = getServerAddress();
        String port  =getServerPort();
        // TextUtils.isEmpty treats null and the empty string alike, so a stored empty value counts
        // as unset.
        return !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port);
    }

    public String getSessionID(){
        // Reads from the user file, unlike every other getter here, which reads the main file.
        return user.getString(SESSION_ID, "");
    }

    public void setSessionID(String sessionID){
        user.edit().putString(SESSION_ID, sessionID).apply();
    }

    public String getBaseVersion(){
        return sp.getString(BASE_VERSION, "");
    }

    public void setBaseVersion(String base_version){
        sp.edit().putString(BASE_VERSION, base_version).apply();
    }

    public String getPlatformName(){
        return sp.getString(PLATFORM_NAME, "");
    }

    public void setPlatformName(String platform_name){
        sp.edit().putString(PLATFORM_NAME, platform_name).apply();
    }

    public void setAutoLogin(boolean auto_login){
        sp.edit().putBoolean(AUTO_LOGIN, auto_login).apply();
    }

    /**
     * False until auto login has been stored as true.
     */
    public boolean isAutoLogin(){
        return sp.getBoolean(AUTO_LOGIN, false);
    }

    public void setName(String name) {
        sp.edit().putString(NAME, name).apply();
        // Also copies the name into com.pelnezo.application.Config as its person name.
        com.pelnezo.application.Config.getIns().setPersonName(name);
    }

    /**
     * Returns only this file's copy; the value pushed into the other Config is not read back.
     */
    public String getName() {
        return sp.getString(NAME, "");
    }

    public void setUserPhone(String userPhone) {
        sp.edit().putString(USER_PHONE, userPhone).apply();
        // Also copies the phone into the name field of com.pelnezo.application.Config.
        com.pelnezo.application.Config.getIns().setName(userPhone);
    }

    public String getUserPhone() {
        return sp.getString(USER_PHONE, "");
    }

    public void setPassword(String password) {
        sp.edit().putString(USER_PASSWORD, password).apply();
    }

    public String getPassword() {
        return sp.getString(USER_PASSWORD, "");
    }

    /**
     * Stored as an int; defaults to 0 when never set.
     */
    public int getPasswordLevel() {
        return sp.getInt(PASSWORD_LEVEL, 0);
    }

    public void setPasswordLevel(int pswLevel) {
        sp.edit().putInt(PASSWORD_LEVEL,pswLevel).apply();
    }

    /**
     * Stored as an int with default 0; no range is enforced on write.
     */
    public int getSex() {
        return sp.getInt(SEX,0);
    }

    public void setSex(int sex) {
        sp.edit().putInt(SEX,sex).apply();
    }

    public String getPhotourl() {
        return sp.getString(PHOTOURL,"");
    }

    public void setPhotourl(String photourl) {
        sp.edit().putString(PHOTOURL,photourl).apply();
    }

    public String getIdentityid() {
        return sp.getString(IDENTITYID,"");
    }

    public void setIdentityid(String identityid) {
        sp.edit().putString(IDENTITYID,identityid).apply();
    }

    public String getBirthday() {
        return sp.getString(BIRTHDAY,"");
    }

    public void setBirthday(String birthday) {
        sp.edit().putString(BIRTHDAY,birthday).apply();
    }

    public String getRoomaddress() {
        return sp.getString(ROOMADDRESS,"");
    }

    public void setRoomaddress(String roomaddress) {
        sp.edit().putString(ROOMADDRESS,roomaddress).apply();
    }

    /**
     * The whole list is stored as a single string; any encoding inside it is left to the caller.
     */
    public void setOutDoorList(String outDoorList) {
        sp.edit().putString(OUTDOORLIST, outDoorList).apply();
    }

    public String getOutDoorList() {
        return sp.getString(OUTDOORLIST,"");
    }

    public void setDeployStatus(int deployStatusType) {
        sp.edit().putInt(DEPLOYSTATUS,deployStatusType).apply();
    }

    /**
     * Defaults to 0 when no status has been stored.
     */
    public int getDeployStatus() {
        return sp.getInt(DEPLOYSTATUS,0);
    }

    public void setSceneMode(String sceneMode) {
        sp.edit().putString(SCENEMODE,sceneMode).apply();
    }

    public String getSceneMode() {
        return sp.getString(SCENEMODE,"");
    }

    public void setFaceImagePath(String path) {
        sp.edit().putString(FACEIMAGEPATH, path).apply();
    }

    public String getFaceImagePath() {
        return sp.getString(FACEIMAGEPATH,"");
    }

    public void setDeviceserial(String deviceserial) {
        sp.edit().putString(DEVICESERIAL, deviceserial).apply();
    }

    public String getDeviceSerial() {
        return sp.getString(DEVICESERIAL,"");
    }


    /**
     * Stored under the deviceId key, which getNoticeDeviceId reads back.
     */
    public void setNoticeDeviceId(String noticeDeviceId) {
        sp.edit().putString(DEVICEID, noticeDeviceId).apply();
    }

    public String getNoticeDeviceId() {
        return sp.getString(DEVICEID,"");
    }

    /**
     * The setter and getter names differ (setCarNums, getCardnums) but both use the cardNums key.
     */
    public void setCarNums(String carnums) {
        sp.edit().putString(CARDNUMS, carnums).apply();
    }

    public String getCardnums() {
        return sp.getString(CARDNUMS,"");
    }

    public int getUnReadPicNums() {
        return sp.getInt(UNREADPICNUMS,0);
    }

    /**
     * Stores the count as given, with no clamping, and getUnReadPicNums defaults to 0.
     */
    public void setUnReadPicNums(int unReadPicNums) {
        sp.edit().putInt(UNREADPICNUMS, unReadPicNums).apply();
    }

    public String getIdentity() {
        return sp.getString(IDENTITY,"");
    }

    public void setIdentity(String identity) {
        sp.edit().putString(IDENTITY, identity).apply();
    }

    public String getCapturepicPath() {
        return sp.getString(CAPTUREPICPATH,"");
    }

    public void setCapturePicPath(String capturepic) {
        sp.edit().putString(CAPTUREPICPATH, capturepic).apply();
    }



    public void setDevicetoken(String devicetoken) {
        sp.edit().putString(DEVICETOKEN, devicetoken).apply();
    }

    public String getDevicetoken() {
        return sp.getString(DEVICETOKEN,"");
    }

    public void setAppkey(String appkey) {
        sp.edit().putString(APPKEY, appkey).apply();
    }

    public String getAppkey() {
        return sp.getString(APPKEY,"");
    }

    public void setqrCodeType(int qrCodeType){
        sp.edit().putInt(QRCODETYPE, qrCodeType).apply();
    }

    /**
     * Defaults to 0 when no type has been stored.
     */
    public int getqrCodeType(){
        return sp.getInt(QRCODETYPE,0);
    }

    public void setIndoorAddSucess(boolean bl) {
        sp.edit().putBoolean(ADDISSUCCESS,bl).apply();
    }

    /**
     * False until setIndoorAddSucess(true) has been stored.
     */
    public boolean getIndoorAddSucess() {
        return sp.getBoolean(ADDISSUCCESS,false);
    }

    /**
     * Each of the three display flags below reads as false until set.
     */
    public void setShowAppoint(boolean bl) {
        sp.edit().putBoolean(APPOINTMENTSHOW,bl).apply();
    }

    public boolean isShowAppoint() {
        return sp.getBoolean(APPOINTMENTSHOW,false);
    }

    public void setShowPark(boolean bl) {
        sp.edit().putBoolean(PARKSHOW,bl).apply();
    }

    public boolean isShowPark() {
        return sp.getBoolean(PARKSHOW,false);
    }

    public void setShowVideoInterCom(boolean bl) {
        sp.edit().putBoolean(VIDEOINTERCOMSHOW,bl).apply();
    }

    public boolean isShowVideoInterCom() {
        return sp.getBoolean(VIDEOINTERCOMSHOW,false);
    }

    public void setLoginPhone(String loginPhone) {
        sp.edit().putString(LOGINPHONE,loginPhone).apply();
    }

    public String getLoginPhone() {
        return sp.getString(LOGINPHONE,"");
    }

    /**
     * The JVM initialises this holder, and so builds the Config, on the first getIns call, and
     * does so only once even across threads.
     */
    private static class InstanceHolder {
        private static final Config INSTANCE = new Config();
    }
}
