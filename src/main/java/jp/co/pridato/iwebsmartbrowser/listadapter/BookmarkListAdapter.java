/*
 * Lists bookmark files for display and lets the user move rows up or down. refresh reloads the
 * items from BookmarkUtils.getBookmarkFiles, and getView parses each file into a title and a url
 * and wires the arrow buttons. A move reorders the in-memory list, then reOrder writes each item's
 * new index through BookmarkUtils.addBookmark and reloads from storage.
 */
package jp.co.pridato.iwebsmartbrowser.listadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;

import jp.co.pridato.iwebsmartbrowser.R;
import jp.co.pridato.iwebsmartbrowser.util.BookmarkUtils;

import org.json.JSONObject;

public class BookmarkListAdapter extends ArrayAdapter<File> {

    public BookmarkListAdapter(Context context) {
        super(context, R.layout.listitem_bookmark);
        refresh();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.listitem_bookmark, null);
        }

        final File file = getItem(position);
        JSONObject bookmark = BookmarkUtils.getBookmark(file);
        // A bookmark that cannot be read is shown blank for this pass and dropped from the list.
        if (bookmark == null) {
            bookmark = new JSONObject();
            remove(file);
            notifyDataSetChanged();
        }

        TextView titleTextView = (TextView) view.findViewById(R.id.textView_title);
        TextView urlTextView = (TextView) view.findViewById(R.id.textView_url);
        ImageButton upButton = (ImageButton) view.findViewById(R.id.imageButton_up);
        ImageButton downButton = (ImageButton) view.findViewById(R.id.imageButton_down);

        titleTextView.setText(bookmark.optString("title"));
        urlTextView.setText(bookmark.optString("url"));
        // The first row hides its up arrow and the last row hides its down arrow. With 3 rows,
        // position 0 shows only down and position 2 shows only up.
        upButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        downButton.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.INVISIBLE);

        // Listeners are set on every call, so a recycled view always acts on its current position
        // and file.
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the remove, inserting at position - 1 places the file before its former
                // predecessor. Moving position 2 of 3 leaves 2 items and then inserts at index 1.
                remove(file);
                insert(file, position - 1);
                reOrder();
            }
        });
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(file);
                insert(file, position + 1);
                reOrder();
            }
        });

        return view;
    }

    /**
     * Rows whose stored order_no already equals their index are skipped, while a missing order_no
     * reads as -1 and is always rewritten. A failure on one item is printed and the loop goes on.
     */
    private void reOrder() {
        for (int i = 0; i < getCount(); i++) {
            try {
                JSONObject bookmark = BookmarkUtils.getBookmark(getItem(i));
                int orderNum = (int) bookmark.optDouble("order_no", -1);
                if (orderNum != i) {
                    BookmarkUtils.addBookmark(getContext(),
                            bookmark.optString("title"),
                            bookmark.optString("url"), i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reloads the files from storage, replacing the in-memory order with the one read back.
        refresh();
    }

    public void refresh() {
        clear();
        for (final File file : BookmarkUtils.getBookmarkFiles(getContext())) {
            add(file);
        }
        notifyDataSetChanged();
    }

}
