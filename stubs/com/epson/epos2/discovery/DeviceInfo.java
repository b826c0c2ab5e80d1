/*
 * Stand-in for the Epson ePOS2 printer SDK (a device, not rebuilt here): only the members that the
 * app and its pages call. The printer records what it is given and prints it on sendData.
 */
package com.epson.epos2.discovery;

public class DeviceInfo {

    private final String target;
    private final String deviceName;

    public DeviceInfo(String target, String deviceName) {
        this.target = target;
        this.deviceName = deviceName;
    }

    public String getTarget() {
        return target;
    }

    public String getDeviceName() {
        return deviceName;
    }

}
