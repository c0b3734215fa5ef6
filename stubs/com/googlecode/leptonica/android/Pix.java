// Stand-in for com.googlecode.leptonica.android.Pix (tess-two's Leptonica wrapper).
// Hands on to the system Leptonica (Debian liblept.so.5 / libleptonica.so.6) through JNA; holds a
// native PIX* and frees it with pixDestroy.
package com.googlecode.leptonica.android;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public class Pix {

    /** The few Leptonica C functions the stand-ins use. */
    interface Lept extends Library {
        Pointer pixRead(String filename);
        void pixDestroy(PointerByReference ppix);
        Pointer pixConvertTo32(Pointer pixs);
        Pointer pixGetData(Pointer pix);
        int pixGetWpl(Pointer pix);
        int pixGetWidth(Pointer pix);
        int pixGetHeight(Pointer pix);
        int dewarpSinglePage(Pointer pixs, int thresh, int adaptive, int useboth, int checkColumns,
                             PointerByReference ppixd, PointerByReference pdewa, int debug);
        int dewarpaModelStatus(Pointer dewa, int pageno, IntByReference pvsuccess, IntByReference phsuccess);
        void dewarpaDestroy(PointerByReference pdewa);
    }

    /** Loaded on first use. Debian ships no unversioned liblept.so, so full sonames are tried too. */
    static final class Holder {
        static final Lept LEPT = load();

        private static Lept load() {
            String[] names = {"lept", "leptonica", "liblept.so.5", "libleptonica.so.6"};
            UnsatisfiedLinkError last = null;
            for (String name : names) {
                try {
                    return Native.load(name, Lept.class);
                } catch (UnsatisfiedLinkError e) {
                    last = e;
                }
            }
            UnsatisfiedLinkError e = new UnsatisfiedLinkError("Leptonica not found (tried lept, leptonica, liblept.so.5, libleptonica.so.6)");
            e.initCause(last);
            throw e;
        }
    }

    static Lept lept() {
        return Holder.LEPT;
    }

    private Pointer pix;

    /** Takes ownership of a non-null PIX*. */
    Pix(Pointer pix) {
        if (pix == null) {
            throw new IllegalArgumentException("null PIX");
        }
        this.pix = pix;
    }

    /** The native PIX*; fails once the Pix has been released. */
    synchronized Pointer ptr() {
        if (pix == null) {
            throw new IllegalStateException("Pix already released");
        }
        return pix;
    }

    /** Releases the native image (pixDestroy). Safe to call more than once. */
    public synchronized void recycle() {
        if (pix != null) {
            lept().pixDestroy(new PointerByReference(pix));
            pix = null;
        }
    }
}
