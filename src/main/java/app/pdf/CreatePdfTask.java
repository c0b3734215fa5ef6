package app.pdf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.resources.StringIds;
import app.resources.TessApiFactory;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.gallelix.ocrlibrary.language.LanguageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Background async task that renders the input image into the output pdf, after copying the pdf font
 * raw resources to the tessdata directory, and dismisses the progress dialog when complete
 */
public class CreatePdfTask extends AsyncTask<Void, Integer, Boolean> {

    private Context context;
    private ProgressDialog progressDialog;
    private PdfCallback callback;
    private File inputFile;
    private File outputFile;
    private String dataPath;
    private List<String> languages;
    private TessBaseAPI tessApi;

    /**
     * Task initializer
     * @param inputFile input image to render into pdf background
     * @param outputFile output file for rendered pdf
     * @param callback invoked on task completion
     */
    public CreatePdfTask(Context context, File inputFile, File outputFile, List<String> languages, PdfCallback callback) {
        this.context = context;
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.languages = languages;
        this.callback = callback;
        progressDialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        // The API is created on the main thread. If it is null, no dialog is shown, no fonts are
        // copied, doInBackground returns false, and onPostExecute returns without calling the
        // callback.
        tessApi = TessApiFactory.createTessApi(context, languages, null);

        if (tessApi == null) {
            return;
        }

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(StringIds.dlg_creating_pdf));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // dataPath must be set before the copies below, because copyRawResource builds the target
        // path from it.
        dataPath = LanguageManager.getTessdataDir(context);
        // The font files are copied on the main thread, before doInBackground runs, so they are
        // already in dataPath when renderPdf starts.
        copyRawResource("pdf.ttf");
        copyRawResource("pdf.ttx");
    }

    @Override
    protected Boolean doInBackground(Void ...args) {

        if (tessApi == null) {
            return false;
        }

        // dataPath is the directory the font files were copied into in onPreExecute.
        return tessApi.renderPdf(inputFile.toString(), outputFile.toString(), dataPath);
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // With no API there is nothing to end, and the callback is never invoked.
        if (tessApi == null) {
            return;
        }

        // The API is released before the caller is told the result.
        tessApi.end();

        callback.onDone(result);
    }

    /**
     * Copies the raw resource matching the given file name (dots replaced by underscores)
     * into the data directory, unless the file already exists there
     */
    public void copyRawResource(String assetFileName) {

        // Example: dataPath "/data/tessdata" and "pdf.ttf" give "/data/tessdata/pdf.ttf".
        File targetFile = new File(String.format("%s%s%s", dataPath, File.separator, assetFileName));

        // An existing file is never replaced, so each file is copied at most once per data
        // directory.
        if (targetFile.exists()) {
            return;
        }

        InputStream input = null;
        OutputStream output = null;

        // Read raw resource and write its data to the target file
        try {
            // "pdf.ttf" becomes "pdf_ttf", the name of the RawIds field. Every dot is replaced, so
            // "a.b.c" becomes "a_b_c".
            String resId = assetFileName.replace(".", "_");
            
            // getIdentifier returns 0 when no raw resource has that name. openRawResource then
            // throws, and the catch below logs the failure.
            int id = context.getResources().getIdentifier(resId, "raw", context.getPackageName());

            input = context.getResources().openRawResource(id);

            output = new FileOutputStream(targetFile);

            // The file is copied in 1024-byte chunks. read returns -1 at end of stream, and only
            // len bytes of each chunk are written.
            byte[] buffer = new byte[1024];
            int len;

            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

            input.close();
            // Setting each stream to null after closing it keeps the finally block from closing it
            // a second time.
            input = null;
            output.flush();
            output.close();
            output = null;

        } catch (Exception e) {
            // Any failure is only logged, and a partial copy is removed so that the next PDF copies
            // the file again. The task still goes on to renderPdf.
            Log.w("CreatePdfTask", "Failed to copy Pdf library files", e);
            targetFile.delete();
        } finally {

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.w("CreatePdfTask", "Exception while closing input stream", e);
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.w("CreatePdfTask", "Exception while closing output stream", e);
                }
            }
        }
    }
}
