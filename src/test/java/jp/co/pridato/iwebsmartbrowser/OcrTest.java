/*
 * Checks that an image sent to the ocr API comes back to the page as recognised text. The test
 * draws RECEIPT in 72 px black text on a 600 by 160 white bitmap. It encodes that as a PNG data
 * URL and waits for the recognition callback. TessBaseAPI in this build runs the external
 * tesseract program, so that program and its English data must be installed.
 */
package jp.co.pridato.iwebsmartbrowser;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTest {

    @Test
    public void pageGetsTheTextOfAnImage() throws Exception {
        Bitmap image = Bitmap.createBitmap(600, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(72);
        // Baseline at y=110 with 72 px text keeps the letters inside the 160 px height, starting
        // 40 px from the left.
        canvas.drawText("RECEIPT", 40, 110, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);

        Browser browser = new Browser("https://shop.example/");
        browser.callApi("ocr", new JSONObject()
                .put("image", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)).toString());
        assertTrue(browser.waitForScript("OcrRecognized").contains("onSmartBrowserOnOcrRecognized({\"text\":\"RECEIPT\"})"));
    }
}
