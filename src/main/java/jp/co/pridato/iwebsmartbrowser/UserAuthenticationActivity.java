/*
 * A tap on register passes the typed code to an AsyncTask. Its background step calls
 * requestLicense and stores an accepted licence. That step returns 0 on success, or else a string
 * resource id for the message. onPostExecute then closes the screen on 0, or shows the message as
 * a toast.
 */
package jp.co.pridato.iwebsmartbrowser;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jp.co.pridato.iwebsmartbrowser.system.AuthenticationInfo;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The licence screen: sends the code the user enters to the licence server, whose address is the
 * url_license_server string unless the license_server_url setting overrides it. Only an answer
 * with "registered": true is stored in AuthenticationInfo.
 */
public class UserAuthenticationActivity extends AppCompatActivity
{
	private EditText licenseCodeEditText;
	/**
	 * A new task is started for each tap, so repeated taps send repeated requests.
	 */
	private View.OnClickListener onRegisterButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			new AsyncTask<String, Void, Integer>()
			{
				@Override
				protected Integer doInBackground(String... codes)
				{
					try
					{
						// Network errors, timeouts, HTTP error statuses and a reply that is not
						// JSON all lead to the unreachable message. A JSON reply without
						// "registered": true leads to the refused message.
						JSONObject license = requestLicense(codes[0]);
						if (license.optBoolean("registered"))
						{
							AuthenticationInfo.getInstance(UserAuthenticationActivity.this).register(codes[0], license);
							return 0;
						}
						return R.string.message_license_refused;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return R.string.message_license_unreachable;
					}
				}

				@Override
				protected void onPostExecute(Integer message)
				{
					// 0 works as the success marker because string resource ids are never 0.
					if (message == 0)
					{
						finish();
					}
					else
					{
						Toast.makeText(UserAuthenticationActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}
			}.execute(licenseCodeEditText.getText().toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_authentication);
		licenseCodeEditText = findViewById(R.id.editText_license_code);
		findViewById(R.id.button_register).setOnClickListener(onRegisterButtonClickListener);
	}

	private JSONObject requestLicense(String licenseCode) throws Exception
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing or blank license_server_url setting falls back to the built-in address.
		String url = StringUtils.defaultIfBlank(prefs.getString("license_server_url", null), getString(R.string.url_license_server));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each wait up to 10 seconds, so a silent server ends in the
		// unreachable message instead of hanging the task.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		// The request body is the JSON {license_code, device_id}, sent as UTF-8.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		try
		{
			// The output stream is closed before the reply is read. getInputStream throws for HTTP
			// error statuses, and the caller turns that into the unreachable message.
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(new JSONObject()
						.put("license_code", licenseCode)
						.put("device_id", prefs.getString("device_id", ""))
						.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new JSONObject(IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8));
		}
		finally
		{
			// The connection is closed in every case, including when writing, reading or parsing
			// fails.
			connection.disconnect();
		}
	}
}
