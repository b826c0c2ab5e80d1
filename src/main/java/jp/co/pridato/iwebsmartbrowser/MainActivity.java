/*
 * Runs a one-WebView browser and links its pages to device features: location, NFC tags, the file
 * chooser, a barcode scanner, printers, printing, OCR, hand drawing and image resizing. A page's
 * request goes from shouldOverrideUrlLoading to callNativeApi. That method sends printer/… paths
 * to PrinterInterface with the query as a JSON array, and treats every other path as a command
 * whose query is a JSON object. Replies go back as JavaScript that ScriptInterface builds and runs
 * in the same WebView. Three fields are shared across callbacks: location, filePathCallback and
 * printerInterface. onCreate must save device_id before the first page finishes, because
 * onPageFinished reads it.
 */
package jp.co.pridato.iwebsmartbrowser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.print.PrintManager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import jp.co.pridato.iwebsmartbrowser.dialog.HandDrawDialog;
import jp.co.pridato.iwebsmartbrowser.util.BookmarkUtils;
import jp.co.pridato.iwebsmartbrowser.util.LocalWebFileUtils;
import jp.co.pridato.iwebsmartbrowser.util.OCRUtils;
import jp.co.pridato.iwebsmartbrowser.util.PermissionUtils;
import jp.co.pridato.iwebsmartbrowser.util.PrinterInterface;
import jp.co.pridato.iwebsmartbrowser.util.ScriptInterface;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The browser. Every page that finishes loading gets the bridge script; the page calls back through
 * native-api:///iwebsmartbrowser/PATH?JSON urls, which are handled here and never navigated to.
 */
public class MainActivity extends AppCompatActivity
{
	private static final String NATIVE_API_PREFIX = "native-api:";
	/**
	 * callNativeApi cuts this many characters off the path without checking them, so every bridge
	 * url must start with exactly this prefix.
	 */
	private static final String NATIVE_API_PATH_PREFIX = "/iwebsmartbrowser/";
	/**
	 * Paths under this prefix go to PrinterInterface, and their query is parsed as a JSON array
	 * instead of an object.
	 */
	private static final String PRINTER_PATH_PREFIX = "printer/";
	private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	private static final int REQUEST_CODE_LOCATION = 1;
	/**
	 * The request codes let onActivityResult tell a scanner result from a file chooser result.
	 */
	private static final int REQUEST_CODE_SCAN = 2;
	private static final int REQUEST_CODE_FILE_CHOOSER = 3;
	/**
	 * BookmarkTest clicks items 1 and 2 by number, so renumbering these ids breaks it.
	 */
	private static final int MENU_ADD_BOOKMARK = 1;
	private static final int MENU_BOOKMARK = 2;
	private static final int MENU_SETTING = 3;

	private SharedPreferences prefs;
	private WebView webView;
	/**
	 * One instance per activity. It is reset when each page starts and when the activity is
	 * destroyed, so a page never gets the printer left by the page before it.
	 */
	private PrinterInterface printerInterface = new PrinterInterface();
	private LocationManager locationManager;
	/**
	 * The latest fix. It stays null until a provider gives a last known location or an update, and
	 * it is sent to each finished page even when null.
	 */
	private Location location;
	/**
	 * The WebView chooser request still waiting for an answer, if any. It holds at most one at a
	 * time, and onActivityResult clears it after answering.
	 */
	private ValueCallback<Uri[]> filePathCallback;
	private LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location changedLocation)
		{
			// The fix is stored before it is pushed, so a page that finishes loading later also
			// gets the newest position.
			location = changedLocation;
			ScriptInterface.executeJavaScript(webView, ScriptInterface.getOnPositionChangedJavaScript(changedLocation));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	};
	private WebViewClient webViewClient = new WebViewClient()
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// http, file, about and any other scheme return false, so the WebView loads them
			// itself.
			if (!url.startsWith(NATIVE_API_PREFIX))
			{
				return false;
			}
			try
			{
				// callNativeApi may throw. The true below is returned in every case, so a
				// native-api url is never navigated to, even when the call fails.
				callNativeApi(view, Uri.parse(url));
			}
			catch (Exception e)
			{
				// A page's mistake (unknown path, bad JSON) is skipped.
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			printerInterface.resetPrinter();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			ScriptInterface.loadResourceScripts(view);
			// device_id is always set, because onCreate writes one if it is missing. device_name
			// is empty until the settings give one.
			JSONObject system = json("app_version", BuildConfig.VERSION_NAME,
					"device_id", prefs.getString("device_id", ""),
					"device_name", prefs.getString("device_name", ""));
			ScriptInterface.executeJavaScript(view, ScriptInterface.getOnLoadJavaScript(system, location, printerInterface.getPrinter()));
		}
	};
	private WebChromeClient webChromeClient = new WebChromeClient()
	{
		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params)
		{
			// A chooser that is still pending is answered with null (treated as cancelled) before
			// the new one replaces it, so it does not stay unanswered.
			if (filePathCallback != null)
			{
				filePathCallback.onReceiveValue(null);
			}
			filePathCallback = callback;
			// The picked file comes back in onActivityResult under REQUEST_CODE_FILE_CHOOSER.
			// Returning true tells the WebView that the app shows the chooser.
			startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// isBlank covers both a missing id and an empty one. commit writes at once, so the id
		// exists before any page can finish loading.
		if (StringUtils.isBlank(prefs.getString("device_id", null)))
		{
			prefs.edit().putString("device_id", UUID.randomUUID().toString()).commit();
		}
		webView = new WebView(this);
		// The bridge needs JavaScript, and pages may use DOM storage. File access lets the WebView
		// open file: urls.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		setContentView(webView);

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// If the permission is already granted, updates start now. Otherwise
		// onRequestPermissionsResult starts them once the user grants it.
		if (PermissionUtils.isGranted(this, LOCATION_PERMISSIONS))
		{
			startLocationUpdates();
		}
		else
		{
			PermissionUtils.requestPermissions(this, LOCATION_PERMISSIONS, REQUEST_CODE_LOCATION);
		}

		String url = getViewUrl(getIntent());
		// A VIEW intent's url comes first. Without one, the home_url setting is loaded, and
		// about:blank is used when that setting is missing or blank.
		webView.loadUrl(url != null ? url : StringUtils.defaultIfBlank(prefs.getString("home_url", null), "about:blank"));
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		String url = getViewUrl(intent);
		// Tag intents arrive here through the foreground dispatch set up in onResume. An intent
		// that has a tag id is read as NFC, even if it also carries a view url.
		if (intent.hasExtra(NfcAdapter.EXTRA_ID))
		{
			readNfc(intent);
		}
		else if (url != null)
		{
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		String userAgent = prefs.getString("user_agent", null);
		// null restores the WebView's default user agent. The value is applied on every resume, so
		// a change made in SettingActivity takes effect on return.
		webView.getSettings().setUserAgentString(StringUtils.isNotBlank(userAgent) ? userAgent : null);
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter != null)
		{
			// With no filters or tech lists, every tag seen while this activity is in the
			// foreground comes here. SINGLE_TOP sends it to the existing instance through
			// onNewIntent. The intent is mutable so the system can add the tag extras.
			nfcAdapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0,
					new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE), null, null);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter != null)
		{
			// Foreground dispatch may only stay on while the activity is resumed, so it is turned
			// off on every pause.
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		printerInterface.resetPrinter();
		// Location updates are stopped so the listener no longer sends scripts to a destroyed
		// WebView.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_ADD_BOOKMARK, Menu.NONE, R.string.menu_add_bookmark);
		menu.add(Menu.NONE, MENU_BOOKMARK, Menu.NONE, R.string.menu_bookmark);
		menu.add(Menu.NONE, MENU_SETTING, Menu.NONE, R.string.menu_setting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_ADD_BOOKMARK:
				try
				{
					// A blank title falls back to the url. The order number is the current
					// bookmark count, so after three adds the pages have orders 0, 1 and 2. Adding
					// a url again overwrites its file with the new order.
					BookmarkUtils.addBookmark(this, StringUtils.defaultIfBlank(webView.getTitle(), webView.getUrl()),
							webView.getUrl(), BookmarkUtils.getBookmarkFiles(this).size());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return true;
			case MENU_BOOKMARK:
				startActivity(new Intent(this, BookmarkActivity.class));
				return true;
			case MENU_SETTING:
				startActivity(new Intent(this, SettingActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The permission is checked again here instead of reading grantResults.
		if (requestCode == REQUEST_CODE_LOCATION && PermissionUtils.isGranted(this, LOCATION_PERMISSIONS))
		{
			startLocationUpdates();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK)
		{
			// The scanner's text and format reach the page as {data, format}. A cancelled scan
			// sends nothing.
			ScriptInterface.executeJavaScript(webView, ScriptInterface.getOnScanCallbackJavaScript(
					json("data", data.getStringExtra("SCAN_RESULT"), "format", data.getStringExtra("SCAN_RESULT_FORMAT"))));
		}
		else if (requestCode == REQUEST_CODE_FILE_CHOOSER && filePathCallback != null)
		{
			// Only one uri is taken. A cancel, missing data or a missing uri all give null, which
			// the WebView treats as no file chosen.
			Uri[] uris = resultCode == RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
			filePathCallback.onReceiveValue(uris);
			// The callback is cleared so that a later result or chooser cannot answer it a second
			// time.
			filePathCallback = null;
			if (uris != null)
			{
				// Besides the WebView's own file input, the page also gets the chosen uri through
				// its own callback.
				ScriptInterface.executeJavaScript(webView, ScriptInterface.getOnFileChooseCallbackJavaScript(json("uri", uris[0].toString())));
			}
		}
	}

	/**
	 * Both callers check the location permission first. Each enabled provider is asked for updates
	 * every 1000 ms with no minimum distance. The first provider with a last known fix fills
	 * location, but only if it is still null.
	 */
	@SuppressLint("MissingPermission")
	private void startLocationUpdates()
	{
		for (String provider : locationManager.getProviders(true))
		{
			if (location == null)
			{
				location = locationManager.getLastKnownLocation(provider);
			}
			locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
		}
	}

	private static String getViewUrl(Intent intent)
	{
		// Only ACTION_VIEW intents give a url. Main launches and tag intents give null.
		return Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getDataString() : null;
	}

	private void readNfc(Intent intent)
	{
		StringBuilder id = new StringBuilder();
		// The tag id becomes uppercase hex, two digits per byte. For example, the bytes 0x04 and
		// 0xA1 give "04A1", because a negative byte is printed as its unsigned value.
		for (byte b : intent.getByteArrayExtra(NfcAdapter.EXTRA_ID))
		{
			id.append(String.format("%02X", b));
		}
		StringBuilder text = new StringBuilder();
		Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		// A tag with no NDEF messages produces empty text but still reports its id.
		for (Parcelable message : messages != null ? messages : new Parcelable[0])
		{
			for (NdefRecord record : ((NdefMessage) message).getRecords())
			{
				// Only well-known Text records are read. The text of several records is joined
				// with no separator, and other record types are skipped.
				if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT))
				{
					// status byte: bit 7 is UTF-16, bits 0-5 the length of the language code that follows
					byte[] payload = record.getPayload();
					// Example: status 0x02 means UTF-8 with a two-byte language code such as "en",
					// so the text starts at index 3. Status 0x82 reads the same bytes as UTF-16.
					int languageLength = payload[0] & 0x3F;
					text.append(new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
							(payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16));
				}
			}
		}
		ScriptInterface.executeJavaScript(webView, ScriptInterface.getOnNfcReadJavaScript(json("id", id.toString(), "text", text.toString())));
	}

	private void callNativeApi(final WebView view, Uri uri) throws Exception
	{
		// For example, "/iwebsmartbrowser/local_files/list" gives "local_files/list". getQuery
		// returns the decoded query, and an empty or missing query becomes "{}".
		String path = uri.getPath().substring(NATIVE_API_PATH_PREFIX.length());
		String query = StringUtils.defaultIfEmpty(uri.getQuery(), "{}");
		if (path.startsWith(PRINTER_PATH_PREFIX))
		{
			// "printer/X" is passed on as the method name "X", with the query parsed as a JSON
			// array of arguments.
			printerInterface.callPrinterMethod(view, path.substring(PRINTER_PATH_PREFIX.length()), new JSONArray(query));
			return;
		}
		// Bad JSON throws, and shouldOverrideUrlLoading catches it. A path that matches no case
		// does nothing.
		final JSONObject params = new JSONObject(query);
		switch (path)
		{
			case "discovery":
				// Each device found is reported to the page on its own as {target, device_name}.
				Discovery.start(this, new DiscoveryListener()
				{
					@Override
					public void onDiscovery(DeviceInfo deviceInfo)
					{
						ScriptInterface.executeJavaScript(view, ScriptInterface.getOnDiscoveredDeviceJavaScript(
								json("target", deviceInfo.getTarget(), "device_name", deviceInfo.getDeviceName())));
					}
				});
				break;
			case "local_files/extract":
				// Extraction runs on its own thread. The result is false if any exception occurs.
				// The reply uses opt, so missing url or dirname keys cannot throw again before the
				// page is answered.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						boolean result = false;
						try
						{
							LocalWebFileUtils.extract(MainActivity.this, new URL(params.getString("url")), params.getString("dirname"));
							result = true;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						ScriptInterface.executeJavaScript(view, ScriptInterface.getOnLocalFilesExtractedJavaScript(json("url", params.opt("url"),
								"dirname", params.opt("dirname"), "result", result)));
					}
				}).start();
				break;
			case "local_files/remove":
				// After removal, the page gets back the same params it sent.
				LocalWebFileUtils.remove(this, params.getString("dirname"));
				ScriptInterface.executeJavaScript(view, ScriptInterface.getOnLocalFilesRemovedJavaScript(params));
				break;
			case "local_files/list":
				ScriptInterface.executeJavaScript(view, ScriptInterface.getOnLocalFilesListJavaScript(
						json("dirnames", new JSONArray(Arrays.asList(LocalWebFileUtils.getLocalWebDir(this).list())))));
				break;
			case "local_files/open":
				// The local file loads into the same WebView. optString gives "" when no query is
				// sent.
				view.loadUrl(LocalWebFileUtils.getFileUrlFromLocalUrl(this, params.getString("url_prefix"), params.getString("uri"), params.optString("query")));
				break;
			case "hand_draw":
				// Submitting sends the drawing as a PNG data url. Cancelling sends nothing to the
				// page.
				HandDrawDialog dialog = new HandDrawDialog(this);
				dialog.listeners.add(new HandDrawDialog.HandDrawDialogListener()
				{
					@Override
					public void onSubmit(HandDrawDialog dialog)
					{
						Bitmap drawing = ((BitmapDrawable) dialog.drawableImageView.getDrawable()).getBitmap();
						ScriptInterface.executeJavaScript(view, ScriptInterface.getOnImageFreeDrawnJavaScript(json("image", toDataUrl(drawing))));
					}

					@Override
					public void onCancel(HandDrawDialog dialog)
					{
					}
				});
				dialog.show();
				break;
			case "image_file/resize":
				// The image is decoded from a data url and scaled to exactly width by height with
				// filtering, even if that changes its shape. The reply reports the size of the
				// result.
				byte[] image = decodeDataUrl(params.getString("image"));
				Bitmap resized = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(image, 0, image.length),
						params.getInt("width"), params.getInt("height"), true);
				ScriptInterface.executeJavaScript(view, ScriptInterface.getOnImageResizeCallbackJavaScript(
						json("image", toDataUrl(resized), "width", resized.getWidth(), "height", resized.getHeight())));
				break;
			case "popup_menu":
				// Each item is shown as its string. A tap returns its index and its title.
				final JSONArray items = params.getJSONArray("items");
				String[] titles = new String[items.length()];
				for (int i = 0; i < titles.length; i++)
				{
					titles[i] = items.getString(i);
				}
				new AlertDialog.Builder(this).setItems(titles, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ScriptInterface.executeJavaScript(view, ScriptInterface.getOnPopupMenuItemClickJavaScript(
								json("index", which, "title", items.optString(which))));
					}
				}).show();
				break;
			case "sound":
				ScriptInterface.executeJavaScript(view, ScriptInterface.getPlaySoundJavaScript(params));
				break;
			case "scan":
				// The scanner is started only when attributes contains onscan. Otherwise the
				// request does nothing. The result arrives in onActivityResult.
				JSONObject attributes = params.optJSONObject("attributes");
				if (attributes != null && attributes.has("onscan"))
				{
					startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_CODE_SCAN);
				}
				break;
			case "print":
			case "airprint":
				((PrintManager) getSystemService(PRINT_SERVICE)).print(view.getTitle(), view.createPrintDocumentAdapter(view.getTitle()), null);
				break;
			case "ocr":
				// The image is written to a temporary file in the cache directory on the calling
				// thread. Recognition then runs on a new thread, and the file is deleted
				// afterwards even if recognition failed.
				final File imageFile = File.createTempFile("ocr_", ".png", getCacheDir());
				FileUtils.writeByteArrayToFile(imageFile, decodeDataUrl(params.getString("image")));
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						TessBaseAPI tessBaseAPI = new TessBaseAPI();
						String text = null;
						try
						{
							// init expects the directory that contains the tessdata folder. The
							// trained data file sits inside tessdata, so the path goes up two
							// levels.
							tessBaseAPI.init(OCRUtils.getDefaultEngTrainedDataFile(MainActivity.this).getParentFile().getParent(), "eng");
							tessBaseAPI.setImage(imageFile);
							text = tessBaseAPI.getUTF8Text();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						// end() runs after a failure too, so the engine is always released. text
						// stays null when recognition failed.
						tessBaseAPI.end();
						imageFile.delete();
						// A null text drops the key, because json() passes null to put, which
						// removes it. The page then gets {}.
						ScriptInterface.executeJavaScript(view, ScriptInterface.getOnOcrRecognizedJavaScript(json("text", text)));
					}
				}).start();
				break;
		}
	}

	private static byte[] decodeDataUrl(String dataUrl)
	{
		// Everything up to the first comma is dropped, so "data:image/png;base64,AAAA" decodes
		// "AAAA". A string with no comma is decoded whole, because indexOf returns -1.
		return Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
	}

	private static String toDataUrl(Bitmap bitmap)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// NO_WRAP keeps the Base64 text on one line, with no line breaks in the data url.
		return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Arguments alternate between key and value. A null value removes the key, and a pair that put
	 * rejects (such as a NaN number) is printed and skipped. An odd argument count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static JSONObject json(Object... keysAndValues)
	{
		JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			try
			{
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return json;
	}
}
