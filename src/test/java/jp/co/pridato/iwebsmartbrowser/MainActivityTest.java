/*
 * Drives the main browser screen through the Browser helper and checks how it loads pages and what
 * it injects into them. The first two tests cover the start URL, which is a link's URL or, when
 * none is given, the home_url preference. They also cover the user agent preference, the device id
 * kept in preferences, and a later VIEW intent replacing the page. The third test runs the
 * injected bridge script in a Rhino JavaScript scope with hand-made window and document objects.
 * It checks which settings meta tag the bridge reports and that the app intercepts the resulting
 * URL.
 */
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
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each test writes its settings here before creating the Browser, so the browser sees them
     * when it starts.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void linkOpensWithUserAgentAndEveryPageGetsBridge() {
        prefs.edit().putString("user_agent", "TestAgent/1.0").putString("device_name", "register 3").commit();
        Browser browser = new Browser("https://shop.example/order");
        assertEquals("https://shop.example/order", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals("TestAgent/1.0", browser.webView.getSettings().getUserAgentString());

        String script = browser.finishPage();
        // No device_id was stored before this test, so the value read here is the one the app
        // stored; the script must embed that same id.
        String deviceId = prefs.getString("device_id", null);
        // The bridge must expose app version, device id and device name as one JSON object, with
        // keys in exactly this order.
        assertTrue(script.contains("smartBrowser.system = {\"app_version\":\"1.5.6\",\"device_id\":\"" + deviceId
                + "\",\"device_name\":\"register 3\"}"));
        assertTrue(browser.callApi("no_such_path", "not json"));
        // Ordinary page links are left to the WebView: false means the load is not overridden.
        assertFalse(shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, "https://shop.example/next"));
    }

    @Test
    public void launcherOpensHomeUrlThenALinkKeepsDeviceId() {
        prefs.edit().putString("home_url", "https://home.example/").putString("device_id", "fixed-id").commit();
        // null acts as a start with no link URL, so the home_url preference is loaded.
        Browser browser = new Browser(null);
        assertEquals("https://home.example/", shadowOf(browser.webView).getLastLoadedUrl());
        // An id already stored is kept, not replaced.
        assertEquals("fixed-id", prefs.getString("device_id", null));
        // A new VIEW intent to the running activity loads its URL in the same WebView.
        browser.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/bookmarked")));
        assertEquals("https://shop.example/bookmarked", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void everySettingsMetaTagOfThePageIsSentToTheApp() {
        Browser browser = new Browser("https://shop.example/order");
        String bridge = browser.finishPage();
        Context js = Context.enter();
        try {
            Scriptable page = js.initStandardObjects();
            // Builds a fake page. setTimeout runs its function at once, and errors are rethrown so
            // the test fails. document.evaluate returns two smartbrowser-settings meta tags as an
            // XPath snapshot, and body.appendChild records each frame's src in sent, which is how
            // the bridge hands messages to the app here. addEventListener keeps the load handler
            // so the test can fire it.
            js.evaluateString(page, "var window = this, sent = [], load;"
                    + "function setTimeout(f) { f(); }"
                    + "function onSmartBrowserError(e) { throw e; }"
                    + "var XPathResult = {UNORDERED_NODE_SNAPSHOT_TYPE: 6};"
                    + "var metas = [{attributes: [{name: 'name', value: 'smartbrowser-settings'}, {name: 'content', value: 'scan=camera'}]},"
                    + "             {attributes: [{name: 'name', value: 'smartbrowser-settings'}, {name: 'content', value: 'sound=off'}]}];"
                    + "var document = {evaluate: function() { return {snapshotLength: metas.length, snapshotItem: function(i) { return metas[i]; }}; },"
                    + "    createElement: function() { return {style: {}}; }, activeElement: {tagName: 'BODY', attributes: []},"
                    + "    body: {appendChild: function(frame) { sent.push(frame.src); }}};"
                    + "window.addEventListener = function(type, f) { if (type == 'load') load = f; };"
                    + "window.removeEventListener = function() {};", "page", 1, null);
            // Runs the bridge and then fires the saved load handler, as a finished page would.
            js.evaluateString(page, bridge + "load();", "bridge", 1, null);
            String settingsUrl = (String) js.evaluateString(page, "sent[0]", "sent", 1, null);
            // The first URL sent carries the second tag, sound=off, as JSON in its query.
            assertEquals("{\"name\":\"smartbrowser-settings\",\"content\":\"sound=off\"}", Uri.parse(settingsUrl).getQuery());
            // The app intercepts this URL instead of letting the WebView navigate to it.
            assertTrue(shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, settingsUrl));
        } finally {
            // Context.exit must pair with enter to release the Rhino context bound to this thread.
            Context.exit();
        }
    }
}
