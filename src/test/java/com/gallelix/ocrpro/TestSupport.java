package com.gallelix.ocrpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;

import com.gallelix.ocrlibrary.language.LanguageManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the device's storage, Tesseract's data from Debian, pictures of text.
 */
public final class TestSupport {

    /** Debian's tessdata folder, e.g. /usr/share/tesseract-ocr/5/tessdata. */
    public static File debianTessdata() {
        File[] versions = new File("/usr/share/tesseract-ocr").listFiles();
        for (File version : versions) {
            File tessdata = new File(version, "tessdata");
            if (new File(tessdata, "eng.traineddata").exists())
                return tessdata;
        }
        throw new IllegalStateException("tesseract-ocr-eng is not installed");
    }

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Copies Debian's data of the language into the app's tessdata folder. */
    public static void installLanguage(Context context, String code) throws IOException {
        File target = new File(LanguageManager.getTessdataDir(context), code + ".traineddata");
        Files.copy(new File(debianTessdata(), code + ".traineddata").toPath(), target.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Checks the language in the main screen's saved choice. */
    public static void checkLanguage(Context context, String code) {
        context.getSharedPreferences("com.gallelix.ocrlibrary.language.selected", 0).edit()
                .putBoolean(code, true).commit();
    }

    /**
     * Starts the main screen with English installed and checked and the picture as the cropped
     * one, temp.jpg in the external cache.
     */
    public static MainActivity startMain(Bitmap picture) throws IOException {
        mountStorage();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        installLanguage(activity, "eng");
        checkLanguage(activity, "eng");
        writeJpeg(picture, new File(activity.getExternalCacheDir(), "temp.jpg"));
        controller.start().postCreate(null).resume().visible();
        return activity;
    }

    /** Black lines of text on white, large enough to read. */
    public static Bitmap textPicture(String... lines) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        paint.setTypeface(Typeface.SANS_SERIF);
        Bitmap bitmap = Bitmap.createBitmap(1000, 120 + 80 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++)
            canvas.drawText(lines[i], 60, 100 + 80 * i, paint);
        return bitmap;
    }

    public static File writeJpeg(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Runs the main thread's queue until the condition holds, while background tasks run on their
     * own threads; fails after two minutes.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached in time");
            Thread.sleep(20);
        }
    }
}
