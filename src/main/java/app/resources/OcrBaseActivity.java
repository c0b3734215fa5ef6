/*
 * Provides the shared image intake and output flow for OCR screens. A chooser dialog built in
 * onCreate starts either the camera, which writes to a timestamped file under Pictures/OCR Images,
 * or a content picker. onActivityResult hands either result to an ImageHelper after an optional
 * one-time notice. Crop, enhance and dewarp outcomes reach subclasses through onImageReady. The
 * current image lives in the helper's temp file, and the save methods write it as a picture, a
 * text file or a PDF under an "OCR outputs" folder, then ask the media scanner to index it.
 */
package app.resources;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import app.dewarp.DewarpCallback;
import app.dewarp.DewarpImageTask;
import app.pdf.CreatePdfTask;
import app.pdf.PdfCallback;
import app.imaging.ImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Base activity that lets the user take a photo with the camera or get an image
 * from a gallery file, and saves the results as picture, text or PDF.
 */
public abstract class OcrBaseActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * These request codes are told apart in onActivityResult. Camera and picker results go through
     * confirmBeforeRun, while crop and enhance results go straight to onImageReady.
     */
    private static final int REQUEST_TAKE_PHOTO = 1001;
    private static final int REQUEST_PICK_IMAGE = 1002;
    protected static final int REQUEST_ENHANCE_IMAGE = 1004;
    public static final int REQUEST_CROP_IMAGE = 16494;

    /**
     * Camera output destination, set by createPhotoFile. It is written to the saved instance state
     * and restored in onCreate, so the path survives recreation of the activity.
     */
    private File photoFile;
    private android.support.v7.app.AlertDialog imageSourceDialog;
    private ImageHelper imageHelper;

    /**
     * Builds a content URI with the authority packageName + ".provider". It returns null when no
     * photo file has been assigned, which stops the camera launch in the chooser handler.
     */
    private Uri getPhotoUri() {
        return photoFile != null ?
                FileProvider.getUriForFile(this, this.getPackageName() + ".provider", photoFile)
                : null;
    }

    /**
     * Formats the time as year, month and day, an underscore, then hours, minutes and seconds. The
     * US locale keeps the digits ASCII whatever the device locale is.
     */
    public static String createTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        return dateFormat.format(new Date());
    }

    /**
     * For example, the subpath "PDF" gives <external storage root>/OCR outputs/PDF.
     */
    private String getOutputDir(String subpath) {
        return String.format("%s%s%s%s%s",
                Environment.getExternalStorageDirectory().toString(), File.separator,
                "OCR outputs",
                File.separator, subpath);
    }

    /**
     * Assigns photoFile only when external storage is mounted; otherwise it only logs and shows a
     * toast.
     */
    private void createPhotoFile() {
        if (isExternalStorageMounted()) {
            // Create photo file destination directory
            File photoDir = new File(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_PICTURES).toString() + File.separator + "OCR Images");
            // mkdirs can return false even when the directory now exists, so isDirectory is
            // checked last to avoid a false error log. A failure is only logged, and the file path
            // is still assigned.
            if (!photoDir.exists() && !photoDir.mkdirs() && !photoDir.isDirectory()) {
                Log.e("OCRBaseActivity", "Photo directory not created");
            }
            // Create photo file
            photoFile = new File(photoDir, "camera_" + OcrBaseActivity.createTimestamp()
                    + ".jpg");
        } else {
            Log.v("OCRBaseActivity", "External storage is not mounted.");
            Toast.makeText(this, getString(R.string.mt_external_not_mounted), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Null MIME types let the scanner infer the type from the file extension; the scan result is
     * only logged.
     */
    private void scanFileToGallery(String filePath) {
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("OCRBaseActivity", "Finished scanning " + path);
            }
        });
    }

    /**
     * Both buttons run the action, and the dialog is not cancelable, so the action always runs
     * exactly once. Only the positive button stores the flag that skips the dialog on later calls.
     */
    private void confirmBeforeRun(final Runnable action) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("no_alert_on_processimage", false)) {
            action.run();
            return;
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.dlg_important_notice);
        builder.setPositiveButton(R.string.lbl_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("no_alert_on_processimage", true);
                editor.apply();
                dialog.dismiss();
                action.run();
            }
        });
        builder.setNegativeButton(R.string.lbl_remind_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.run();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Runs asynchronously. The PDF goes to OCR outputs/PDF/<imageFilename>.pdf. On success the
     * file is scanned, its path is shown, and it is opened in a viewer through a FileProvider URI
     * that grants read access.
     */
    protected void savePdf(final String imageFilename, List<String> language) {
        if (!isExternalStorageMounted()) {
            Log.v("OCRBaseActivity", "External storage is not mounted.");
            Toast.makeText(this, getString(R.string.mt_external_not_mounted), Toast.LENGTH_SHORT).show();
            return;
        }
        File pdfDir = new File(getOutputDir("PDF"));

        if (!pdfDir.exists() && !pdfDir.mkdirs() && !pdfDir.isDirectory()) {
            Log.e("OCRBaseActivity", "PDF directory not created");
        }

        // Prepare files
        File imagePath = new File(pdfDir, imageFilename);
        // For example, the filename "scan" gives "scan.pdf" in the PDF directory.
        final File pdfFile = new File(pdfDir, imageFilename + ".pdf");

        // Prepare callback methods when job is done
        PdfCallback callback = new PdfCallback() {
            @Override
            public void onDone(boolean success) {
                if (success) {
                    scanFileToGallery(pdfFile.getAbsolutePath());
                    Toast.makeText(OcrBaseActivity.this,
                            String.format(getString(R.string.mt_pdf_saved), pdfFile),
                            Toast.LENGTH_LONG).show();
                    Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                    Uri fileUri = FileProvider.getUriForFile(OcrBaseActivity.this, OcrBaseActivity.this.getApplicationContext().
                            getPackageName() + ".provider", pdfFile);
                    targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    targetIntent.setDataAndType(fileUri, "application/pdf");
                    OcrBaseActivity.this.startActivity(targetIntent);
                } else {
                    Toast.makeText(OcrBaseActivity.this,
                            getString(R.string.mt_problem_create_pdf),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Start job
        CreatePdfTask task = new CreatePdfTask(this, getImageFile(), imagePath, language, callback);
        task.execute();
    }

    /**
     * Delegates to the helper, which holds the current image.
     */
    protected void cropImageAgain() {
        imageHelper.startCrop();
    }

    /**
     * Does nothing without a loaded image. The result arrives through onImageReady.
     */
    protected void dewarpImage() {
        // A null temp file means no image is loaded, so no task is started and onImageReady is not
        // called.
        if (getImageFile() == null)
            return;

        // Prepare callback method when job is done
        DewarpCallback callback = new DewarpCallback() {
            @Override
            public void onDone(boolean success) {
                OcrBaseActivity.this.onImageReady(success);
            }
        };

        // Start job
        DewarpImageTask dewarpTask = new DewarpImageTask(this, this.getImageFile(), imageHelper, callback);
        dewarpTask.execute();
    }

    protected Bitmap getImageBitmap() {
        return imageHelper.loadTempBitmap();
    }

    protected File getImageFile() {
        return imageHelper.getTempFile();
    }

    /**
     * Returns a plain file URI, not a FileProvider one, or null when no image is loaded.
     */
    protected Uri getImageUri() {
        File imageFile = getImageFile();
        return imageFile != null ? Uri.fromFile(imageFile) : null;
    }

    protected abstract void onImageReady(boolean success);

    protected void loadImage(final Uri imageUri) {
        imageHelper.loadImage(imageUri);
    }

    /**
     * Writes the helper's current bitmap to OCR outputs/Picture/<imageFilename>. On success the
     * file is scanned and its path is shown in a long toast; on failure a short error toast is
     * shown.
     */
    protected void saveImage(String imageFilename) {
        if (!isExternalStorageMounted()) {
            Log.v("OCRBaseActivity", "External storage is not mounted.");
            Toast.makeText(this, getString(R.string.mt_external_not_mounted), Toast.LENGTH_SHORT).show();
            return;
        }
        File fileDir = new File(getOutputDir("Picture"));

        // Same effect as the other save methods: the error is logged only when the directory is
        // still missing after mkdirs.
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            // Failed to create the storage directory
            if (!fileDir.isDirectory())
                Log.e("OCRBaseActivity", "Photo directory not created");
        }

        // Prepare files
        File imageFile = new File(fileDir, imageFilename);

        // Save picture file. If succeed, scan the file and notify users
        if (imageHelper.saveBitmap(getImageBitmap(), imageFile)) {
            scanFileToGallery(imageFile.getAbsolutePath());
            Toast.makeText(this,
                    String.format(getString(R.string.mt_picture_saved), imageFile),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this,
                    getString(R.string.mt_problem_save_picture),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Writes the text to OCR outputs/Text/<imageFilename>. Opening a FileOutputStream truncates
     * any existing file, so earlier content is replaced. getBytes uses the platform default
     * charset.
     */
    protected void saveText(String predictedText, String imageFilename) {
        if (!isExternalStorageMounted()) {
            Log.v("OCRBaseActivity", "External storage is not mounted.");
            Toast.makeText(this, getString(R.string.mt_external_not_mounted), Toast.LENGTH_SHORT).show();
            return;
        }

        File dir = new File(getOutputDir("Text"));
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory())
            Log.e("OCRBaseActivity", "OCR Texts directory not created");

        File fileOcrText = new File(dir, imageFilename);
        // Any IOException, from creating or from writing the file, skips the scan and the success
        // toast and shows the error toast instead.
        try {
            if (!fileOcrText.exists())
                fileOcrText.createNewFile();
            // try-with-resources closes the stream before the scan runs, including when the write
            // throws.
            try (FileOutputStream stream = new FileOutputStream(fileOcrText)) {
                stream.write(predictedText.getBytes());
            }
            scanFileToGallery(fileOcrText.getAbsolutePath());
            Toast.makeText(this,
                    String.format(getString(R.string.mt_text_saved), fileOcrText),
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("OCRBaseActivity", "Exception caught when trying to save text to file", e);
            Toast.makeText(this,
                    getString(R.string.mt_problem_save_text),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires onCreate to have run, because that is where imageSourceDialog is built.
     */
    protected void showImageChooser() {
        imageSourceDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Crop and enhance results are handled in this branch; request codes that match neither
        // case are ignored.
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_PICK_IMAGE) {
            switch (requestCode) {
                case REQUEST_CROP_IMAGE:
                    // Missing crop data is taken to mean the cropper returned nothing, and the
                    // full image is used: after the toast, onImageReady(true) runs whatever the
                    // result code is. With data present, a non-OK result reports false. For
                    // example, null data with RESULT_CANCELED reports true, while data with
                    // RESULT_CANCELED reports false.
                    if (data == null) {
                        Log.i("OCRBaseActivity", "Cropping not supported, full size image is used.");
                        Toast.makeText(this, getString(R.string.mt_cropping_not_supported), Toast.LENGTH_SHORT).show();
                    } else {
                        if (resultCode != RESULT_OK){
                            onImageReady(false);
                            return;
                        }
                    }
                    onImageReady(true);
                    break;
                case REQUEST_ENHANCE_IMAGE:
                    // A cancelled enhancement produces no callback at all.
                    if (resultCode == RESULT_OK) {
                        onImageReady(true);
                    }
                    break;
            }
        } else {
            // Non-OK results for the camera and picker codes are dropped silently.
            if (resultCode == RESULT_OK) {
                // Without a photo path there is nothing to process, so the result is ignored.
                if (requestCode == REQUEST_TAKE_PHOTO && this.photoFile == null)
                    return;

                if (requestCode == REQUEST_PICK_IMAGE && data == null) {
                    Log.v("OCRBaseActivity", "There's a problem accessing the gallery.");
                    Toast.makeText(OcrBaseActivity.this, getString(R.string.mt_problem_access_gallery), Toast.LENGTH_SHORT).show();
                    return;
                }

                final Runnable runnable;
                if (requestCode == REQUEST_TAKE_PHOTO) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OcrBaseActivity.this);
                    // The keep-photos preference is read when the result arrives, and its inverse
                    // is passed to processImageFile.
                    final boolean keepPhotos = prefs.getBoolean("pref_keep_photos", false);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            imageHelper.processImageFile(photoFile, !keepPhotos);
                        }
                    };
                } else {
                    // The URI is captured now because the runnable may run later, after the notice
                    // dialog is answered.
                    final Uri imageUri = data.getData();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            loadImage(imageUri);
                        }
                    };
                }

                // Processing waits until the notice is confirmed, or runs at once if the notice
                // was turned off earlier.
                confirmBeforeRun(runnable);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created first because every image method of this class goes through the helper.
        imageHelper = new ImageHelper(this);

        // An empty saved path is treated as absent.
        if (savedInstanceState != null) {
            String photoFileName = savedInstanceState.getString("currentPhotoCaptureFile");
            if (photoFileName != null && !photoFileName.isEmpty())
                this.photoFile = new File(photoFileName);
        }

        // Seeds the shared replacement dictionary with the default mapping from "|" to "l" when it
        // is not loaded yet. OcrTask.onPreExecute repeats this, so whichever runs first
        // initializes it. The application context is passed rather than the activity because the
        // dictionary is a process-wide singleton.
        ReplacementDictionary dict = ReplacementDictionary.getInstance();
        if (!dict.isLoaded()) {

            final TreeMap<String, String> items = new TreeMap<String, String>(){{
                put("|", "l");
            }};
            dict.init(this.getApplication(), "com.gallelix.ocrlibrary", "character_replacement", items);
        }

        // Prepare dialog to ask for picture source
        String[] items = new String[]{
                getString(R.string.dlg_take_from_camera),
                getString(R.string.dlg_select_from_gallery)
        };
        // Item order matters: index 0 is the camera and index 1 is the gallery, which is how the
        // click handler reads which.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                OcrBaseActivity.this, android.R.layout.select_dialog_item, items);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.dlg_select_image));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) { // Take from camera
                    // When storage is not mounted, no file is assigned, a toast has already been
                    // shown, and the null URI below ends the handler.
                    createPhotoFile();
                    Uri photoUri = getPhotoUri();
                    if (photoUri == null)
                        return;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    try {
                        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                    } catch (ActivityNotFoundException e) {
                        Log.v("OCRBaseActivity", "There's a problem accessing the camera.");
                        Toast.makeText(OcrBaseActivity.this, getString(R.string.mt_problem_access_camera), Toast.LENGTH_SHORT).show();
                    }
                } else { // 1, Select from gallery
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    if (Build.MODEL.startsWith("HTC")) {
                        // HTC devices get the folder type of their album app
                        intent.putExtra("folderType", "com.htc.HTCAlbum.ALL_PHOTOS");
                    }
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    try {
                        startActivityForResult(Intent.createChooser(intent,
                                getString(R.string.dlg_complete_action_using)),
                                REQUEST_PICK_IMAGE);
                    } catch (ActivityNotFoundException e) {
                        Log.v("OCRBaseActivity", "There's a problem accessing the gallery.");
                        Toast.makeText(OcrBaseActivity.this, getString(R.string.mt_problem_access_gallery), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Built once here and reused by every showImageChooser call.
        imageSourceDialog = builder.create();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The photo path is stored before super so that it is part of the saved bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.photoFile != null)
            outState.putString("currentPhotoCaptureFile", this.photoFile.toString());
        super.onSaveInstanceState(outState);
    }
}
