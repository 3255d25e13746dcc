package com.raltalix.digivents.domain.models;

/**
 * A beacon as the scanner reads it from an iBeacon advertisement.
 */
public class DeaBeacon {
    private final String udid;
    private final int major;
    private final int minor;

    public DeaBeacon(String udid, int major, int minor) {
        this.udid = udid;
        this.major = major;
        this.minor = minor;
    }

    public String getUdid() { return udid; }
    public int getMajor() { return major; }
    public int getMinor() { return minor; }
}
