// Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI (its Android native
// libraries don't load here). It hands every call on to Debian's Tesseract (libtesseract.so.5)
// through its C API, loaded with JNA. Only the members the app calls are here.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.io.File;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

/**
 * One Tesseract engine. Not thread-safe, except that {@link #stop()} may be called from any
 * thread while {@link #getUTF8Text()} runs.
 *
 * <p>The native library is looked up on first use: the system property {@code tesseract.library}
 * if set (a name or a full path), then "tesseract", then the sonames "libtesseract.so.5" and
 * "libtesseract.so.4".
 */
public class TessBaseAPI {

    /** Default OCR engine mode: whatever the traineddata supports. */
    public static final int OEM_DEFAULT = 3;

    private static final int BYTES_PER_PIXEL = 4;

    /** The part of Tesseract's C API (capi.h) used here. BOOL is int. */
    interface Lib extends Library {
        Pointer TessBaseAPICreate();
        void TessBaseAPIDelete(Pointer handle);
        int TessBaseAPIInit4(Pointer handle, String datapath, String language, int oem,
                             String[] configs, int configsSize, String[] varsVec,
                             String[] varsValues, NativeLong varsVecSize,
                             int setOnlyNonDebugParams);
        void TessBaseAPISetPageSegMode(Pointer handle, int mode);
        void TessBaseAPISetImage(Pointer handle, Pointer imagedata, int width, int height,
                                 int bytesPerPixel, int bytesPerLine);
        int TessBaseAPIRecognize(Pointer handle, Pointer monitor);
        Pointer TessBaseAPIGetUTF8Text(Pointer handle);
        void TessDeleteText(Pointer text);
        void TessBaseAPIEnd(Pointer handle);
        int TessBaseAPIProcessPages(Pointer handle, String filename, String retryConfig,
                                    int timeoutMillisec, Pointer renderer);

        Pointer TessPDFRendererCreate(String outputbase, String datadir, int textonly);
        void TessDeleteResultRenderer(Pointer renderer);

        Pointer TessMonitorCreate();
        void TessMonitorDelete(Pointer monitor);
        void TessMonitorSetCancelFunc(Pointer monitor, CancelFunc cancelFunc);
        void TessMonitorSetProgressFunc(Pointer monitor, ProgressFunc progressFunc);
        int TessMonitorGetProgress(Pointer monitor);
    }

    /** {@code bool (*TessCancelFunc)(void *cancel_this, int words)}: true cancels. */
    public interface CancelFunc extends Callback {
        boolean invoke(Pointer cancelThis, int words);
    }

    /** {@code bool (*TessProgressFunc)(ETEXT_DESC *ths, int left, int right, int top, int bottom)}. */
    public interface ProgressFunc extends Callback {
        boolean invoke(Pointer monitor, int left, int right, int top, int bottom);
    }

    /** Loads the library on first use, so merely loading this class never needs it. */
    private static final class Holder {
        static final Lib LIB = load();

        private static Lib load() {
            List<String> names = new ArrayList<>();
            String configured = System.getProperty("tesseract.library");
            if (configured != null && !configured.isEmpty())
                names.add(configured);
            names.add("tesseract");
            names.add("libtesseract.so.5");
            names.add("libtesseract.so.4");
            UnsatisfiedLinkError failure = null;
            for (String name : names) {
                try {
                    return Native.load(name, Lib.class);
                } catch (UnsatisfiedLinkError e) {
                    if (failure == null)
                        failure = e;
                    else
                        failure.addSuppressed(e);
                }
            }
            throw failure;
        }
    }

    private static Lib lib() {
        return Holder.LIB;
    }

    private final ProgressNotifier notifier;
    private Pointer handle;
    /** The tessdata directory given to Tesseract by the last init, or null. */
    private String dataDir;
    /** Set by stop(); cleared when a new image is set. Read by the cancel callback. */
    private volatile boolean stopRequested;

    public TessBaseAPI() {
        this(null);
    }

    /** @param notifier receives progress percentages during getUTF8Text, or null */
    public TessBaseAPI(ProgressNotifier notifier) {
        this.notifier = notifier;
        this.handle = lib().TessBaseAPICreate();
        if (handle == null)
            throw new IllegalStateException("TessBaseAPICreate failed");
    }

    private Pointer handle() {
        if (handle == null)
            throw new IllegalStateException("TessBaseAPI has been ended");
        return handle;
    }

    /**
     * @param datapath parent of the tessdata folder; Tesseract reads datapath/tessdata
     * @param language language codes joined with "+", e.g. "eng+deu"
     * @return whether Tesseract initialised
     */
    public boolean init(String datapath, String language) {
        return init(datapath, language, OEM_DEFAULT, null, null);
    }

    /**
     * Like {@link #init(String, String)}, with an engine mode and variables set at init time (so
     * init-only variables such as load_system_dawg take effect). Unknown variables are only
     * warned about by Tesseract.
     */
    public boolean init(String datapath, String language, int ocrEngineMode,
                        String[] varNames, String[] varValues) {
        if (datapath == null)
            throw new IllegalArgumentException("datapath must not be null");
        int vars = varNames == null ? 0 : varNames.length;
        if (vars != (varValues == null ? 0 : varValues.length))
            throw new IllegalArgumentException("varNames and varValues differ in length");
        String parent = datapath;
        while (parent.length() > 1 && parent.endsWith(File.separator))
            parent = parent.substring(0, parent.length() - 1);
        String tessdata = parent + File.separator + "tessdata";
        int rc = lib().TessBaseAPIInit4(handle(), tessdata, language, ocrEngineMode, null, 0,
                vars == 0 ? null : varNames, vars == 0 ? null : varValues,
                new NativeLong(vars), 0);
        dataDir = rc == 0 ? tessdata : null;
        return rc == 0;
    }

    /** @param mode a Tesseract page segmentation mode (PSM_*), e.g. 6 for a single block */
    public void setPageSegMode(int mode) {
        lib().TessBaseAPISetPageSegMode(handle(), mode);
    }

    /** Gives Tesseract a copy of the bitmap's pixels (as RGBA) to recognise. */
    public void setImage(Bitmap bitmap) {
        if (bitmap == null)
            throw new IllegalArgumentException("bitmap must not be null");
        Pointer h = handle();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int stride = width * BYTES_PER_PIXEL;
        int[] row = new int[width];
        byte[] rgba = new byte[stride];
        // Tesseract copies the pixels into its own image, so this buffer only lives for the call.
        try (Memory pixels = new Memory((long) stride * Math.max(height, 1))) {
            for (int y = 0; y < height; y++) {
                bitmap.getPixels(row, 0, width, 0, y, width, 1);
                for (int x = 0, i = 0; x < width; x++) {
                    int argb = row[x];
                    rgba[i++] = (byte) (argb >> 16);
                    rgba[i++] = (byte) (argb >> 8);
                    rgba[i++] = (byte) argb;
                    rgba[i++] = (byte) (argb >>> 24);
                }
                pixels.write((long) y * stride, rgba, 0, stride);
            }
            stopRequested = false;
            lib().TessBaseAPISetImage(h, pixels, width, height, BYTES_PER_PIXEL, stride);
        }
    }

    /**
     * Recognises the current image and returns its text. Progress goes to the notifier given to
     * the constructor. Returns null if recognition failed or was cancelled by {@link #stop()}.
     */
    public String getUTF8Text() {
        final Lib lib = lib();
        Pointer h = handle();
        // An engine whose init failed has nothing to recognise with (Tesseract would crash).
        if (dataDir == null)
            return null;
        final RuntimeException[] notifierFailure = new RuntimeException[1];
        // Strong references: the callbacks must stay reachable while Tesseract may call them.
        CancelFunc cancel = (cancelThis, words) -> stopRequested;
        ProgressFunc progress = new ProgressFunc() {
            private int last = -1;

            @Override
            public boolean invoke(Pointer monitor, int left, int right, int top, int bottom) {
                int percent = lib.TessMonitorGetProgress(monitor);
                if (notifier != null && percent > last && notifierFailure[0] == null) {
                    last = percent;
                    try {
                        notifier.onProgress(percent);
                    } catch (RuntimeException e) {
                        notifierFailure[0] = e;
                    }
                }
                return true;
            }
        };
        Pointer monitor = lib.TessMonitorCreate();
        int rc;
        try {
            lib.TessMonitorSetCancelFunc(monitor, cancel);
            lib.TessMonitorSetProgressFunc(monitor, progress);
            rc = lib.TessBaseAPIRecognize(h, monitor);
        } finally {
            lib.TessMonitorDelete(monitor);
            // JNA holds callbacks weakly; keep ours alive until Tesseract can no longer call them.
            Reference.reachabilityFence(cancel);
            Reference.reachabilityFence(progress);
        }
        if (notifierFailure[0] != null)
            throw notifierFailure[0];
        if (rc != 0 || stopRequested)
            return null;
        if (notifier != null)
            notifier.onProgress(100);
        Pointer text = lib.TessBaseAPIGetUTF8Text(h);
        if (text == null)
            return null;
        try {
            return text.getString(0, "UTF-8");
        } finally {
            lib.TessDeleteText(text);
        }
    }

    /** Asks a running (or the next) recognition of the current image to stop. Any thread. */
    public void stop() {
        stopRequested = true;
    }

    /** Releases the engine. Later calls other than end() throw IllegalStateException. */
    public void end() {
        if (handle == null)
            return;
        Lib lib = lib();
        lib.TessBaseAPIEnd(handle);
        lib.TessBaseAPIDelete(handle);
        handle = null;
        dataDir = null;
    }

    /**
     * Recognises the image file and writes it with its text layer to {@code outputBase + ".pdf"}.
     *
     * @param imagePath image file Tesseract can read (PNG, JPEG, TIFF, ...)
     * @param outputBase output path without the ".pdf" extension
     * @param fontDir directory holding pdf.ttf; if it has none, the init tessdata folder or a
     *                system Tesseract data folder that has one is used instead
     * @return whether the PDF was written
     */
    public boolean renderPdf(String imagePath, String outputBase, String fontDir) {
        Pointer h = handle();
        if (imagePath == null || outputBase == null)
            return false;
        String fonts = findFontDir(fontDir);
        if (fonts == null)
            return false;
        File pdf = new File(outputBase + ".pdf");
        Lib lib = lib();
        Pointer renderer = lib.TessPDFRendererCreate(outputBase, fonts, 0);
        if (renderer == null)
            return false;
        int ok;
        try {
            ok = lib.TessBaseAPIProcessPages(h, imagePath, null, 0, renderer);
        } finally {
            // Deleting the renderer closes the output file.
            lib.TessDeleteResultRenderer(renderer);
        }
        return ok != 0 && pdf.isFile() && pdf.length() > 0;
    }

    private String findFontDir(String fontDir) {
        List<String> candidates = new ArrayList<>();
        candidates.add(fontDir);
        candidates.add(dataDir);
        candidates.add(System.getenv("TESSDATA_PREFIX"));
        File[] versions = new File("/usr/share/tesseract-ocr").listFiles();
        if (versions != null)
            for (File version : versions)
                candidates.add(new File(version, "tessdata").getPath());
        for (String dir : candidates)
            if (dir != null && new File(dir, "pdf.ttf").isFile())
                return dir;
        return null;
    }
}
