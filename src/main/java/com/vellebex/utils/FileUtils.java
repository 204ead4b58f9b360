package com.vellebex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and folder deletion and copying.
 */
public class FileUtils {

    /**
     * Deletes the file at path; false when there is none, as for a text message, whose path is null.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Copies the contents of srcDir into destDir, folders included.
     */
    public static void copy(String srcDir, String destDir) throws IOException {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        File[] files = new File(srcDir).listFiles();
        if (files == null) {
            return;
        }
        for (File src : files) {
            File target = new File(dest, src.getName());
            if (src.isDirectory()) {
                copy(src.getPath(), target.getPath());
            } else {
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Deletes everything inside the folder and keeps the folder; a plain file is deleted.
     */
    public static void delAllFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children == null) {
            file.delete();
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child.getPath());
            } else {
                child.delete();
            }
        }
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDir(String path) {
        delAllFile(path);
        return new File(path).delete();
    }
}
