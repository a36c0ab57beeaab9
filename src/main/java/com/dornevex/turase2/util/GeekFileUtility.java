package com.dornevex.turase2.util;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GeekFileUtility {

    public static void createDirectory(String path) {
        File dir = new File(path);
        // mkdirs also creates any missing parent folders.
        if (!dir.exists()) dir.mkdirs();
    }

    /**
     * Deletes each file whose content repeats that of an earlier file in the array, so one copy of
     * every picture stays. A null array (folder missing or not readable) does nothing.
     */
    public static void removeDuplicateImageFiles(File[] files) {
        if (files == null) return;

        Set<String> seen = new HashSet<>();
        for (File f : files) {
            if (!f.isFile()) continue;
            try {
                byte[] data = new byte[(int) f.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(f));
                try {
                    in.readFully(data);
                } finally {
                    in.close();
                }
                // SHA-1 gives 20 bytes; Arrays.toString makes them a set key, and equal content
                // gives equal keys.
                String digest = Arrays.toString(MessageDigest.getInstance("SHA-1").digest(data));
                // add is false for a digest already seen, so the first file in array order is kept
                // and later copies are deleted.
                if (!seen.add(digest)) f.delete();
            } catch (Exception e) {
                Log.d("TEST", "********** ERROR @ GeekFileUtility.removeDuplicateImageFiles() **********");
                e.printStackTrace();
            }
        }
    }
}
