package jp.co.pridato.iwebsmartbrowser.util;

import android.content.res.AssetManager;
import android.location.Location;
import android.webkit.WebView;

import com.epson.epos2.printer.Printer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class ScriptInterface {

    /**
     * Each asset is read whole and run in the order list returns. A file that fails to read is
     * logged and the rest still run, while a failure to list the folder runs none.
     */
    public static void loadResourceScripts(WebView webView) {
        try {
            AssetManager assetManager = webView.getContext().getAssets();
            for (String filename : assetManager.list("scripts")) {
                try (InputStream stream = assetManager.open("scripts/" + filename)) {
                    executeJavaScript(webView, IOUtils.toString(stream));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * WebView calls belong on its UI thread, so evaluation is posted. In the page, setTimeout 0
     * defers the script to a later task, and the try/catch passes any thrown error to
     * onSmartBrowserError when the page defines it. The text is spliced in raw and must be valid
     * statements: "a();" becomes setTimeout(function(){try { a();} catch(e){...}}, 0);. The result
     * callback is null, so return values are dropped.
     */
    public static void executeJavaScript(final WebView webView, final String javaScript){
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("setTimeout(function(){try { " + javaScript + "} catch(e) {"+
                        "   if (typeof onSmartBrowserError == 'function') onSmartBrowserError(e);" +
                        "}}, 0);", null);
            }
        });
    }

    /**
     * The returned script defines loadSmartBrowser, registers it for both load and
     * DOMContentLoaded, and also calls it at once. Whichever runs first builds the API object.
     * Later runs find window.iwebsmartbrowser set and only send a 'scan' call, so the object is
     * built once per page. A beforeunload listener nulls it, and the queue stops sending while it
     * is null.
     */
    public static final String getOnLoadJavaScript(JSONObject system, Location location, Printer printer){
        JSONObject json = JSONUtils.getJsonFromLocation(location);
        // A null location is written as the literal null, so the generated assignment stays valid
        // JavaScript.
        String jsLocation = json != null ? json.toString() : "null";

        return  "function loadSmartBrowser() {" +
                "   if (window['iwebsmartbrowser']!=null) { try{ window['iwebsmartbrowser'].callAPI({path:'scan', params:{}}); }catch(e) {} return; }" +
                "window.smartbrowser = function(){ return window['iwebsmartbrowser']; };" +
                "window.iwebsmartbrowser = (function(){" +
                "   var smartBrowser = {};" +
                "   smartBrowser.system = "+ system + ";" +
                "   smartBrowser.location = " + jsLocation + ";" +

                "   smartBrowser.callAPI = (function() {" +
                "      var apiTasks = [];" +
                "      var executingAPITask = null;" +
                "      var executeAPITask = function () {" +
                "          if (executingAPITask == null && apiTasks.length > 0 && window.iwebsmartbrowser != null) {" +
                "              executingAPITask = apiTasks.shift();" +
                "              var apiUrl = 'native-api:///iwebsmartbrowser/' + executingAPITask.path + '?' + encodeURIComponent(JSON.stringify(executingAPITask.params));" +
                "" +
                "               var iframe = document.createElement('iframe');" +
                " iframe.style['display'] = 'none';" +
                " iframe.src = apiUrl;" +
                " document.body.appendChild(iframe);" +
                "" +
                "              setTimeout(function () {" +
                "                  executingAPITask = null;" +
                "                  executeAPITask();" +
                "              }, 0);" +
                "          }" +
                "       };" +
                "       return function (apiTask) {" +
                "          apiTasks.push(apiTask);" +
                "          executeAPITask();" +
                "       };" +
                "   })();" +

                "   smartBrowser.resizeImage = function(params) {" +
                "      var fileReader = new FileReader();" +
                "      fileReader.onload = function(evt) {" +
                "          params['image'] = evt.target.result;" +
                "          smartBrowser.callAPI({path:'image_file/resize',params:params});" +
                "      };" +
                "      fileReader.readAsDataURL(params['file']);" +
                "   };" +

                /*smart-browser settings*/
                "   var metas = document.evaluate('/html/head/meta[@name=\"iwebsmartbrowser-settings\" or @name=\"smartbrowser-settings\"]', document, null, XPathResult.UNORDERED_NODE_SNAPSHOT_TYPE, null);" +
                "   var settings = {};" +
                "   for(var i=0; i<metas.snapshotLength; i++){" +
                "      var meta = metas.snapshotItem(i);" +
                "      for(var j=0; j<meta.attributes.length; j++) {" +
                "          settings[meta.attributes[j].name] = meta.attributes[j].value;" +
                "      }" +
                "   }" +
                "   smartBrowser.callAPI({path:'settings', params:settings });" +

                /* focus scan */
                "   var onFocusChange = function(){" +
                "      var activeElement = document.activeElement;" +
                "      var attributes = activeElement.attributes;" +
                "      var element = {" +
                "          tag_name: activeElement.tagName," +
                "          attributes: {}," +
                "      };" +
                "      for(var i=0; i<attributes.length; i++) { element.attributes[attributes[i].name]=attributes[i].value; }" +
                "      smartBrowser.callAPI({path:'scan', params:element });" +
                "   };" +
                "      window.addEventListener('focus', onFocusChange, true);" +
                "   window.addEventListener('blur', onFocusChange, true);" +

                /*override print*/
                "   window.print = function(){ smartbrowser().callAPI({path:'airprint', params:{}}); };" +

                /*force focus*/
                "   onFocusChange();" +

                "   window.addEventListener('beforeunload', function(e) {" +
                "       window.iwebsmartbrowser = null;" +
                "   }, false);" +
                "   window.opener = null;" +

                "   return smartBrowser;" +
                "})();"+
                getOnSmartBrowserReadyJavaScript()+
                "if (true) {" +
                getOnPrinterInitializeRequestedJavaScript() +
                "}else {" +
                getOnPrinterInitializedJavaScript() +
                "}" +
                "}" +
                "window.removeEventListener('load', loadSmartBrowser);" +
                "window.removeEventListener('DOMContentLoaded', loadSmartBrowser);" +
                "window.addEventListener('load', loadSmartBrowser);" +
                "window.addEventListener('DOMContentLoaded', loadSmartBrowser);" +
                "loadSmartBrowser();"
        ;

    }

    /**
     * Builds the API object as soon as the script is evaluated, with no load-event wrapper or
     * existing-object guard, so each run replaces window.iwebsmartbrowser. callAPIImmediately sets
     * location.href instead of using an iframe. callAPI queues one request per task turn, while
     * focus and blur scans call callAPIImmediately and skip the queue. File inputs get a
     * touchstart listener that focuses them, so touching one fires the focus scan. window.print
     * maps to 'print'.
     */
    public static final String getOnLoadJavaScript2(JSONObject system, Location location, Printer printer){
        JSONObject json = JSONUtils.getJsonFromLocation(location);
        String jsLocation = json != null ? json.toString() : "null";

        // The printer check is decided in Java: printer == null concatenates to the literal true
        // or false. The page gets the initialize-requested handlers when no Printer exists and the
        // initialized ones otherwise. Settings merge the attributes of every matching head meta
        // into one object, so a later same-named attribute overwrites an earlier one, in the order
        // of an unordered snapshot.
        return  "window.smartbrowser = function() { return window.iwebsmartbrowser; };" +
                "window.iwebsmartbrowser = (function(){" +
                "   var smartBrowser = {};" +
                "   smartBrowser.system = "+ system + ";" +
                "   smartBrowser.location = " + jsLocation + ";" +

                "   smartBrowser.callAPIImmediately = function(task) {" +
                "       location.href = 'native-api:///iwebsmartbrowser/' + task.path + '?' + encodeURIComponent(JSON.stringify(task.params));" +
                "   };" +

                "   smartBrowser.callAPI = (function() {" +
                "       var apiTasks = [];" +
                "       var executingAPITask = null;" +
                "       var executeAPITask = function () {" +
                "           if (executingAPITask == null && apiTasks.length > 0) {" +
                "               executingAPITask = apiTasks.shift();" +
                "               smartBrowser.callAPIImmediately(executingAPITask);" +
                "               setTimeout(function () {" +
                "                   executingAPITask = null;" +
                "                   executeAPITask();" +
                "               }, 0);" +
                "           }" +
                "       };" +
                "       return function (apiTask) {" +
                "           apiTasks.push(apiTask);" +
                "           executeAPITask();" +
                "       };" +
                "   })();" +
                "   smartBrowser.resizeImage = function(params) {" +
                "       var fileReader = new FileReader();" +
                "       fileReader.onload = function(evt) {" +
                "          params['image'] = evt.target.result;" +
                "          smartBrowser.callAPI({" +
                "              path: 'image_file/resize'," +
                "              params: params" +
                "          });" +
                "      };" +
                "      fileReader.readAsDataURL(params['file']);" +
                "   };" +

                /*smart-browser settings*/
                "   var metas = document.evaluate('/html/head/meta[@name=\"iwebsmartbrowser-settings\" or @name=\"smartbrowser-settings\"]', document, null, XPathResult.UNORDERED_NODE_SNAPSHOT_TYPE, null);" +
                "   var settings = {};" +
                "   for(var i=0; i<metas.snapshotLength; i++){" +
                "      var meta = metas.snapshotItem(i);" +
                "      for(var j=0; j<meta.attributes.length; j++) {" +
                "          settings[meta.attributes[j].name] = meta.attributes[j].value;" +
                "      }" +
                "   }" +
                "   smartBrowser.callAPI({path:'settings', params:settings});" +

                /* focus scan */
                "   var onFocusChange = function() {" +
                "       var activeElement = document.activeElement;" +
                "       var attributes = activeElement.attributes;" +
                "       var element = {" +
                "           tag_name: activeElement.tagName," +
                "           attributes: {}," +
                "       };" +
                "       for(var i=0; i<attributes.length; i++) { element.attributes[attributes[i].name]=attributes[i].value; }" +
                "       window.smartbrowser().callAPIImmediately({path:'scan', params:element });" +
                "   };" +
                "   window.addEventListener('focus', onFocusChange, true);" +
                "   window.addEventListener('blur', onFocusChange, true);" +

                /*focus file inputs on touch*/
                "   var inputs = document.getElementsByTagName('input');" +
                "   for (var i=0; i<inputs.length; i++) {" +
                "       var input = inputs[i];" +
                "       if (input.type != 'file') continue;" +
                "       input.addEventListener('touchstart', function(e) { this.focus(); });" +
                "   }" +

                /*override print*/
                "   window.print = function(){ smartbrowser().callAPI({path:'print', params:{}}); };" +


                "   return smartBrowser;" +
                "})();"+
                getOnSmartBrowserReadyJavaScript()+
                "if (" + (printer == null) + ") {" +
                getOnPrinterInitializeRequestedJavaScript() +
                "}else {" +
                getOnPrinterInitializedJavaScript() +
                "}";

    }

    /**
     * The scan JSON becomes a literal and gains smartbrowser().location. Its data field is written
     * to the focused element's value before any handler runs, so handlers see the new value.
     * Without an onscan function property, the element's onscan attribute is compiled by eval and
     * cached, so onscan="alert(data.data)" becomes function(data){alert(data.data)}. That call is
     * deferred with setTimeout. A missing attribute throws inside the try, and the error is
     * discarded.
     */
    public static final String getOnScanCallbackJavaScript(JSONObject json){
        return "var activeElement = document.activeElement;" +
                "var data = " + json.toString() + ";" +
                "data.location = smartbrowser().location;" +
                "activeElement.value = data.data;" +
                "try {" +
                "   if(typeof onSmartBrowserBarcodeScanned == 'function') onSmartBrowserBarcodeScanned(data);" +
                "   if(typeof activeElement.onscan != 'function'){" +
                "       activeElement.onscan = eval('(function(data){'+activeElement.attributes['onscan'].value+'})');" +
                "   }" +
                "   if(typeof activeElement.onscan == 'function'){" +
                "       setTimeout(function(){" +
                "           activeElement.onscan(data);" +
                "       }, 0);" +
                "   }" +
                "} catch(e) {}";
    }

    /**
     * toString embeds the JSON as an object literal, so handlers receive an object rather than a
     * string. When the page defines both names both run, the onSmartBrowser one first.
     */
    public static final String getOnDiscoveredDeviceJavaScript(JSONObject json){
        return  "if (typeof onSmartBrowserDiscoveredDevice == 'function') onSmartBrowserDiscoveredDevice(" + json.toString() + ");" +
                "if (typeof onIWebSmartBrowserDiscoveredDevice == 'function') onIWebSmartBrowserDiscoveredDevice(" + json.toString() + ");";
    }

    public static final String getOnFileChooseCallbackJavaScript(JSONObject json){
        return  "if (typeof onSmartBrowserFileChooseCallback == 'function') onSmartBrowserFileChooseCallback(" + json.toString() + ");" +
                "if (typeof onIWebSmartBrowserFileChooseCallback == 'function') onIWebSmartBrowserFileChooseCallback(" + json.toString() + ");";
    }

    /**
     * The stored location is replaced before the handlers run. They, and any later scan callback
     * that copies smartbrowser().location into its data, see the new position.
     */
    public static final String getOnPositionChangedJavaScript(Location location){
        JSONObject json = JSONUtils.getJsonFromLocation(location);
        String jsLocation = json != null ? json.toString() : "null";
        return  "smartbrowser().location = " + jsLocation + ";" +
                "if (typeof onSmartBrowserPositionChanged == 'function') onSmartBrowserPositionChanged(smartbrowser().location);" +
                "if (typeof onIWebSmartBrowserPositionChanged == 'function') onIWebSmartBrowserPositionChanged(smartbrowser().location);";
    }

    public static final String getOnPopupMenuItemClickJavaScript(JSONObject json){
        return  "if (typeof onSmartBrowserPopupMenuClick == 'function') onSmartBrowserPopupMenuClick("+json.toString()+");" +
                "if (typeof onIWebSmartBrowserPopupMenuClick == 'function') onIWebSmartBrowserPopupMenuClick("+json.toString()+");";
    }

    /**
     * Unlike most builders here, only the single onSmartBrowserImageResized name is called.
     */
    public static final String getOnImageResizeCallbackJavaScript(JSONObject json){
        return  "if (typeof onSmartBrowserImageResized == 'function') onSmartBrowserImageResized("+json.toString()+");";
    }

    /**
     * optString gives an empty string when uri is absent, so the generated call still parses.
     */
    public static final String getPlaySoundJavaScript(JSONObject json){
        // quote the uri as a JS string literal so it cannot break out of the call
        return "new Audio(" + JSONObject.quote(json.optString("uri", "")) + ").play();";
    }

    /**
     * In the local-files callbacks the onIWebSmartBrowser handler runs before the onSmartBrowser
     * one, the reverse of the discovery and position callbacks.
     */
    public static final String getOnLocalFilesExtractedJavaScript(JSONObject json){
        return  "if (typeof onIWebSmartBrowserLocalFilesExtracted == 'function') onIWebSmartBrowserLocalFilesExtracted("+json.toString()+");" +
                "if (typeof onSmartBrowserLocalFilesExtracted == 'function') onSmartBrowserLocalFilesExtracted("+json.toString()+");";
    }

    public static final String getOnLocalFilesRemovedJavaScript(JSONObject json){
        return  "if (typeof onIWebSmartBrowserLocalFilesRemoved == 'function') onIWebSmartBrowserLocalFilesRemoved("+json.toString()+");" +
                "if (typeof onSmartBrowserLocalFilesRemoved == 'function') onSmartBrowserLocalFilesRemoved("+json.toString()+");";
    }

    public static final String getOnLocalFilesListJavaScript(JSONObject json){
        return  "if (typeof onIWebSmartBrowserLocalFilesList == 'function') onIWebSmartBrowserLocalFilesList("+json.toString()+");" +
                "if (typeof onSmartBrowserLocalFilesList == 'function') onSmartBrowserLocalFilesList("+json.toString()+");";
    }

    public static String getOnNfcReadJavaScript(JSONObject json) {
        return  "if (typeof onSmartBrowserNFCRead == 'function') onSmartBrowserNFCRead("+json.toString()+");";
    }

    public static String getOnOcrRecognizedJavaScript(JSONObject json) {
        return  "if (typeof onSmartBrowserOnOcrRecognized == 'function') onSmartBrowserOnOcrRecognized("+json.toString()+");";
    }

    public static String getOnImageFreeDrawnJavaScript(JSONObject json) {
        return  "if (typeof onSmartBrowserImageFreeDrawn == 'function') onSmartBrowserImageFreeDrawn("+json.toString()+");";
    }

    /**
     * getOnLoadJavaScript2 emits this script when it is built with no Printer.
     */
    public static final String getOnPrinterInitializeRequestedJavaScript(){
        return  "if (typeof onSmartBrowserPrinterInitializeRequested == 'function') onSmartBrowserPrinterInitializeRequested();" +
                "if (typeof onIWebSmartBrowserPrinterInitializeRequested == 'function') onIWebSmartBrowserPrinterInitializeRequested();";
    }

    /**
     * Emitted by getOnLoadJavaScript2 when a Printer exists, and by
     * PrinterInterface.callPrinterMethod right after it constructs one, so the page sees the same
     * handlers either way.
     */
    public static final String getOnPrinterInitializedJavaScript(){
        return  "if (typeof onSmartBrowserPrinterInitialized == 'function') onSmartBrowserPrinterInitialized();" +
                "if (typeof onIWebSmartBrowserPrinterInitialized == 'function') onIWebSmartBrowserPrinterInitialized();";
    }

    /**
     * Both load scripts emit this right after window.iwebsmartbrowser is assigned, so the handlers
     * can already use smartbrowser().
     */
    public static final String getOnSmartBrowserReadyJavaScript(){
        return  "if (typeof onIWebSmartBrowserReady == 'function') onIWebSmartBrowserReady();" +
                "if (typeof onSmartBrowserReady == 'function') onSmartBrowserReady();";
    }

}
