/*
 * Stores a description and a version as char arrays copied from the given strings; a null argument
 * makes toCharArray throw a NullPointerException.
 */
package com.fennolor.lib.soundcoreMgr;

public class stFeatureInfo {
    public char[] szDescription;
    public char[] szVersion;

    stFeatureInfo(String Desc, String Ver) {
        this.szDescription = Desc.toCharArray();
        this.szVersion = Ver.toCharArray();
    }
}
