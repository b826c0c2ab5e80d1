package jp.co.pridato.iwebsmartbrowser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as the launcher or a link would, and plays the WebView's side. */
class Browser {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView webView;

    Browser(String url) {
        controller = Robolectric.buildActivity(MainActivity.class,
                url != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page finished loading: returns the script the app injected last. */
    String finishPage() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        return lastScript();
    }

    /** A page's callAPI({path, params}): true when the app took the url instead of navigating. */
    boolean callApi(String path, String params) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "native-api:///iwebsmartbrowser/" + path + "?" + Uri.encode(params));
    }

    String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Waits for work done off the UI thread to hand the page a script containing the text. */
    String waitForScript(String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            String script = lastScript();
            if (script != null && script.contains(text)) return script;
            Thread.sleep(50);
        }
        fail("no script with " + text + ", last: " + lastScript());
        return null;
    }
}
