/*
 * Shows the settings screen by putting a SettingFragment into the content area with the platform
 * fragment manager, and keeps no state of its own.
 */
package jp.co.pridato.iwebsmartbrowser;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.pridato.iwebsmartbrowser.fragment.SettingFragment;

/**
 * Hosts SettingFragment.
 */
public class SettingActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingFragment()).commit();
	}
}
