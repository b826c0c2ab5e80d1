/*
 * Opens the settings screen from the browser's menu and checks its preferences. Picking a user
 * agent changes what the WebView sends after a pause and resume. The version, device id, device
 * name and licence rows show their summaries, and the licence, privacy and about rows open the
 * right screen or page. openSettings builds the settings activity from the intent the menu click
 * started. click finds a row by key and returns the activity that row starts.
 */
package jp.co.pridato.iwebsmartbrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final Browser browser = new Browser("https://shop.example/");

    private PreferenceFragment openSettings() {
        // The menu click only records an intent, which is then used to build and set up a real
        // SettingActivity.
        shadowOf(browser.activity).clickMenuItem(3);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(browser.activity).getNextStartedActivity()).setup().get();
        // Runs posted work so the preference fragment is attached and its list built.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment sits in the activity's content container.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Intent click(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // populateItems lays out the list rows so performItemClick can reach them.
        shadowOf(list).populateItems();
        // Row i is taken to hold preference i of the screen; each row whose key matches is
        // clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(fragment.getPreferenceScreen().getPreference(i).getKey())) shadowOf(list).performItemClick(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the next started intent, or null when the click starts none, as with the user
        // agent choice, which opens a dialog.
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    @Test
    public void chosenUserAgentIsTheOneTheBrowserSends() {
        click(openSettings(), "choose_user_agent");
        // Picks the fourth entry of the user agent list.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
        // Pausing and resuming lets the activity apply the new preference to the WebView.
        browser.controller.pause().resume();
        assertEquals("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36",
                browser.webView.getSettings().getUserAgentString());
    }

    @Test
    public void summariesAndLinks() {
        PreferenceFragment fragment = openSettings();
        // The version shows as the name followed by the code in brackets.
        assertEquals("1.5.6 (43)", fragment.findPreference("app_version").getSummary());
        assertEquals(PreferenceManager.getDefaultSharedPreferences(browser.activity).getString("device_id", "none"),
                fragment.findPreference("device_id").getSummary());
        // The device name and licence rows show not set and not registered while nothing is
        // stored.
        assertEquals("未設定", fragment.findPreference("device_name").getSummary());
        assertEquals("未登録", fragment.findPreference("app_license").getSummary());

        assertEquals(UserAuthenticationActivity.class.getName(), click(fragment, "app_license").getComponent().getClassName());
        assertEquals("http://www.app-vendor.example/browser/privacy.html", click(fragment, "app_privacy_policy").getDataString());
        assertEquals("http://www.app-vendor.example/browser/about.html", click(fragment, "app_info").getDataString());
    }
}
