// Stand-in for com.googlecode.leptonica.android.WriteFile (tess-two).
// Hands on to Leptonica's pixConvertTo32 / pixGetData (system liblept via JNA, see Pix.Lept) and
// android.graphics.Bitmap.setPixels.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

public class WriteFile {

    private WriteFile() {
    }

    /**
     * Copies the image into a new, mutable, opaque ARGB_8888 Bitmap of the same size. Any depth is
     * accepted (converted to 32 bpp first). Returns null if the conversion fails. The Pix is not
     * released.
     */
    public static Bitmap writeBitmap(Pix pixs) {
        if (pixs == null) {
            throw new IllegalArgumentException("Source pix must be non-null");
        }
        Pix.Lept lept = Pix.lept();
        Pointer pix32 = lept.pixConvertTo32(pixs.ptr());
        if (pix32 == null) {
            return null;
        }
        try {
            int w = lept.pixGetWidth(pix32);
            int h = lept.pixGetHeight(pix32);
            int wpl = lept.pixGetWpl(pix32);
            Pointer data = lept.pixGetData(pix32);
            if (w <= 0 || h <= 0 || data == null) {
                return null;
            }
            // Each 32-bit word is R<<24 | G<<16 | B<<8 | A; the alpha byte is not meaningful for
            // ordinary (spp 3) images, so the result is opaque.
            int[] words = data.getIntArray(0, wpl * h);
            int[] argb = new int[w * h];
            for (int y = 0; y < h; y++) {
                int row = y * wpl;
                int out = y * w;
                for (int x = 0; x < w; x++) {
                    argb[out + x] = 0xFF000000 | (words[row + x] >>> 8);
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(argb, 0, w, 0, 0, w, h);
            return bitmap;
        } finally {
            lept.pixDestroy(new PointerByReference(pix32));
        }
    }
}
