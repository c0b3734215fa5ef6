// Stand-in for the progress-notifier interface of tess-two (com.googlecode.tesseract.android), here
// with the percentage alone. TessBaseAPI, the stand-in beside it, hands recognition on to Debian's
// Tesseract (libtesseract.so.5) and reports progress through this interface.
package com.googlecode.tesseract.android;

/** Receives recognition progress from {@link TessBaseAPI#getUTF8Text()}. */
public interface ProgressNotifier {

    /**
     * Called on the recognising thread whenever progress increases.
     *
     * @param percent percent complete, 0 to 100
     */
    void onProgress(int percent);
}
