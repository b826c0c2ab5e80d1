/*
 * Checks the phone features the browser passes to pages: location, NFC tags, file choosing and
 * printing. Location is denied at first, so the finished page gets null. After the permission is
 * granted and the activity is told, the page gets the last known fix and then later updates. The
 * other tests feed the activity an intent, a chooser result or an API call, then read the script
 * sent to the page or the log.
 */
package jp.co.pridato.iwebsmartbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhoneFeaturesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a GPS fix at the given coordinates, stamped with the current time.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void positionReachesThePageOnceLocationIsAllowed() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Set before the Browser exists, so the fix is there to read once permission is granted.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(35.68, 139.76));
        Browser browser = new Browser("https://shop.example/");
        // The activity asks for fine location when it starts.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(browser.activity).getLastRequestedPermission().requestedPermissions[0]);
        // Permission is not granted yet, so the page gets null.
        assertTrue(browser.finishPage().contains("smartBrowser.location = null;"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The arrays are empty, yet the next finished page shows the location, so the activity
        // checks the granted permissions itself instead of relying on these results.
        browser.activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(browser.finishPage().contains("smartBrowser.location = {\"latitude\":35.68,\"longitude\":139.76"));
        shadowOf(locationManager).simulateLocation(location(34.69, 135.50));
        // A later fix reaches the page already loaded, through smartbrowser() rather than the
        // smartBrowser variable; 135.50 prints as 135.5.
        assertTrue(browser.lastScript().contains("smartbrowser().location = {\"latitude\":34.69,\"longitude\":135.5"));
    }

    @Test
    public void nfcTagReachesThePage() {
        Browser browser = new Browser("https://shop.example/");
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "table 12"));
        // An NDEF intent with a tag id and one text record is delivered to the running activity.
        browser.controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x04, (byte) 0xA2, 0x1F})
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message}));
        // The id bytes 04 A2 1F become upper-case hex 04A21F, and the text record's language code
        // is dropped, leaving table 12.
        assertTrue(browser.lastScript().contains("onSmartBrowserNFCRead({\"id\":\"04A21F\",\"text\":\"table 12\"})"));
    }

    @Test
    public void fileInputGetsThePickedFile() {
        Browser browser = new Browser("https://shop.example/");
        // An array holder lets the anonymous callback store the result.
        final Uri[][] chosen = new Uri[1][];
        // createIntent returns this same object, which is also passed to receiveResult, so the
        // result is matched to the request that was started.
        final Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        shadowOf(browser.webView).getWebChromeClient().onShowFileChooser(browser.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return picker; }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        });
        Uri file = Uri.parse("content://media/external/images/7");
        shadowOf(browser.activity).receiveResult(picker, MainActivity.RESULT_OK, new Intent().setData(file));
        // The picked Uri goes back to the WebView callback and, JSON-escaped, to the page.
        assertArrayEquals(new Uri[]{file}, chosen[0]);
        assertTrue(browser.lastScript().contains("onSmartBrowserFileChooseCallback({\"uri\":\"content:\\/\\/media\\/external\\/images\\/7\"})"));
    }

    @Test
    public void printAndAirprintGoToThePrintService() {
        Browser browser = new Browser("https://shop.example/");
        // print and airprint each reach PrintManager once, giving two log entries.
        browser.callApi("print", "{}");
        browser.callApi("airprint", "{}");
        // Robolectric has no print service: PrintManager.print logs that and prints nothing.
        assertEquals(2, ShadowLog.getLogsForTag("PrintManager").size());
    }
}
