/*
 * Keeps bookmarks in files/bookmarks. addBookmark writes one file, and getBookmarkFiles reads
 * every file once to find its order number, then returns the files sorted by it. getBookmark is
 * the shared reader: it returns null for anything that is not valid JSON.
 */
package jp.co.pridato.iwebsmartbrowser.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON file ({title, url, order_no}) per bookmark, named after its url, so adding a url again
 * rewrites the same file.
 */
public class BookmarkUtils {

    /**
     * The directory is created on first use, so listing and writing work on a fresh install.
     */
    private static File getBookmarkDir(Context context) {
        File dir = new File(context.getFilesDir(), "bookmarks");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static List<File> getBookmarkFiles(Context context) {
        File[] files = getBookmarkDir(context).listFiles();
        // If listFiles fails it returns null, which becomes an empty list. The result is copied
        // into an ArrayList so it can be sorted.
        List<File> bookmarkFiles = new ArrayList<>(Arrays.asList(files != null ? files : new File[0]));
        // each file is read once; an unreadable one sorts first
        final Map<File, Double> orderNos = new HashMap<>();
        for (File file : bookmarkFiles) {
            JSONObject bookmark = getBookmark(file);
            // A readable file without order_no also gets -1.
            orderNos.put(file, bookmark != null ? bookmark.optDouble("order_no", -1) : -1);
        }
        Collections.sort(bookmarkFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Collections.sort is stable, so files with the same order number keep the order
                // in which they were listed.
                return Double.compare(orderNos.get(a), orderNos.get(b));
            }
        });
        return bookmarkFiles;
    }

    public static JSONObject getBookmark(File file) {
        try {
            return new JSONObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public static File addBookmark(Context context, String title, String url, int order) throws IOException, JSONException {
        File file = new File(getBookmarkDir(context),
                UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) + ".json");
        // The order is written as an int but read back as a double. Both compare the same way.
        JSONObject bookmark = new JSONObject().put("title", title).put("url", url).put("order_no", order);
        FileUtils.write(file, bookmark.toString(), StandardCharsets.UTF_8);
        return file;
    }

}
