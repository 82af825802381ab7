/*
 * Static helpers shared across the app: a runtime permission check, a stored flag for whether the
 * user rated the app, and a string writer for the default shared preferences.
 */
package nohi.wifi.password.secure.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import nohi.wifi.password.secure.models.IpInfo;

public class AppUtils {

    /**
     * Shared by the whole app and null until something assigns it.
     */
    public static IpInfo ipInfo;
    public static String appId = "YOUR_APP_ID";

    public static boolean hasPermissions(Context context, String permission) {
        // Below API 23, or with a null context or permission, it returns true without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permission != null) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static boolean checkIfUserRateApp (Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // True only when the stored value is exactly "1"; a missing key reads as "" and gives
        // false.
        return !preferences.getString("rateAppKey", "").isEmpty() && preferences.getString("rateAppKey", "").equals("1");
    }

    public static void saveInShared (String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes to disk before returning, so it blocks the calling thread;
        // saveInShared("rateAppKey", "1", context) makes checkIfUserRateApp return true.
        editor.putString(key, value).commit();
    }
}
