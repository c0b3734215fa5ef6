// Stand-in for com.googlecode.leptonica.android.Dewarp, the app's dewarp entry point in tess-two's
// Leptonica wrapper. Hands on to Leptonica's dewarpSinglePage / dewarpaModelStatus
// (system liblept via JNA, see Pix.Lept).
package com.googlecode.leptonica.android;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public class Dewarp {

    private Dewarp() {
    }

    /**
     * Dewarps a page photo with curved text lines. Returns a new Pix (the caller releases it with
     * recycle()), or null when no dewarp model can be built (too few text lines, blank page, ...)
     * or on error. The source Pix is left untouched and still owned by the caller.
     */
    public static Pix dewarp(Pix pixs) {
        if (pixs == null) {
            return null;
        }
        Pix.Lept lept = Pix.lept();
        PointerByReference ppixd = new PointerByReference();
        PointerByReference pdewa = new PointerByReference();
        // thresh ignored with adaptive thresholding; use both vertical and horizontal
        // disparity; don't skip horizontal correction for multi-column pages; no debug output.
        int rc = lept.dewarpSinglePage(pixs.ptr(), 0, 1, 1, 0, ppixd, pdewa, 0);
        Pointer pixd = ppixd.getValue();
        Pointer dewa = pdewa.getValue();
        boolean modelBuilt = false;
        if (dewa != null) {
            IntByReference vsuccess = new IntByReference();
            IntByReference hsuccess = new IntByReference();
            if (lept.dewarpaModelStatus(dewa, 0, vsuccess, hsuccess) == 0) {
                modelBuilt = vsuccess.getValue() != 0;
            }
            lept.dewarpaDestroy(new PointerByReference(dewa));
        }
        if (rc != 0 || !modelBuilt || pixd == null) {
            // Without a model Leptonica hands back an undewarped copy: that counts as a failure.
            if (pixd != null) {
                lept.pixDestroy(new PointerByReference(pixd));
            }
            return null;
        }
        return new Pix(pixd);
    }
}
