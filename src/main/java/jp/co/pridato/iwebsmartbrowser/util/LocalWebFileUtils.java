package jp.co.pridato.iwebsmartbrowser.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FileUtils;

public class LocalWebFileUtils {

    public static final String getFileUrlFromLocalUrl(Context context, String urlPrefix, String uri, String query){
        return "file://" + getLocalWebDir(context).getAbsolutePath() + "/" + urlPrefix + uri + "?" + query;
    }

    public static final File getLocalWebDir(Context context){
        File localWebFileDir = new File(context.getFilesDir(),"www_local");
        if (!localWebFileDir.isDirectory()) {
            localWebFileDir.mkdirs();
        }
        return localWebFileDir;
    }

    private static File getLocalWebFile(Context context, String dirname) throws IOException {
        File localWebDir = getLocalWebDir(context);
        File localWebFile = new File(localWebDir, dirname);
        String basePath = localWebDir.getCanonicalPath();
        String filePath = localWebFile.getCanonicalPath();
        // Canonical paths resolve ".." and symbolic links first, so with base /f/www_local the
        // name "../x" becomes /f/x and is rejected. The separator suffix stops a sibling such as
        // /f/www_local2 from passing the prefix test.
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Directory is outside the local web folder: " + dirname);
        }
        return localWebFile;
    }

    public static File extract(Context context, URL url, String dirname) throws IOException, ZipException {
        File localWebFile = getLocalWebFile(context, dirname);
        File tempFile = File.createTempFile("tmp_", ".zip");
        try {
            FileUtils.copyInputStreamToFile(url.openStream(), tempFile);
            ZipFile zipFile = new ZipFile(tempFile);
            zipFile.extractAll(localWebFile.getAbsolutePath());
        } finally {
            // A failed download or extraction still removes the temporary zip, and the exception
            // still reaches the caller.
            tempFile.delete();
        }
        return localWebFile;
    }

    public static void remove(Context context, String dirname) {
        File localWebFile;
        try {
            localWebFile = getLocalWebFile(context, dirname);
        } catch (IOException e) {
            // A name that resolves outside the folder is logged and nothing is deleted.
            e.printStackTrace();
            return;
        }
        if (localWebFile.exists()) {
            // extracted entries are directories, so delete recursively
            FileUtils.deleteQuietly(localWebFile);
        }
    }
}
