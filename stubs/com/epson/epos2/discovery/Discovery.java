/*
 * Stand-in for the Epson ePOS2 printer SDK (a device, not rebuilt here): only the members that the
 * app and its pages call. The printer records what it is given and prints it on sendData.
 */
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;

public class Discovery {

    /** Reports the one device there is: the stand-in printer, which prints to standard output. */
    public static void start(Context context, DiscoveryListener listener) throws Epos2Exception {
        listener.onDiscovery(new DeviceInfo(Printer.STANDIN_TARGET, "Printer stand-in"));
    }

    public static void stop() throws Epos2Exception {
    }

}
