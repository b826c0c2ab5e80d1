/*
 * Lists bookmarks held as files, each containing a JSON object with "url" and "title" fields,
 * through BookmarkListAdapter. A tap reads the file and opens its url in MainActivity as an
 * ACTION_VIEW intent. A long press shows the title in an editable dialog whose buttons write the
 * new title back to the file, cancel, or delete the file. The listeners are created with the
 * activity, but they only use bookmarkListAdapter after onCreate has assigned it.
 */
package jp.co.pridato.iwebsmartbrowser;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

import jp.co.pridato.iwebsmartbrowser.listadapter.BookmarkListAdapter;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkActivity extends AppCompatActivity
{
	private BookmarkListAdapter bookmarkListAdapter;
	private ListView bookmarkListView;
	private AdapterView.OnItemClickListener onBookmarkListItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The adapter's items are File objects, so this cast depends on BookmarkListAdapter
			// holding files.
			final File bookmarkFile = (File) parent.getItemAtPosition(position);
			try
			{
				final JSONObject bookmark = new JSONObject(FileUtils.readFileToString(bookmarkFile));
				startActivity(new Intent(getApplicationContext(), MainActivity.class)
				{{
						setAction(Intent.ACTION_VIEW);
						// optString gives an empty string for a missing "url" rather than
						// throwing, so the activity still starts.
						setData(Uri.parse(bookmark.optString("url")));
				}});
			}
			catch (JSONException e)
			{
				// On a tap, a file that isn't valid JSON is only dropped from the list and stays
				// on disk, unlike on a long press.
				bookmarkListAdapter.remove(bookmarkFile);
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	};
	private AdapterView.OnItemLongClickListener onBookmarkListItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		// Kept in a field so the positive-button callback can read the typed text; each long press
		// replaces it with a new EditText.
		private EditText editText;
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			editText = new EditText(BookmarkActivity.this);
			final File bookmarkFile = (File) parent.getItemAtPosition(position);
			try
			{
				final JSONObject bookmark = new JSONObject(FileUtils.readFileToString(bookmarkFile));
				editText.setText(bookmark.optString("title"));
				new AlertDialog.Builder(BookmarkActivity.this).setView(editText)
				.setPositiveButton(R.string.message77, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							// The new title goes into the object parsed at long-press time, so the
							// file's other fields are kept when the whole object is written back.
							bookmark.put("title", editText.getText().toString());
							FileUtils.write(bookmarkFile, bookmark.toString());
							// Redraws the rows so the new title shows; the list of files itself is
							// unchanged.
							bookmarkListAdapter.notifyDataSetChanged();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}).setNegativeButton(R.string.message34, null)
				.setNeutralButton(R.string.message61, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The result of delete is ignored, so the entry leaves the list even if
						// the file remains.
						bookmarkFile.delete();
						bookmarkListAdapter.remove(bookmarkFile);
					}
				}).show();
			}
			catch (JSONException e)
			{
				// A file that isn't valid JSON is deleted on long press and taken off the list; no dialog
				// is shown. An IOException leaves it untouched.
				bookmarkFile.delete();
				bookmarkListAdapter.remove(bookmarkFile);
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		bookmarkListView = findViewById(R.id.listView_bookmark);
		bookmarkListView.setOnItemClickListener(onBookmarkListItemClickListener);
		bookmarkListView.setOnItemLongClickListener(onBookmarkListItemLongClickListener);
		// The field is set here, before any click can reach the listeners that use it.
		bookmarkListView.setAdapter(bookmarkListAdapter = new BookmarkListAdapter(this));
	}
}
