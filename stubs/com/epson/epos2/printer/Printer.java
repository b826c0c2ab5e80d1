/*
 * Stand-in for the Epson ePOS2 printer SDK (a device, not rebuilt here): only the members that the
 * app and its pages call. The printer records what it is given and prints it on sendData.
 */
package com.epson.epos2.printer;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

public class Printer {

    public static final String STANDIN_TARGET = "STDOUT";

    public static final int TM_M10 = 0;
    public static final int TM_M30 = 1;
    public static final int TM_T20 = 2;
    public static final int TM_T88 = 3;
    public static final int MODEL_ANK = 0;
    public static final int MODEL_JAPANESE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int CUT_FEED = 1;

    private final StringBuilder commandBuffer = new StringBuilder();
    private String target;

    public Printer(int printerSeries, int lang, Context context) {
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (this.target != null) throw new Epos2Exception("already connected");
        this.target = target;
    }

    public void disconnect() throws Epos2Exception {
        if (target == null) throw new Epos2Exception("not connected");
        target = null;
    }

    public void addText(String data) {
        commandBuffer.append(data);
    }

    public void addFeedLine(int line) {
        for (int i = 0; i < line; i++) commandBuffer.append('\n');
    }

    public void addCut(int type) {
        commandBuffer.append("\n-------- cut --------\n");
    }

    public void clearCommandBuffer() {
        commandBuffer.setLength(0);
    }

    public void sendData(int timeout) throws Epos2Exception {
        if (target == null) throw new Epos2Exception("not connected");
        System.out.println("[printer " + target + "]\n" + commandBuffer);
        commandBuffer.setLength(0);
    }

}
