package com.altario.logging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Singleton caching the network status, IP address and SSID. The values change only through
 * refresh.
 */
class NetworkManager {
    private static Context context;
    private static NetworkManager instance;
    private String networkStatus;
    private String ipAddress;
    private String ssid;
    private Date lastChecked;
    private String checkPeriod;

    private NetworkManager() {
    }

    /**
     * The context is taken from the first call only.
     */
    public static NetworkManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new NetworkManager();
            context = ctx;
        } // end if
        return instance;
    }

    public String getNetworkStatus() {
        return this.networkStatus;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getSsid() {
        return this.ssid;
    }

    /**
     * Within the check period the previous values are kept unchanged.
     */
    public void refresh() {
        if (shouldRefresh()) {
            // set defaults to unavailable
            networkStatus = "Network Connection Not Available";
            ipAddress = null;
            ssid = null;

            ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // get current network status
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // we are connected via WiFi
                    networkStatus = "Network Connection via WiFi";
                    ipAddress = getWifiIpAddress();
                    ssid = getWifiSsid();
                } else {
                    // we are connected via Mobile data
                    networkStatus = "Network Connection via Cellular";
                    ipAddress = getCellularIpAddress();
                    ssid = null;
                } // end else
            } // end if

            // update timer
            lastChecked = new Date();
        } // end if
    }

    /**
     * The period is given in minutes, so "5" becomes 300 seconds. A missing, zero, negative or
     * unparsable period returns false, so refresh never updates anything. With a valid period, the
     * first check always refreshes.
     */
    private boolean shouldRefresh() {
        boolean result = true;
        int period = 0;
        if (checkPeriod != null) {
            try {
                // the check period is expected in minutes, and used in seconds, so convert
                period = Integer.parseInt(checkPeriod);
                period = (period * 60);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } // end try
        } // end if
        if (period <= 0) {
            result = false;
        } else if (lastChecked != null) {
            // check for elapsed time since the last refresh, in seconds
            long difference = Math.abs((new Date()).getTime() - lastChecked.getTime()) / 1000;
            // The difference is absolute, so a clock set backwards still counts as elapsed time.
            if (difference <= period) {
                result = false;
            } // end if
        } // end if
        return result;
    }

    private String getCellularIpAddress() {
        String result = null;
        try {
            // Returns the first non-loopback address of any interface, IPv4 or IPv6, in
            // enumeration order. Returns null if there is none or on error.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // we have a result
                        return inetAddress.getHostAddress();
                    } // end if
                } // end for
            } // end for
        } catch (Exception e) {
            e.printStackTrace();
        } // end try
        return result;
    }

    private String getWifiIpAddress() {
        String result = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns null when Wi-Fi is off.
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            // wifi is enabled
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int ip = wifiInfo.getIpAddress();
                result = String.format(Locale.US, "%d.%d.%d.%d", (ip & 0xff),
                        (ip >> 8 & 0xff), (ip >> 16 & 0xff),
                        (ip >> 24 & 0xff));
            } // end if
        } // end if
        return result;
    }

    private String getWifiSsid() {
        String result = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            // wifi is enabled
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // the SSID may be surrounded by quotation marks, strip them
                result = wifiInfo.getSSID().replaceAll("\"", "");
            } // end if
        } // end if
        return result;
    }

    public void setCheckPeriod(String checkPeriod) {
        this.checkPeriod = checkPeriod;
    }
}
