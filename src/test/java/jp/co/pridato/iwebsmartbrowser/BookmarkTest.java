/*
 * Runs the real MainActivity and BookmarkActivity under Robolectric. Bookmarks are added through
 * the options menu, and the list is checked after it is built from the saved files. Setup
 * bookmarks pages a, b and c in that order. The titles are expected to equal the urls, because the
 * test WebView reports no title. Reopening the list builds a new BookmarkActivity, which shows
 * whether a change was saved to the files.
 */
package jp.co.pridato.iwebsmartbrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    private Browser browser;

    @Before
    public void bookmarkThreePages() {
        browser = new Browser("https://shop.example/a");
        // Item 1 adds a bookmark. Each add stores the count at that moment as the order, so a, b
        // and c get 0, 1 and 2.
        shadowOf(browser.activity).clickMenuItem(1);
        browser.webView.loadUrl("https://shop.example/b");
        shadowOf(browser.activity).clickMenuItem(1);
        browser.webView.loadUrl("https://shop.example/c");
        shadowOf(browser.activity).clickMenuItem(1);
    }

    private ListView openList() {
        // Item 2 only records the intent for BookmarkActivity. The activity is built here from
        // that intent.
        shadowOf(browser.activity).clickMenuItem(2);
        Intent intent = shadowOf(browser.activity).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get().findViewById(R.id.listView_bookmark);
        // populateItems makes the ListView create its rows without a real layout pass.
        shadowOf(list).populateItems();
        return list;
    }

    private static List<String> titles(ListView list) {
        // The main looper is run until it is idle first, so any updates posted by the list are
        // applied before the titles are read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).populateItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void tapOpensTheBookmarkInTheBrowser() {
        ListView list = openList();
        // Position 1 is b, because the list is sorted by order number.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(browser.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop.example/b", intent.getDataString());
    }

    @Test
    public void reorderStaysAfterReopening() {
        ListView list = openList();
        // Moving the first row down swaps a and b. Moving row 2 (c) up then gives b, c, a, and a
        // freshly reopened list must show that same order.
        list.getChildAt(0).findViewById(R.id.imageButton_down).performClick();
        assertEquals(List.of("https://shop.example/b", "https://shop.example/a", "https://shop.example/c"), titles(list));
        list.getChildAt(2).findViewById(R.id.imageButton_up).performClick();
        assertEquals(List.of("https://shop.example/b", "https://shop.example/c", "https://shop.example/a"), titles(openList()));
    }

    @Test
    public void longPressRenamesOrDeletes() {
        ListView list = openList();
        // A long press opens a dialog with a text field. The positive button renames the bookmark,
        // and the neutral button deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Shop A");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Shop A", titles(list).get(0));

        // After the rename, position 1 is b. Deleting it leaves the renamed a followed by c, both
        // in the open list and after reopening.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(List.of("Shop A", "https://shop.example/c"), titles(list));
        assertEquals(List.of("Shop A", "https://shop.example/c"), titles(openList()));
    }

    @Test
    public void fileThatIsNotJsonIsDropped() throws Exception {
        // getBookmark returns null for this file, which gives it order -1. The list must still
        // show only the three real bookmarks.
        FileUtils.write(new File(browser.activity.getFilesDir(), "bookmarks/broken.json"), "not json", "UTF-8");
        ListView list = openList();
        assertEquals(3, titles(list).size());
    }
}
