package com.seuic.misc;

/**
 * Stand-in for the Seuic device SDK (only on Seuic, AutoID and Qualcomm scanners). The serial is
 * unknown (null) unless a run sets the system property "seuic.sn".
 */
public class Misc {
    public String getSn() {
        return System.getProperty("seuic.sn");
    }
}
