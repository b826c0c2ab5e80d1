package jp.co.pridato.iwebsmartbrowser.system;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import org.json.JSONObject;

/**
 * The licence data the licence server gave for this device, kept in its own preference file.
 * Nothing is stored until the server accepts a licence code.
 */
public class AuthenticationInfo {

    private final SharedPreferences prefs;

    private AuthenticationInfo(Context context) {
        prefs = context.getSharedPreferences("authentication_info", Context.MODE_PRIVATE);
    }

    public static AuthenticationInfo getInstance(Context context) {
        return new AuthenticationInfo(context.getApplicationContext());
    }

    /** Stores what the server answered for an accepted licence code. */
    public void register(String licenseCode, JSONObject license) {
        prefs.edit()
                .putString("license_code", licenseCode)
                .putBoolean("available", license.optBoolean("available"))
                .putString("company_name", license.optString("company_name"))
                .putLong("licensed_date", license.optLong("licensed_date"))
                .putInt("licensed_amount", license.optInt("licensed_amount"))
                .commit();
    }

    public boolean isRegistered() {
        return prefs.contains("license_code");
    }

    public boolean isAvailable() {
        return prefs.getBoolean("available", false);
    }

    public String getCompanyName() {
        return prefs.getString("company_name", "");
    }

    public Date getLicensedDate() {
        return new Date(prefs.getLong("licensed_date", 0));
    }

    public int getLicensedAmount() {
        return prefs.getInt("licensed_amount", 0);
    }

}
