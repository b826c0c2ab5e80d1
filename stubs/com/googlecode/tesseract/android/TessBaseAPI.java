/*
 * Stand-in for tess-two's TessBaseAPI, whose engine runs only as native code built for Android:
 * the members the app calls, handing the work to Debian's tesseract program (packages
 * tesseract-ocr, tesseract-ocr-eng) with the trained data the app gives it.
 */
package com.googlecode.tesseract.android;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class TessBaseAPI {

    private String dataPath;
    private String language;
    private File image;

    /** dataPath is the folder that holds tessdata/LANGUAGE.traineddata. */
    public boolean init(String dataPath, String language) {
        this.dataPath = dataPath;
        this.language = language;
        return new File(dataPath, "tessdata/" + language + ".traineddata").isFile();
    }

    public void setImage(File file) {
        image = file;
    }

    public String getUTF8Text() {
        try {
            Process process = new ProcessBuilder("tesseract", image.getAbsolutePath(), "stdout",
                    "--tessdata-dir", new File(dataPath, "tessdata").getAbsolutePath(), "-l", language)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String text = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
            return process.waitFor() == 0 ? text.trim() : null;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void end() {
        image = null;
    }

}
