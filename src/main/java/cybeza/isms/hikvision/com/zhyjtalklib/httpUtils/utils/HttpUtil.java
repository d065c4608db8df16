/*
 * Answers network questions: whether an active connection exists, which type it is, and which IP
 * address a host name resolves to. The connectivity checks read the active NetworkInfo from
 * ConnectivityManager. One overload reaches the system service through the BaseApplication
 * singleton instead of a passed Context.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;

public class HttpUtil
{
    /**
     * 方法描述：判断网络是否可用
     */
    public static boolean isNetWorkConnected()
    {
        // Uses the application object from BaseApplication.getIns(), so no caller context is
        // needed, but that instance must be set up first.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) BaseApplication.getIns()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A null info means there is no active network and counts as disconnected.
        return info != null && info.isConnected();
    }

    public static boolean isNetWorkConnected(Context context)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info != null && info.isConnected())
        {
            return info.getType();
        }
        else
        {
            // -1 stands for no connected network; any other result is the value reported by
            // NetworkInfo.getType().
            return -1;
        }
    }

    /**
     * 方法描述：转换URL为IP地址
     *
     * @return IP地址
     */
    public static String getInetAddress(String host)
    {
        // Stays null when the host is null or the lookup fails, so callers must handle a null
        // result.
        String IP = null;
        if (host == null)
        {
            return null;
        }
        if (host.startsWith("https://"))
        {
            host = host.replace("https://", "");
        }
        else if (host.startsWith("http://"))
        {
            host = host.replace("http://", "");
        }

        InetAddress serverAddress;
        try
        {
            // getByName can do a blocking DNS query, so this should run off the UI thread.
            serverAddress = InetAddress.getByName(host);
            if (serverAddress != null)
            {
                IP = serverAddress.getHostAddress();
            }
        }
        catch (UnknownHostException e)
        {
            // A failed lookup is only printed, and IP keeps its null value.
            e.printStackTrace();
        }

        return IP;
    }
}
