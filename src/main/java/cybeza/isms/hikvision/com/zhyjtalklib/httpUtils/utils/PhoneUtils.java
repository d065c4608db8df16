/*
 * Reads device and app facts through the application context from BaseApplication: the Wi-Fi MAC
 * address, whether a network is connected, and the package name that SharePrefsUtils uses to build
 * its preferences file name.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;

public final class PhoneUtils
{
    /**
     * 方法描述：获取Mac地址
     */
    public static String getMACAddress()
    {
        WifiManager wifiManager = (WifiManager)BaseApplication.getIns().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        // 打开Wifi后再读取连接信息
        wifiManager.setWifiEnabled(true);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return wifiInfo.getMacAddress();
    }

    /**
     * 方法描述：判断网络是否可用
     */
    public static boolean isNetWorkConnected()
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)BaseApplication.getIns().getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // This is the same check as HttpUtil.isNetWorkConnected(), reached through
        // getApplicationContext().
        return info != null && info.isConnected();
    }

    public static String getPackageName()
    {
        return BaseApplication.getIns().getApplicationContext().getPackageName();
    }
}
