/*
 * Stand-in for the Epson ePOS2 printer SDK (a device, not rebuilt here): only the members that the
 * app and its pages call. The printer records what it is given and prints it on sendData.
 */
package com.epson.epos2.discovery;

public interface DiscoveryListener {

    void onDiscovery(DeviceInfo deviceInfo);

}
