/*
 * Checks that registering a licence code from the authentication screen leaves the app
 * unregistered, and that the user sees a different toast for each failure: when the licence server
 * refuses the code, and when nothing answers. Each test starts LicenseServer on a free loopback
 * port. That server answers every request with {"registered":false}. The second test stops it at
 * once, so nothing listens on the port. register points the license_server_url preference at that
 * port, enters a code, clicks register and returns the toast.
 */
package jp.co.pridato.iwebsmartbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import jp.co.pridato.iwebsmartbrowser.system.AuthenticationInfo;

import licenseserver.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * commit writes synchronously, so the URL is stored before the register button is clicked.
     */
    private String register(String serverUrl) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("license_server_url", serverUrl).commit();
        UserAuthenticationActivity activity = Robolectric.setupActivity(UserAuthenticationActivity.class);
        ((EditText) activity.findViewById(R.id.editText_license_code)).setText("ABCD-1234");
        activity.findViewById(R.id.button_register).performClick();
        // Polls for the toast instead of asserting at once: up to 200 rounds of 50 ms (about 10
        // s). Each round sleeps and then runs the tasks queued on the main looper, and the loop
        // stops as soon as any toast exists.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A failed registration must keep the authentication screen open and the stored state
        // unregistered.
        assertFalse(activity.isFinishing());
        assertFalse(AuthenticationInfo.getInstance(activity).isRegistered());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void refusedCodeStaysUnregistered() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back.
        HttpServer server = LicenseServer.start(0);
        try {
            assertEquals("ライセンスコードが認証されませんでした",
                    register("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
        } finally {
            // The server is stopped even if the assertion fails, so the port is released.
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerSaysSo() throws Exception {
        HttpServer server = LicenseServer.start(0);
        // Stopping the server at once leaves its port with no listener, so the connection fails
        // and the app shows its cannot-connect message instead of the refusal.
        server.stop(0);
        assertEquals("ライセンスサーバーに接続できませんでした",
                register("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
    }
}
