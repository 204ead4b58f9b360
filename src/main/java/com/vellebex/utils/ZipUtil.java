/*
 * Writes a folder tree into a zip archive by recursing through addToZip, which appends entries to
 * one shared ZipOutputStream that zip closes once.
 */
package com.vellebex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Zips the folder src into dest + ".zip" (dest itself when it ends with ".zip"), with paths
     * relative to src, and returns the archive.
     */
    public static File zip(String src, String dest) throws IOException {
        File zipFile = new File(dest.endsWith(".zip") ? dest : dest + ".zip");
        File root = new File(src);
        // FileOutputStream replaces an existing archive; an src that is a file or does not exist
        // lists no children, giving an empty archive.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            addToZip(out, root, "");
        }
        return zipFile;
    }

    private static void addToZip(ZipOutputStream out, File file, String prefix) throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                // A name ending in "/" marks a directory entry, so empty folders survive: an src
                // holding b/c.txt gives the entries "b/" and "b/c.txt", without src's own name.
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                addToZip(out, child, name + "/");
            } else {
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(child)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at end of file; the 8 KB buffer streams the file without
                    // loading it whole.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        }
    }
}
