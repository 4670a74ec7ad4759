/*
 * Holds a version number as an int, which defaults to 0, and a description string, with getters
 * and setters.
 */
package com.ralterix.pojo;

public class LatestVersionInfo {
    private int versionID;
    private String descp;

    public int getVersionID() {
        return versionID;
    }

    public void setVersionID(int versionID) {
        this.versionID = versionID;
    }

    public String getDescp() {
        return descp;
    }

    public void setDescp(String descp) {
        this.descp = descp;
    }
}
