// Stand-in for com.googlecode.leptonica.android.ReadFile (tess-two).
// Hands on to Leptonica's pixRead (system liblept via JNA, see Pix.Lept).
package com.googlecode.leptonica.android;

import com.sun.jna.Pointer;

import java.io.File;

public class ReadFile {

    private ReadFile() {
    }

    /**
     * Reads an image file (any format the system Leptonica decodes: JPEG, PNG, TIFF, ...).
     * Returns null if the file is missing, unreadable or cannot be decoded.
     */
    public static Pix readFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("File must be non-null");
        }
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        Pointer p = Pix.lept().pixRead(file.getAbsolutePath());
        return p == null ? null : new Pix(p);
    }
}
