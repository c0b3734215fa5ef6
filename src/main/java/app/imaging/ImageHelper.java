/*
 * Turns a picked image into a JPEG in the app's external cache and hands it to a crop screen.
 * loadImage either copies a content-provider image to a cache file or resolves the URI to a file
 * path. processImageFile then decodes a bitmap downsampled to fit the heap, rotates it by its EXIF
 * orientation, saves it to a fixed temp file and launches the crop activity on that same file. The
 * crop result returns to the hosting Activity, and loadTempBitmap later reads the temp file back.
 * Storage and decode problems are shown as toasts.
 */
package app.imaging;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import app.resources.OcrBaseActivity;

import com.gallelix.croplibrary.CropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.utils.IOUtils;

public class ImageHelper {

    private Context context;
    /**
     * Maximum heap the runtime may use, read once; decodeSampledBitmap caps a decoded bitmap at 20
     * percent of it.
     */
    private long memoryBudget;

    public ImageHelper(Context c) {
        context = c;

        memoryBudget = Runtime.getRuntime().maxMemory();
    }

    /**
     * Reads the orientation tag from the file at the URI's path, so it only works for file URIs;
     * on an I/O error it logs and returns 0, meaning no rotation.
     */
    private static float getExifRotation(Uri imageUri) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imageUri.getPath());
        } catch (IOException e) {
            Log.e("ImageHelper", "Error checking exif", e);
            return 0;
        }
        // A missing tag defaults to 1, which exifToDegrees maps to 0.
        return exifToDegrees(exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, 1));
    }

    /**
     * Only the three pure rotations map to degrees; every other orientation value, mirrored ones
     * included, yields 0.
     */
    private static float exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

    private Uri getTempUri() {
        File t = getTempFile();
        if (t != null) {
            return Uri.fromFile(t);
        }

        return null;
    }

    /**
     * Returns the same temp.jpg in the external cache on every call, so each new image overwrites
     * the last; returns null when storage is not mounted.
     */
    public File getTempFile() {
        if (isExternalStorageReady()) {
            File dir = context.getExternalCacheDir();
            File file = new File(dir, "temp.jpg");
            return file;
        }

        return null;
    }

    /**
     * Streams the content at the URI into photo_temp.jpg in the external cache and returns that
     * file, or null when storage is not mounted or any exception is thrown.
     */
    private File copyToTempFile(Uri uri) {

        if (isExternalStorageReady()) {
            File dir = context.getExternalCacheDir();
            // mkdirs can return false when the directory already exists, so the error is logged
            // only if it is still not a directory; the copy goes ahead either way.
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    if (!dir.isDirectory()) {
                        Log.e("ImageHelper", "Photo directory not created");
                    }
                }
            }

            // assume jpg
            File file = new File(dir, "photo_temp.jpg");

            InputStream in = null;
            OutputStream out = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                out = new FileOutputStream(file);

                // Copy the content of the InputStream to the OutputStream
                int read;
                byte[] buffer = new byte[1024];
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                // Closed inside the try so a failing final write surfaces as an exception and
                // yields null; the quiet closes in finally cover the failure paths.
                out.close();

                return file;

            } catch (Exception e) {
                Log.d("ImageHelper", "Exception: " + e.getMessage());
                e.printStackTrace();
                return null;
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
        }

        return null;
    }

    /**
     * Besides returning false when the state is not MEDIA_MOUNTED, this shows a toast, so callers
     * need no message of their own.
     */
    private boolean isExternalStorageReady() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.v("ImageHelper", "External storage is not mounted.");
            Toast.makeText(context,
                    context.getString(ImageStrings.mt_external_not_mounted), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean isContentProviderUri(Uri uri) {
        String prefix = "content://com.";
        if (uri.toString().startsWith(prefix)) {
            return true;
        }

        return false;
    }

    /**
     * Queries the media DATA column and takes the file path from the first row; when the query
     * returns no cursor, the URI's own path is used.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        } else {
            return contentUri.getPath();
        }
    }

    /**
     * Both failing branches build a toast that is shown at the end; the success branch returns
     * before reaching it.
     */
    public void processImageFile(File imageFile, boolean deleteOriginal) {

        Toast toast = null;

        if (imageFile == null) {
            Log.e("ImageHelper", "copyImageAndRotate - imageFile is null.");
            toast = Toast.makeText(context,
                    String.format(context.getString(ImageStrings.mt_problem_decode_image), ""),
                    Toast.LENGTH_LONG);

        } else {
            Uri imageUri = Uri.fromFile(imageFile);
            // A maxDim of 0 means only the heap budget limits the decoded size.
            Bitmap preview = decodeSampledBitmap(imageFile, 0);

            if (preview != null) {
                float degrees = getExifRotation(imageUri);

                // The rotated copy is what gets saved, so the crop screen and loadTempBitmap see
                // the image upright.
                if (degrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    preview = Bitmap.createBitmap(preview, 0, 0, preview.getWidth(), preview.getHeight(), matrix, false);
                }

                if (saveBitmap(preview, getTempFile())) {
                    if (deleteOriginal) {
                        // Only the copied cache file is deleted; loadImage passes false for files
                        // it resolved from the device.
                        imageFile.delete();
                    }
                    startCrop();
                }
                return;
            } else {
                Log.e("ImageHelper", "Failed to read image " + imageFile);
                toast = Toast.makeText(context,
                        String.format(context.getString(ImageStrings.mt_problem_decode_image), imageFile),
                        Toast.LENGTH_LONG);
            }
        }

        toast.show();
    }

    public void loadImage(Uri imageUri) {

        File imageFile;

        // Provider URIs can't be read as paths, so their bytes are copied first and the copy is
        // deleted once the processed image is saved.
        if (isContentProviderUri(imageUri)) {
            // need to copy content
            imageFile = copyToTempFile(imageUri);
            processImageFile(imageFile, true);
            return;
        }

        String realPath = getRealPathFromUri(imageUri);
        imageFile = new File(realPath);
        processImageFile(imageFile, false);
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes with a
     * power-of-two inSampleSize. Example: a 4000x3000 image at 4 bytes per pixel needs 48,000,000
     * bytes; with the 10 MB cap of 10,485,760, sampleSize goes 1, then 2 (12,000,000, still over),
     * then 4 (3,000,000, fits), so it decodes at about 1000x750.
     */
    public Bitmap decodeSampledBitmap(File file, int maxDim) {
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream inputStream = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                inputStream.close();
            }

            int bytesPerPixel = 4;
            // 20 percent of maxMemory, then capped at 10 MB by the next lines.
            int heapLimit = (int) ((memoryBudget / 100.0) * 20.0); // percent of heap for bitmap
            int heapLimitMax = 10 * 1024 * 1024; // 10 megs
            heapLimit = heapLimit > heapLimitMax ? heapLimitMax : heapLimit;

            // Calculate inSampleSize
            int sampleSize = 1;
            while (((options.outWidth / sampleSize) * (options.outHeight / sampleSize) * bytesPerPixel) > heapLimit) {
                sampleSize *= 2;
            }

            // maxDim then halves further until both sides fit; for example 1000x750 at sample 4
            // with maxDim 800 moves to sample 8, giving 500x375.
            if (maxDim > 0) {
                while ((options.outWidth / sampleSize) > maxDim || (options.outHeight / sampleSize > maxDim)) {
                    sampleSize *= 2;
                }
            }

            // Decode bitmap with inSampleSize set
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;

            FileInputStream inputStream2 = new FileInputStream(file);
            try {
                // An IOException from either pass is swallowed and leaves bitmap null, which is
                // all the caller sees.
                bitmap = BitmapFactory.decodeStream(inputStream2, null, decodeOptions);
            } finally {
                inputStream2.close();
            }
        } catch (IOException e) {
        }

        return bitmap;
    }

    /**
     * Reads back the temp.jpg that processImageFile saved and that startCrop passed to the crop
     * screen.
     */
    public Bitmap loadTempBitmap() {
        File f = getTempFile();
        if (f == null) {
            return null;
        }

        return BitmapFactory.decodeFile(f.toString());
    }

    /**
     * Compresses to JPEG at quality 93 in memory first, then writes the bytes in one call; on a
     * write error it logs and returns false.
     */
    public boolean saveBitmap(Bitmap map, File toFile) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        map.compress(Bitmap.CompressFormat.JPEG, 93, stream);
        try (FileOutputStream fos = new FileOutputStream(toFile)) {
            fos.write(stream.toByteArray());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("ImageHelper", "Exception caught when trying to save bitmap to file", e);
            return false;
        }
    }

    /**
     * The context must be an Activity; the result returns to its onActivityResult with request
     * code OcrBaseActivity.REQUEST_CROP_IMAGE. Returns false when storage is not mounted.
     */
    public boolean startCrop() {

        // The same temp file is both the crop input and its output extra, so the crop is asked to
        // write back into it.
        Uri contentUri = getTempUri();
        if (contentUri == null) {
            return false;
        }

        try {
            Intent intent = new Intent(context, CropActivity.class);
            intent.setDataAndType(contentUri, "image/*");
            intent.putExtra("output", contentUri);
            // request code for the cropped image result
            ((Activity)context).startActivityForResult(intent, OcrBaseActivity.REQUEST_CROP_IMAGE);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.i("ImageHelper", "Cropping not supported, full size image is used.");
            Toast.makeText(context,
                    context.getString(ImageStrings.mt_cropping_not_supported), Toast.LENGTH_SHORT).show();
        }

        return false;
    }
}
