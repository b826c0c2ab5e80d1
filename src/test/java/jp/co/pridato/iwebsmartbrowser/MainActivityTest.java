package jp.co.pridato.iwebsmartbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void linkOpensWithUserAgentAndEveryPageGetsBridge() {
        prefs.edit().putString("user_agent", "TestAgent/1.0").putString("device_name", "register 3").commit();
        Browser browser = new Browser("https://shop.example/order");
        assertEquals("https://shop.example/order", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals("TestAgent/1.0", browser.webView.getSettings().getUserAgentString());

        String script = browser.finishPage();
        String deviceId = prefs.getString("device_id", null);
        assertTrue(script.contains("smartBrowser.system = {\"app_version\":\"1.5.6\",\"device_id\":\"" + deviceId
                + "\",\"device_name\":\"register 3\"}"));
        assertTrue(browser.callApi("no_such_path", "not json"));
        assertFalse(shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, "https://shop.example/next"));
    }

    @Test
    public void launcherOpensHomeUrlThenALinkKeepsDeviceId() {
        prefs.edit().putString("home_url", "https://home.example/").putString("device_id", "fixed-id").commit();
        Browser browser = new Browser(null);
        assertEquals("https://home.example/", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals("fixed-id", prefs.getString("device_id", null));
        browser.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/bookmarked")));
        assertEquals("https://shop.example/bookmarked", shadowOf(browser.webView).getLastLoadedUrl());
    }
}
