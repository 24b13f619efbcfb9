package com.file.manager.app.android.misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.file.manager.app.android.service.ConnectionsService;

/**
 * FTP server state, address and port, and the Wi-Fi check the FTP screen uses.
 */
public final class ConnectionUtils {
    public static final String PREF_FTP_PORT = "ftp_port";
    public static final int DEFAULT_FTP_PORT = 2211;

    public static boolean isServerRunning(Context context) {
        return ConnectionsService.isRunning();
    }

    /** The port setting, in the default preferences. */
    public static int getFTPPort(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_FTP_PORT, DEFAULT_FTP_PORT);
    }

    /** "ftp://" + the device's Wi-Fi IPv4 address + ":" + port. */
    public static String getFTPAddress(Context context) {
        return "ftp://" + getWifiIpAddress(context) + ":" + getFTPPort(context);
    }

    /** The same test FtpActivity makes: the active network is Wi-Fi. */
    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // WifiInfo holds the address with its first byte lowest.
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "."
                + ((ip >> 24) & 0xff);
    }
}
