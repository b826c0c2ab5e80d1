/*
 * Builds the settings screen from a preference XML resource and keeps each preference's summary in
 * step with stored values. onCreate registers this fragment for clicks on four preferences and for
 * shared-preference changes, and onDestroy unregisters the change listener. Every change, and
 * every resume, recomputes all summaries through updateSummaries and updateSummary. Clicks either
 * open a user agent picker that stores the chosen string under "user_agent" and restarts
 * SettingActivity, or start another activity or a web page. The two static helpers read the
 * installed package's version and also feed the version summary.
 */
package jp.co.pridato.iwebsmartbrowser.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.pridato.iwebsmartbrowser.R;
import jp.co.pridato.iwebsmartbrowser.SettingActivity;
import jp.co.pridato.iwebsmartbrowser.UserAuthenticationActivity;
import jp.co.pridato.iwebsmartbrowser.system.AuthenticationInfo;

import org.apache.commons.lang3.StringUtils;

public class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Formats the license date as a four-digit year, two-digit month and two-digit day separated
     * by slashes.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);

        findPreference("app_license").setOnPreferenceClickListener(this);
        findPreference("app_privacy_policy").setOnPreferenceClickListener(this);
        findPreference("choose_user_agent").setOnPreferenceClickListener(this);
        findPreference("app_info").setOnPreferenceClickListener(this);
        // Paired with the unregister call in onDestroy, so changes made while the fragment exists
        // refresh its summaries.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        updateSummaries();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on return so that values changed while another activity was in front are
        // shown.
        updateSummaries();
    }

    /**
     * A LinkedHashMap keeps insertion order, so the picker's key array lists the labels in this
     * order and the tapped index maps back to the same label. The first label stores an empty
     * value.
     */
    private Map<String, String> userAgents = new LinkedHashMap<String, String>() {
        {
            put("デフォルト",
                    ""
            );
            put("モバイル（Chrome）",
                    "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) " +
                            "AppleWebKit/537.36 (KHTML, like Gecko) " +
                            "Chrome/83.0.4103.116 Mobile Safari/537.36"
            );
            put("タブレット（Chrome）",
                    "Mozilla/5.0 (Linux; Android 4.3; Nexus 7 Build/JSS15Q) " +
                            "AppleWebKit/537.36 (KHTML, like Gecko) " +
                            "Chrome/83.0.4103.116 Safari/537.36"

            );
            put("PC（Chrome）",
                    "Mozilla/5.0 (Windows NT 10.0; WOW64) " +
                            "AppleWebKit/537.36 (KHTML, like Gecko) " +
                            "Chrome/83.0.4103.116 Safari/537.36"
            );
        }
    };

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        switch (preference.getKey()) {
            case "choose_user_agent":
                // Each click builds a new dialog, and the adapter shows only the labels, never the
                // agent strings.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        getActivity(), android.R.layout.simple_list_item_1,
                        userAgents.keySet().toArray(new String[userAgents.size()])
                );
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilds the key array in the same order as the adapter, so which, for
                        // example 2 for the third label, picks the row that was tapped.
                        String title =
                                userAgents.keySet().toArray(new String[userAgents.size()])[which];
                        String ua = userAgents.get(title);
                        // commit writes synchronously, so the value is stored before the activity
                        // is finished and restarted. The change also triggers
                        // onSharedPreferenceChanged.
                        preference.getEditor().putString("user_agent",ua).commit();
                        // Finishing and restarting SettingActivity rebuilds the screen from
                        // scratch after a new agent is picked.
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                    }
                });
                builder.show();
                break;
            case "app_license":
                startActivity(new Intent(getActivity(), UserAuthenticationActivity.class));
                break;
            // Although it sits in the middle of the switch, default still matches only keys that
            // no case names, and those keys do nothing.
            default:
                break;
            case "app_privacy_policy":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_app_privacy_policy))));
                break;
            case "app_info":
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.app-vendor.example/browser/about.html"));
                startActivity(intent);
                break;
        }
        // Returning false reports the click as not handled, so the framework's default handling
        // for the preference still runs.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored, so every summary is recomputed on each change.
        updateSummaries();
    }

    /**
     * Covers every stored key, then four keys that may have no stored value yet. Keys without a
     * Preference on this screen are skipped in updateSummary.
     */
    private void updateSummaries() {
        for (final Map.Entry<String, ?> keyAndValue : getPreferenceManager().getSharedPreferences().getAll().entrySet()) {
            updateSummary(keyAndValue.getKey());
        }

        updateSummary("app_license");
        updateSummary("app_version");
        updateSummary("device_id");
        updateSummary("device_name");
    }

    private void updateSummary(String key) {
        // Keys with no preference on this screen are skipped, which lets updateSummaries pass
        // every stored key.
        Preference preference = findPreference(key);
        if (preference == null) {
            return;
        }
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        if (preference instanceof EditTextPreference) {
            // A value that is missing, empty or only whitespace shows the unset label instead.
            String text = prefs.getString(key, null);
            preference.setSummary(StringUtils.isNotBlank(text) ? text : getString(R.string.label_unset));
        }
        // The branches below are separate ifs checked after the text branch, so a later branch
        // overwrites any summary set above for the same key.
        if (StringUtils.equals(key, "app_license")) {
            final AuthenticationInfo authenticationInfo = AuthenticationInfo.getInstance(getActivity());
            if (authenticationInfo.isRegistered()) {
                // Joins four "label: value" lines with newlines: availability, company name, the
                // licensed date formatted by DATE_FORMAT, and the licensed amount.
                preference.setSummary(StringUtils.join(Arrays.asList(

                        getString(R.string.message91) + ": " +
                                getString(authenticationInfo.isAvailable() ? R.string.message89 : R.string.message90),
                        getString(R.string.message68) + ": " +
                                authenticationInfo.getCompanyName(),
                        getString(R.string.message69) + ": " +
                                DATE_FORMAT.format(authenticationInfo.getLicensedDate()),
                        getString(R.string.message70) + ": " +
                                authenticationInfo.getLicensedAmount()

                ), "\n"));
            } else {
                preference.setSummary(getString(R.string.message88));
            }
        }
        if (StringUtils.equals(key, "app_version")) {
            Activity activity = getActivity();
            // Combines the version name and code, so name 1.2 with code 5 gives "1.2 (5)".
            preference.setSummary(getVersionName(activity) + " (" + getVersionCode(activity) + ")");
        }
        if (StringUtils.equals(key, "device_id")) {
            // Shows the stored device id as it is, which is null when no value is stored.
            preference.setSummary(prefs.getString(key, null));
        }
    }

    /**
     * Falls back to 0 when the package lookup fails, and the exception is only printed.
     */
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Returns the package's version name, or an empty string when the lookup fails.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

}
