package com.gallelix.ocrlibrary.language;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import app.resources.ColorIds;
import app.resources.StringIds;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Holds the install state of one language and runs its install and removal. It receives the
 * results of both the download task and the extract task.
 */
public class LanguageItem implements DownloadCallback, ExtractCallback {
    interface Callback {
        void onComplete();
    }

    // Name of the language to display to the user
    private String displayName = "Unknown";

    // Label for the file size of the language file
    private String sizeLabel = "? MB";

    // Value indicating if the language file is installed or not
    public boolean installed = false;

    // Value indicating if the language file is currently being installed
    public boolean installing = false;

    private int greenColor;
    private int orangeColor;
    private int redColor;

    private Context context;
    private String url;
    private String code;
    private String tessdataDir;
    private String baseDir;
    private Callback callback;


    public LanguageItem(Context context, String displayName, String sizeLabel, String code) {
        this.context = context;
        this.displayName = displayName;
        this.sizeLabel = sizeLabel;
        this.code = code;
        tessdataDir = LanguageManager.getTessdataDir(context);
        // resolveBaseDir reads this.code, so code must be assigned before this call.
        baseDir = resolveBaseDir(tessdataDir);

        String template = LanguageManager.getUrlTemplate(code);
        // The template holds one %s that takes the code. "deu" gives a name ending ".deu.tar.gz",
        // and a custom language such as "tel" gives one ending "tel.traineddata".
        url = String.format(template, code);

        greenColor = ResourcesCompat.getColor(context.getResources(), ColorIds.colorStatusGreen, null);
        orangeColor = ResourcesCompat.getColor(context.getResources(), ColorIds.colorStatusOrange, null);
        redColor = ResourcesCompat.getColor(context.getResources(), ColorIds.colorStatusRed, null);
    }

    private void startDownload() { // language file download
        // Saves into baseDir. The result arrives in onDownloadFinished.
        new FileDownloadTask(this.context, this.url, this.baseDir, this).execute();
    }

    private void extractTraineddata(boolean isAsset) {
        // Local path of the downloaded archive: baseDir plus the last URL segment, for example
        // "<baseDir>/tesseract-ocr-3.02.deu.tar.gz".
        String archivePath = baseDir + File.separator + this.url.substring(this.url.lastIndexOf("/") + 1);
        new ExtractTask(this.context, archivePath, this, isAsset).execute();
    }

    /**
     * For tessdataDir ".../Download/tesseract-ocr/tessdata", a regular language gets
     * ".../Download". The path needs at least two separators, and the empty string that
     * getTessdataDir returns on failure has none, so substring throws.
     */
    private String resolveBaseDir(String tessdataDir) {
        String baseDir = tessdataDir;

        // Custom languages are downloaded from custom URLs which are not tar archives, so don't need to be extracted
        // Regular languages are downloaded as tar archives, so need extraction
        // and therefore should use the directory two levels up as the base directory
        if (!LanguageManager.customUrlLanguages.contains(this.code)) {
            // Strip the last path component
            String tessDir = tessdataDir.substring(0, tessdataDir.lastIndexOf(File.separator));

            // And strip the next path component as well
            baseDir = tessDir.substring(0, tessDir.lastIndexOf(File.separator));
        }
        return baseDir;
    }

    private boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        Log.v("Language", "External storage is not mounted.");
        return false;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public void onExtractFinished(boolean success) {
        // A failure is reported by broadcast. Either way, installing is cleared and the callback
        // runs.
        if (!success) {
            Intent broadcast = new Intent("com.gallelix.ocrlibrary.custombroadcast.INSTALLLANGUAGEFAILED");
            context.sendBroadcast(broadcast);
        }

        this.installing = false;

        this.callback.onComplete();
    }

    @Override
    public void onDownloadFinished(boolean success) {
        if (success) {

            // If the language isn't a custom language,
            // ie it has been downloaded as a tar archive, so needs to extract
            if (!LanguageManager.customUrlLanguages.contains(this.code)) {
                // Custom-URL files arrive as .traineddata directly in tessdataDir, which is their
                // baseDir, so they need no extraction step.
                extractTraineddata(false);
                return; // onExtractFinished reports the completion
            }
        } else {
            Intent broadcast = new Intent("com.gallelix.ocrlibrary.custombroadcast.INSTALLLANGUAGEFAILED");
            context.sendBroadcast(broadcast);
        }

        this.installing = false;

        this.callback.onComplete();
    }

    public void installLanguage(Callback callback) {
        // Stored first, because every completion path, including the task callbacks, calls it.
        this.callback = callback;

        // The eng data comes from an asset, so it skips the network check.
        if (this.code.equals("eng")) {
            // We know we already have the "eng" language trained data as an asset
            // So merely extract it.
            extractTraineddata(true);
        } else {
            if (!isNetworkAvailable()) {
                Log.v("Language", "Internet connection not available when trying to install language.");
                Toast.makeText(
                        this.context,
                        this.context.getString(StringIds.mt_problem_access_internet),
                        Toast.LENGTH_SHORT)
                        .show();

                // With no network, the callback runs synchronously, before installLanguage
                // returns.
                this.installing = false;
                this.callback.onComplete();
            } else {
                startDownload();
            }
        }

    }

    public void uninstallLanguage(Callback callback) {
        File pathToDelete = new File(tessdataDir);
        // Collects every tessdata file named the language code and a dot, e.g. ita.traineddata but
        // not ita_old.traineddata.
        File[] tessdataLanguages = pathToDelete.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File current, String name) {
                return name.matches(code + "\\..*");
            }
        });

        for (File f : tessdataLanguages) {
            // Stops at the first file that cannot be deleted. The callback still runs, so the
            // caller refreshes its state.
            if (!f.delete()) {
                Log.v("Language", "Can't remove " + f.getAbsolutePath());
                Toast.makeText(
                        this.context,
                        String.format(context.getString(StringIds.mt_problem_delete_file), f.getName()),
                        Toast.LENGTH_SHORT).show();
                break;
            }
        }

        callback.onComplete();
    }

    public void checkInstalled() {
        if (isStorageMounted()) {
            // Only <code>.traineddata decides the installed flag; other files that match the code
            // are ignored.
            File languageFile = new File(tessdataDir, this.code + ".traineddata");
            this.installed = languageFile.exists();
        } else {
            // If we can't access the storage, then don't even attempt to check for existence of the
            // language file
            this.installed = false;
        }

        // Save the value of the installed flag in shared preferences
        SharedPreferences.Editor preferences = this.context.getSharedPreferences("com.gallelix.ocrlibrary.language.installed", Context.MODE_PRIVATE).edit();
        // Stored under the language code in a private preference file. apply writes to disk
        // asynchronously.
        preferences.putBoolean(this.code, this.installed);
        preferences.apply();
    }

    public String getActionMessage() {
        String message;
        if (this.installed) {
            message = String.format(this.context.getString(StringIds.dlg_remove_language), this.displayName);
        } else {
            message = String.format(this.context.getString(StringIds.dlg_install_language), this.displayName);
        }
        return message;
    }

    public Spannable getStatusText() {
        Spannable text;
        ForegroundColorSpan span;
        // Installed takes precedence over installing, giving green, then orange, then red.
        if (this.installed) {
            text = new SpannableString(this.context.getString(StringIds.lbl_installed));
            span = new ForegroundColorSpan(greenColor);
        } else {
            if (this.installing) {
                text = new SpannableString(this.context.getString(StringIds.lbl_installing));
                span = new ForegroundColorSpan(orangeColor);
            } else {
                text = new SpannableString(this.context.getString(StringIds.lbl_not_installed));
                span = new ForegroundColorSpan(redColor);
            }
        }
        // The colour span covers the whole label.
        text.setSpan(span, 0, text.length(), 0);
        return text;
    }

    public String getLabel() {
        // For example "German - 1.7 MB".
        return String.format("%s - %s", this.displayName, this.sizeLabel);
    }
}
