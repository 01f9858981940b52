/*
 * Writes and reads flat zip archives with the java.util.zip streams. zip stores each file under
 * its bare name without folders, unzip recreates each entry below destDir, and both move the bytes
 * through the shared copy loop with a 1 KB buffer.
 */
package com.velrevio.babykicks.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Puts each of the files that exist into zipFile, under its own name.
     */
    public static void zip(String zipFile, String... srcFiles) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String srcFile : srcFiles) {
                File file = new File(srcFile);
                // A source path that doesn't exist is skipped instead of failing the whole
                // archive.
                if (!file.exists()) {
                    continue;
                }
                // Only the file name is stored, so two sources with the same name in different
                // folders clash; ZipOutputStream rejects a duplicate entry name with a
                // ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    /**
     * Extracts every entry of zipFile into destDir.
     */
    public static void unzip(String zipFile, String destDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made first so that an entry with a nested path can be
                // written.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream.read stops at the end of the current entry, so copy writes
                    // just this entry; only the file output is closed here, not the archive
                    // stream.
                    copy(in, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
