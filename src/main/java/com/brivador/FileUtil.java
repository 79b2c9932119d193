/*
 * File system helpers.
 */
package com.brivador;

import java.io.File;

public class FileUtil {
    /**
     * Makes the folder and any missing parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
