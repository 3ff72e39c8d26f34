/*
 * Builds paths on shared external storage and in the app's external cache, creates folders, and
 * renames files. getFilePath and getFile resolve a root-relative folder against the external
 * storage directory. createFolder makes a folder only while storage is mounted and can add a
 * .nomedia marker. getCachedFile uses createFolder to prepare a subfolder in the first usable
 * external cache directory.
 */
package com.evdarix.lib.pdf.library.core.data;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.IOException;

public class PdfFileUtil {

    public static File getExternalFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Only builds a path and creates nothing on disk. For example, rootPath "books" and name
     * "a.pdf" give the external storage directory followed by "/books/a.pdf".
     */
    public static String getFilePath(String rootPath, String name) {
        File folder = getExternalFile(rootPath);
        File file = new File(folder, name);
        return file.getPath();
    }

    public static File getFile(String rootPath, String name) {
        File folder = getExternalFile(rootPath);
        File file = new File(folder, name);
        return file;
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * archiveName is used as a full path, not relative to external storage. Returns null when
     * storage is not mounted; otherwise it returns the File, even if mkdirs failed.
     */
    public static File createFolder(String archiveName, boolean skipIndex) {
        File folder = null;
        if (isExternalStorageWritable()) {
            folder = new File(archiveName);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // An empty .nomedia file tells the Android media scanner to skip the folder. A failure
            // to create it is only printed.
            if (skipIndex) {
                File nomedia = new File(folder, ".nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return folder;
    }

    /**
     * Only the first non-null cache directory is tried. Returns "" when none is available or
     * storage is not mounted.
     */
    public static String getCachedFile(Context context, String archiveName) {
        String cacheDirPath = "";
        for (File cache : ContextCompat.getExternalCacheDirs(context)) {
            if (cache != null) {
                String cachePath = cache.getPath();
                File folder = PdfFileUtil.createFolder(cachePath + "/" + archiveName, true);
                if (folder != null) {
                    cacheDirPath = folder.getPath();
                }
                break;
            }
        }
        return cacheDirPath;
    }

    /**
     * Returns false when the directory or the source file is missing; otherwise it returns the
     * result of File.renameTo. For example, ("/x", "a.pdf", "b.pdf") moves /x/a.pdf to /x/b.pdf.
     */
    public static boolean renameFile(String rootDirectoryPath, String oldName, String newName) {
        boolean success;
        File directory = new File(rootDirectoryPath);
        if (directory.exists()) {
            File from = new File(directory, oldName);
            if (from.exists()) {
                File to = new File(rootDirectoryPath, newName);
                success = from.renameTo(to);
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Splits the file into its parent directory and name, and renames it within that same
     * directory.
     */
    public static boolean renameFile(File file, String newName) {
        String fullPath = file.getParentFile().getAbsolutePath();
        String oldName = file.getName();
        return renameFile(fullPath, oldName, newName);
    }

}
