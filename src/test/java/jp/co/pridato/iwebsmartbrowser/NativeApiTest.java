/*
 * Exercises the native API paths a page calls through the bridge. Each test passes a path and a
 * JSON body to Browser.callApi, then reads the script the app runs in the page. The paths covered
 * are the receipt printer, downloaded zip sites kept in the app's local web folder, the
 * hand-drawing dialog, image resizing, a popup menu, sounds and barcode scans. In this build, the
 * printer classes print to standard output on sendData and report one device, STDOUT, on
 * discovery. Native graphics mode gives real bitmap pixels and PNG coding, which the drawing and
 * resize checks need.
 */
package jp.co.pridato.iwebsmartbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import androidx.appcompat.app.AlertDialog;

import jp.co.pridato.iwebsmartbrowser.dialog.HandDrawDialog;
import jp.co.pridato.iwebsmartbrowser.util.LocalWebFileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeApiTest {

    /**
     * JUnit creates a new instance for each test method, so every test starts with its own Browser
     * at this URL.
     */
    private final Browser browser = new Browser("https://shop.example/");

    @Test
    public void printerIsCreatedThenPrintsAndIsResetWhenThePageChanges() throws Exception {
        // System.out is swapped for a buffer because Printer.sendData writes there; the original
        // is restored in finally so later output is not lost.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Printer bodies are JSON arrays whose name entries carry Printer constant names and
            // whose value entries carry literals such as the STDOUT target.
            browser.callApi("printer/init", "[{\"name\":\"TM_T88\"},{\"name\":\"MODEL_JAPANESE\"}]");
            assertTrue(browser.lastScript().contains("onSmartBrowserPrinterInitialized()"));
            browser.callApi("printer/connect", "[{\"value\":\"STDOUT\"},{\"name\":\"PARAM_DEFAULT\"}]");
            browser.callApi("printer/addText", "[{\"value\":\"Coffee 350\"}]");
            browser.callApi("printer/sendData", "[{\"name\":\"PARAM_DEFAULT\"}]");
            // The printed text may appear after callApi returns, so the test waits up to 100
            // rounds of 50 ms for it.
            for (int i = 0; i < 100 && !printed.toString().contains("Coffee 350"); i++) Thread.sleep(50);
        } finally {
            System.setOut(stdout);
        }
        // sendData prints a header line with the target, then the buffered text, so the expected
        // output is "[printer STDOUT]" followed by the receipt line.
        assertTrue(printed.toString(), printed.toString().contains("[printer STDOUT]\nCoffee 350"));
        // Starting another page must drop the printer, so the next finished page asks the page to
        // initialize it again.
        shadowOf(browser.webView).getWebViewClient().onPageStarted(browser.webView, "https://shop.example/next", null);
        assertTrue(browser.finishPage().contains("onSmartBrowserPrinterInitializeRequested()"));
    }

    @Test
    public void discoveryReportsThePrinter() {
        // Discovery reports its single STDOUT device synchronously, so lastScript already holds
        // the callback.
        browser.callApi("discovery", "{}");
        assertTrue(browser.lastScript().contains("onSmartBrowserDiscoveredDevice({\"target\":\"STDOUT\""));
    }

    @Test
    public void localFilesAreExtractedListedOpenedAndRemoved() throws Exception {
        // A one-entry zip in a temp file, fetched through a file: URL, so no network is needed.
        File zip = File.createTempFile("site", ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("index.html"));
        out.write("<html>local</html>".getBytes("UTF-8"));
        out.close();
        String url = zip.toURI().toURL().toString();

        browser.callApi("local_files/extract", new JSONObject().put("url", url).put("dirname", "site").toString());
        // The extract result is awaited with waitForScript, matched by part of its callback name,
        // instead of being read from lastScript.
        assertTrue(browser.waitForScript("LocalFilesExtracted").contains("\"dirname\":\"site\",\"result\":true"));
        // The zip is unpacked into a folder named by dirname under the local web folder.
        File local = new File(LocalWebFileUtils.getLocalWebDir(browser.activity), "site");
        assertTrue(new File(local, "index.html").isFile());

        browser.callApi("local_files/list", "{}");
        assertTrue(browser.lastScript().contains("{\"dirnames\":[\"site\"]}"));
        browser.callApi("local_files/open", "{\"url_prefix\":\"site/\",\"uri\":\"index.html\",\"query\":\"a=1\"}");
        assertEquals("file://" + local.getAbsolutePath() + "/index.html?a=1", shadowOf(browser.webView).getLastLoadedUrl());
        browser.callApi("local_files/remove", "{\"dirname\":\"site\"}");
        assertTrue(browser.lastScript().contains("onSmartBrowserLocalFilesRemoved({\"dirname\":\"site\"})"));
        assertFalse(local.exists());
    }

    @Test
    public void extractFailsForAZipThatCannotBeFetchedOrAFolderOutside() throws Exception {
        // A file: URL that does not exist makes extract report result false.
        browser.callApi("local_files/extract", "{\"url\":\"file:///no/such.zip\",\"dirname\":\"site\"}");
        assertTrue(browser.waitForScript("LocalFilesExtracted").contains("\"result\":false"));
        // A dirname that climbs out of the local web folder; the final assertion checks that
        // shared_prefs is still there afterwards.
        browser.callApi("local_files/remove", "{\"dirname\":\"../../shared_prefs\"}");
        // The same for extract with ../outside, whose callback is matched by the dirname text and
        // must report false.
        browser.callApi("local_files/extract", "{\"url\":\"file:///no/such.zip\",\"dirname\":\"../outside\"}");
        assertTrue(browser.waitForScript("outside").contains("\"result\":false"));
        assertTrue(new File(browser.activity.getFilesDir(), "../shared_prefs").isDirectory());
    }

    @Test
    public void handDrawingReachesThePageOnSubmitOnly() {
        browser.callApi("hand_draw", "{}");
        HandDrawDialog dialog = (HandDrawDialog) ShadowDialog.getLatestDialog();
        browser.lastScript();
        long t = SystemClock.uptimeMillis();
        // One stroke from (10,10) to (60,60); all three events share a single timestamp.
        dialog.drawableImageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        dialog.drawableImageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 60, 0));
        dialog.drawableImageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 60, 0));
        dialog.findViewById(R.id.button_submit).performClick();
        String script = browser.lastScript();
        // The data URL sits in the script as JSON with slashes escaped as \/, ending before the
        // closing "}; decode undoes that escaping.
        Bitmap drawing = decode(script.substring(script.indexOf("data:image\\/png;base64,"), script.indexOf("\"}")));
        // (35,35) lies on the stroke's diagonal, so it is black; (60,10) is off the stroke, so it
        // is the white background.
        assertEquals(Color.BLACK, drawing.getPixel(35, 35));
        assertEquals(Color.WHITE, drawing.getPixel(60, 10));

        browser.callApi("hand_draw", "{}");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        // Cancel sends nothing, so the last script is still the one from submit.
        assertEquals(script, browser.lastScript());
    }

    @Test
    public void imageIsResized() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 20 PNG encoded as a data URL, which is then resized to 10 by 5.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        browser.callApi("image_file/resize", new JSONObject().put("image", image).put("width", 10).put("height", 5).toString());
        String script = browser.lastScript();
        // In the callback JSON, the data URL runs up to the first ", that follows it.
        Bitmap resized = decode(script.substring(script.indexOf("data:"), script.indexOf("\",")));
        assertEquals(10, resized.getWidth());
        assertEquals(5, resized.getHeight());
    }

    @Test
    public void popupMenuSoundAndScan() {
        browser.callApi("popup_menu", "{\"items\":[\"Eat in\",\"Take out\"]}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the second item must report index 1 together with its title.
        shadowOf(dialog.getListView()).performItemClick(1);
        assertTrue(browser.lastScript().contains("onSmartBrowserPopupMenuClick({\"index\":1,\"title\":\"Take out\"})"));

        browser.callApi("sound", "{\"uri\":\"https://shop.example/ok.mp3\"}");
        // sound injects an Audio play call into the page, with the URL JSON-escaped.
        assertTrue(browser.lastScript().contains("new Audio(\"https:\\/\\/shop.example\\/ok.mp3\").play();"));

        // Earlier starts are cleared so the null check below sees only what the first scan call
        // did.
        shadowOf(browser.activity).clearNextStartedActivities();
        browser.callApi("scan", "{\"tag_name\":\"INPUT\",\"attributes\":{\"name\":\"code\"}}");
        // An element without an onscan attribute starts no scanner.
        assertNull(shadowOf(browser.activity).getNextStartedActivity());
        browser.callApi("scan", "{\"tag_name\":\"INPUT\",\"attributes\":{\"onscan\":\"check(data)\"}}");
        // With onscan set, a scan intent is started for a result.
        Intent scan = shadowOf(browser.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(browser.activity).receiveResult(scan, MainActivity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4901234567894").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        // The result extras become a data object in the script, which is the name the page's
        // onscan code check(data) uses.
        assertTrue(browser.lastScript().contains("var data = {\"data\":\"4901234567894\",\"format\":\"EAN_13\"};"));
    }

    /**
     * Drops everything up to the comma, unescapes \/ and decodes the Base64 PNG. The unescaping
     * must come first because / is part of the Base64 alphabet.
     */
    private static Bitmap decode(String dataUrl) {
        byte[] bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1).replace("\\/", "/"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
