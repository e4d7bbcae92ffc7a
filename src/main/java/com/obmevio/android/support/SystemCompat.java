/*
 * Relays Android system state to the native-side receiver named by GAME_OBJECT: battery level,
 * connectivity, and mobile and Wi-Fi signal levels, with clipboard access and settings launches
 * alongside. The Register methods attach receivers or a phone-state listener to the launcher
 * activity, and each callback formats a string and passes it with a callback name to
 * NativeUtility.sendMessage. netType is written by the connectivity receiver and read by the
 * signal listener, while wifiLevels sets the bucket count for both Wi-Fi paths.
 * RegisterConnectivityChanged sends nothing and instead caches a summary and its time for
 * GetNetworkInfo and GetTimestampOfInfo to poll.
 */
package com.obmevio.android.support;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public class SystemCompat {

    /**
     * Active network type, or -1 when none is available. It starts at 0, which equals
     * ConnectivityManager.TYPE_MOBILE, so mobile signal levels are forwarded before any
     * connectivity broadcast arrives.
     */
    private static int netType = 0;
    /**
     * Bucket count for WifiManager.calculateSignalLevel; with the default 3, a Wi-Fi level is 0, 1
     * or 2.
     */
    private static int wifiLevels = 3;
    /**
     * Pipe-joined summary and its wall-clock time in milliseconds; they stay null and 0 until a
     * broadcast carrying network info is processed.
     */
    private static String networkInfo;
    private static long timestampOfInfo;

    private static final String GAME_OBJECT = "AndroidSystemCompat";

    public static void RegisterBatteryChanged() {
        NativeUtility.getLauncherActivity().registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                        // A fraction, not a percentage: level 45 on scale 100 gives 0.45, sent as
                        // "0.45".
                        float battery = (float) level / scale;
                        Log.d("ObmeVioNative", "Battery=" + battery);
                        NativeUtility.sendMessage(GAME_OBJECT, "OnBatteryChangedCallback", String.valueOf(battery));
                    }
                },
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        );
    }

    public static void RegisterConnectivity() {
        NativeUtility.getLauncherActivity().registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        ConnectivityManager cm = (ConnectivityManager) NativeUtility.getLauncherActivity()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = cm.getActiveNetworkInfo();
                        // The active network is re-read on each broadcast. With none, "-1" is sent
                        // at once; when Wi-Fi is active its current level is sent; for mobile
                        // nothing is sent here, and the next signal-strength callback reports it.
                        if (info != null && info.isAvailable()) {
                            SystemCompat.netType = info.getType();
                            Log.d("ObmeVioNative", info.getTypeName() + " " + info.getSubtypeName());
                            if (SystemCompat.netType == ConnectivityManager.TYPE_WIFI) {
                                SystemCompat.GetWifiStrength();
                            }
                        } else {
                            SystemCompat.netType = -1;
                            NativeUtility.sendMessage(GAME_OBJECT, "OnConnectivityCallback", "-1");
                        }
                    }
                },
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        );
        registerSignalStrengthChanged();
        registerWifiStrengthChanged();
    }

    private static void registerSignalStrengthChanged() {
        TelephonyManager telephonyManager = (TelephonyManager) NativeUtility.getLauncherActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                int level = SystemCompat.getLevel(signalStrength);
                Log.d("ObmeVioNative", "SignalStrength=" + level);
                // Sent as "type,level", e.g. "0,3" for TYPE_MOBILE at level 3, and only while
                // netType marks mobile as active.
                if (SystemCompat.netType == ConnectivityManager.TYPE_MOBILE) {
                    NativeUtility.sendMessage(GAME_OBJECT, "OnConnectivityCallback", ConnectivityManager.TYPE_MOBILE + "," + level);
                }
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private static void registerWifiStrengthChanged() {
        NativeUtility.getLauncherActivity().registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A missing RSSI defaults to -100 dBm, which maps to level 0. This
                        // receiver sends on every RSSI change regardless of netType, in the same
                        // "1,level" form as GetWifiStrength.
                        int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -100);
                        int level = WifiManager.calculateSignalLevel(rssi, wifiLevels);
                        Log.d("ObmeVioNative", "WifiStrength=" + level);
                        NativeUtility.sendMessage(GAME_OBJECT, "OnConnectivityCallback", ConnectivityManager.TYPE_WIFI + "," + level);
                    }
                },
                new IntentFilter(WifiManager.RSSI_CHANGED_ACTION)
        );
    }

    /**
     * Any reflection failure on releases before API 23 leaves the result at 0, the same value as
     * the lowest signal level.
     */
    private static int getLevel(SignalStrength signalStrength) {
        int level = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            level = signalStrength.getLevel();
        } else {
            // getLevel() is not public before API 23, so call it reflectively
            Method method = null;
            try {
                method = SignalStrength.class.getDeclaredMethod("getLevel");
                level = (int) method.invoke(signalStrength);
            } catch (Exception ignored) {
            }
        }
        return level;
    }

    /**
     * Reads the current connection's RSSI directly, so it can report on demand as well as from the
     * connectivity receiver.
     */
    public static void GetWifiStrength() {
        WifiManager wifiManager = (WifiManager) NativeUtility.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), wifiLevels);
        Log.d("ObmeVioNative", "WifiStrength=" + level);
        NativeUtility.sendMessage(GAME_OBJECT, "OnConnectivityCallback", ConnectivityManager.TYPE_WIFI + "," + level);
    }

    public static void SetWifiLevels(int numLevels) {
        wifiLevels = numLevels;
    }

    public static void SetText(String s) {
        ClipboardManager manager = (ClipboardManager) NativeUtility.getLauncherActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("data", s);
        manager.setPrimaryClip(clipData);
    }

    public static String GetText() {
        ClipboardManager manager = (ClipboardManager) NativeUtility.getLauncherActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = manager.getPrimaryClip();
        String text = "";
        if (clipData != null) {
            // Only the first item is read; "" is returned when the clipboard is empty or that item
            // has no text, so the result is never null.
            CharSequence itemText = clipData.getItemAt(0).getText();
            if (itemText != null) {
                text = itemText.toString();
            }
        }
        return text;
    }

    public static void OpenSettingsPage(String action) {
        Intent intent = new Intent(action);
        // The app-details screen needs a package: URI naming this app; any other action is
        // launched without data.
        if (action.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
            intent.setData(Uri.parse("package:" + NativeUtility.getApplicationContext().getPackageName()));
        }
        NativeUtility.getLauncherActivity().startActivity(intent);
    }

    private static final String DATA_SPLITTER = "|";
    public static void RegisterConnectivityChanged() {
        NativeUtility.getLauncherActivity().registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The info comes from the broadcast's extra, so it describes the network
                        // that changed, not necessarily the active one; a broadcast without it
                        // leaves both cached values as they were.
                        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                        if (networkInfo != null) {
                            SystemCompat.timestampOfInfo = System.currentTimeMillis();
                            boolean connected = networkInfo.isConnected();
                            String typeName = networkInfo.getTypeName();
                            String subtypeName = networkInfo.getSubtypeName();
                            String ssid = null;
                            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                                        .getSystemService(Context.WIFI_SERVICE);
                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                if (wifiInfo != null) {
                                    ssid = wifiInfo.getSSID();
                                }
                            }
                            // Fields are connected, type name, subtype name and SSID, e.g.
                            // "true|WIFI|<subtype>|<ssid>"; for a non-Wi-Fi network the last field
                            // is the text "null", since a null String concatenates that way.
                            SystemCompat.networkInfo = connected + DATA_SPLITTER + typeName + DATA_SPLITTER + subtypeName + DATA_SPLITTER + ssid;
                            Log.d("ObmeVioNative", "networkInfo=" + SystemCompat.networkInfo);
                        }
                    }
                },
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        );
    }

    public static String GetNetworkInfo() {
        return networkInfo;
    }

    public static long GetTimestampOfInfo() {
        return timestampOfInfo;
    }
}
