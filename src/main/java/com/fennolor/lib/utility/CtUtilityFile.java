package com.fennolor.lib.utility;

import java.io.File;

public class CtUtilityFile {

    /**
     * Check if file exists at filePath
     * @param filePath the absolute path of input file
     * @return true if the file exists
     */
    public static boolean fileExist(String filePath) {

        boolean fileFound = false;

        try {
            // check file exist?
            File file = new File(filePath);
            if (file.exists()) {
                fileFound = true;
            }
        } catch (NullPointerException e) {
            fileFound = false;
        }
        return fileFound;
    }
}
