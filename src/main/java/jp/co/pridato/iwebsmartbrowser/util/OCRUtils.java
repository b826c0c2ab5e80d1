/*
 * Copies the bundled English trained-data asset to the same relative path under the internal files
 * directory the first time it is requested, creating parent folders, and on every later call
 * returns the existing copy.
 */
package jp.co.pridato.iwebsmartbrowser.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class OCRUtils {

    private static final String defaultTrainedDataPath = "tesseract-ocr/default/tessdata/eng.traineddata";

    public static File getDefaultEngTrainedDataFile(Context context) throws IOException {
        File file = new File(context.getFilesDir(), defaultTrainedDataPath);
        if(!file.isFile()){
            if(!file.getParentFile().isDirectory()){
                file.getParentFile().mkdirs();
            }
            FileUtils.copyInputStreamToFile(context.getAssets().open(defaultTrainedDataPath), file);
        }
        return file;
    }

}
