/*
 * Runs Tesseract recognition on a copy of a bitmap as an AsyncTask. onPreExecute builds the engine
 * through TessApiFactory, shows a horizontal progress dialog fed by onProgress, and hands over the
 * image. doInBackground reads the text, applies the replacement dictionary and optionally joins
 * wrapped lines. onPostExecute closes the dialog, ends the engine and reports the result with the
 * cancel flag. When the engine cannot be built, the callback receives a null result.
 */
package app.resources;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.googlecode.tesseract.android.TessBaseAPI;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An Ocr recognition process that will be executed asynchronously.
 */
public class OcrTask extends AsyncTask<Void, Integer, String>
        implements com.googlecode.tesseract.android.ProgressNotifier {

    private Bitmap bitmap;
    private TessBaseAPI tess;
    private List<String> languages;
    private OcrCallback callback;
    private Context context;
    private boolean cancelled;
    private ProgressDialog progressDialog;

    /**
     * Initializes an OCR task
     *
     * @param activity Parent activity that starts this task
     * @param bitmap   Bitmap of the image.
     * @param language The languages to be detected (eg. eng, jpn, chi_tra)
     * @param callback Callback method after completion of this task
     */
    public OcrTask(Context activity, Bitmap bitmap, List<String> language,
                   OcrCallback callback) {
        this.context = activity;
        // Copies into a mutable ARGB_8888 bitmap, so the caller's bitmap is not touched and the
        // engine always gets the same pixel format.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.languages = language;
        this.progressDialog = new ProgressDialog(context);
        this.callback = callback;
        this.cancelled = false;
    }

    /**
     * Example: " foo \n bar\n\nbaz". The first pass strips spaces and tabs at line ends, giving
     * "foo\nbar\n\nbaz". The second replaces a newline that has a non-newline character on both
     * sides with a space, giving "foo bar\n\nbaz". A blank line stays because "." does not match a
     * newline.
     */
    private static String cleanText(String text) {
        return text.replaceAll("(?<=\n|^)[\t ]+|[\t ]+(?=$|\n)", "") //remove space before and after each line
                .replaceAll("(?<=.)\n(?=.)", " "); //un-wrap each line-break
    }

    @Override
    public void onProgress(int percent) {
        progressDialog.setProgress(percent);
    }

    @Override
    protected String doInBackground(Void... params) {
        // A null engine means language data was missing in onPreExecute.
        if (tess == null)
            return null;

        // Blocks until recognition finishes or stop() is called from the Cancel button.
        String ocrResult = tess.getUTF8Text();

        if (cancelled) // ocrResult is unusable.
            return null;

        // keys are looked up in the recognized text, replacements are applied to the result
        String result = ocrResult;
        ReplacementDictionary dict = ReplacementDictionary.getInstance();
        // Keys are checked against the raw OCR text, but replacements are applied one after
        // another to the running result. For example, with "|" mapped to "l", "a|b" becomes "alb".
        for (Map.Entry<String, String> entry : dict.config.entrySet()) {
            String key = entry.getKey();
            if (ocrResult.contains(key)) {
                String replacementText = entry.getValue();
                result = result.replace(key, replacementText);
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean paragraphAlgo = prefs.getBoolean("pref_paragraph_scanning_mode", false);

        return paragraphAlgo ? cleanText(result) : result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // end() releases the native engine, so it must come after getUTF8Text has returned.
        if (tess != null)
            tess.end();
        callback.onResult(result, cancelled);
    }

    @Override
    protected void onPreExecute() {
        // Returns null when any requested language has no data file. In that case no dialog is
        // shown and no image is set.
        tess = TessApiFactory.createTessApi(context, languages, this);
        if (tess == null)
            return ;

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.dlg_performing_ocr));
        // Back cannot close the dialog; only Cancel does. Cancel sets the flag before stopping the
        // engine, so doInBackground discards the partial text.
        progressDialog.setCancelable(false);
        progressDialog
                .setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelled = true;
                                tess.stop();
                            }
                        });
        progressDialog.show();

        tess.setImage(bitmap);


        // Seeds the dictionary here too, so a task started before the activity seeds it still gets
        // the default mapping.
        ReplacementDictionary dict = ReplacementDictionary.getInstance();
        if (!dict.isLoaded()) {

            final TreeMap<String, String> items = new TreeMap<String, String>(){{
                put("|", "l");
            }};
            dict.init(context, "com.gallelix.ocrlibrary", "character_replacement", items);
        }
    }
}
