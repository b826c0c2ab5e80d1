package jp.co.pridato.iwebsmartbrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app under Robolectric with the URL given as -Durl, as a link would, and
 * prints what it loaded and the script it injected when the page finished.
 * mvn test -Dtest=StartApp -Durl=https://example.com/
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Browser browser = new Browser(System.getProperty("url"));
        System.out.println("loaded: " + browser.webView.getUrl());
        System.out.println("injected: " + browser.finishPage());
    }
}
