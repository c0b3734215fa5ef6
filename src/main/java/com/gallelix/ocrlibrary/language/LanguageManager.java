/*
 * Maps language codes to display names, size labels, URL codes and download URL templates through
 * static lists that share positions, and finds the tessdata directory in the app's external
 * downloads folder. LanguageItem calls getTessdataDir and getUrlTemplate when it is built. It also
 * checks customUrlLanguages to decide whether a download is a tar archive to extract or a bare
 * trained-data file. checkLanguageFile and createLanguage build a LanguageItem from these lookups,
 * and checkLanguageFile also checks the disk and warns the user when the file is missing.
 */
package com.gallelix.ocrlibrary.language;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import app.resources.StringIds;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class LanguageManager {
    /**
     * getTessdataDir uses this so that no path is built while external storage is unavailable.
     */
    private static boolean isStorageMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        Log.v("LanguageManager", "External storage is not mounted.");
        return false;
    }

    /**
     * Returns true only when the code's .traineddata file exists in the tessdata directory;
     * otherwise it shows a long toast naming the language and returns false. checkInstalled also
     * saves the result in shared preferences under the code, so each call refreshes that saved
     * flag.
     */
    public static boolean checkLanguageFile(Context context, String code) {
        LanguageItem language = new LanguageItem(
                context,
                LanguageManager.getNameForCode(code),
                LanguageManager.getSize(code),
                code
        );

        language.checkInstalled();

        if (language.installed) {
            return true;
        } else {
            // Warn user that they can't read unless the language file is installed.
            Toast.makeText(
                    context,
                    context.getString(StringIds.mt_problem_language_file, LanguageManager.getNameForCode(code)),
                    Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /**
     * The result still holds a %s that LanguageItem fills with the code, so "deu" keeps the
     * default archive template while "tel" switches to the bare .traineddata template from
     * getDownloadUrl.
     */
    public static String getUrlTemplate(String code) {
        String template = "https://downloads.sourceforge.net/project/tesseract-ocr-alt/tesseract-ocr-3.02.%s.tar.gz";

        // The custom URL languages aren't taken from the default SourceForge download path,
        // so they are downloaded directly
        if (LanguageManager.customUrlLanguages.contains(code)) {
            template = getDownloadUrl(code);
        }
        // Unset on a device. The tests set it to a local stand-in server's scheme and host.
        String host = System.getProperty("ocr.download.host");
        // When the ocr.download.host system property is set, the regex replaces only the leading
        // scheme and host and keeps the path and its %s; when it is unset, the template is
        // returned unchanged.
        return host == null ? template : template.replaceFirst("^https?://[^/]+", host);
    }

    /**
     * Unlike checkLanguageFile, this doesn't touch storage, so installed stays false until
     * checkInstalled is called.
     */
    public static LanguageItem createLanguage(Context context, String code) {
        return new LanguageItem(
                context,
                LanguageManager.getNameForCode(code),
                LanguageManager.getSize(code),
                code
        );
    }

    /**
     * The lookups find a code's position here and read the same position in displayNames,
     * fileSizes or urlCodes, so any added, removed or moved entry must change at that same
     * position in all four lists.
     */
    public static List<String> languageCodes = Arrays.asList("afr",
            "sqi",
            "grc",
            "ara",
            "aze",
            "ben",
            "eus",
            "bel",
            "bul",
            "cat",
            "chr",
            "chi_sim",
            "chi_tra",
            "hrv",
            "ces",
            "dan",
            "nld",
            "eng",
            "epo",
            "epo_alt",
            "est",
            "fin",
            "frk",
            "fra",
            "glg",
            "deu",
            "ell",
            "guj",
            "heb",
            "hin",
            "hun",
            "isl",
            "ind",
            "ita_old",
            "ita",
            "jpn",
            "kan",
            "kor",
            "lav",
            "lit",
            "mkd",
            "msa",
            "mal",
            "mlt",
            "equ",
            "enm",
            "frm",
            "nor",
            "ori",
            "per",
            "pol",
            "por",
            "pan",
            "ron",
            "rus",
            "srp",
            "slk",
            "slv",
            "spa_old",
            "spa",
            "swa",
            "swe",
            "tgl",
            "tam",
            "tel",
            "tha",
            "tur",
            "ukr",
            "vie");

    public static List<String> displayNames = Arrays.asList("Afrikaans",
            "Albanian",
            "Ancient Greek",
            "Arabic",
            "Azerbaijani",
            "Bangla/Bengali",
            "Basque",
            "Belarusian",
            "Bulgarian",
            "Catalan",
            "Cherokee",
            "Chinese (Simplified)",
            "Chinese (Traditional)",
            "Croatian",
            "Czech",
            "Danish",
            "Dutch",
            "English",
            "Esperanto",
            "Esperanto (alternative)",
            "Estonian",
            "Finnish",
            "Frankish",
            "French",
            "Galician",
            "German",
            "Greek",
            "Gujarati",
            "Hebrew",
            "Hindi",
            "Hungarian",
            "Icelandic",
            "Indonesian",
            "Italian (Old)",
            "Italian",
            "Japanese",
            "Kannada",
            "Korean",
            "Latvian",
            "Lithuanian",
            "Macedonian",
            "Malay",
            "Malayalam",
            "Maltese",
            "Maths equation",
            "Middle English (1100-1500)",
            "Middle French (ca. 1400-1600)",
            "Norwegian",
            "Oriya",
            "Persian",
            "Polish",
            "Portuguese",
            "Punjabi",
            "Romanian",
            "Russian",
            "Serbian (Latin)",
            "Slovakian",
            "Slovenian",
            "Spanish (old)",
            "Spanish",
            "Swahili",
            "Swedish",
            "Tagalog",
            "Tamil",
            "Telugu",
            "Thai",
            "Turkish",
            "Ukrainian",
            "Vietnamese");

    /**
     * Display text only; LanguageItem shows it in its label, and nothing parses it.
     */
    public static List<String> fileSizes = Arrays.asList("1.0 MB",
            "1.6 MB",
            "3.3 MB",
            "6.3 MB",
            "1.4 MB",
            "6.5 MB",
            "1.6 MB",
            "1.2 MB",
            "1.5 MB",
            "1.6 MB",
            "302 kB",
            "17.1 MB",
            "23.8 MB",
            "1.8 MB",
            "1021 kB",
            "2.5 MB",
            "1.1 MB",
            "12.1 MB",
            "1.2 MB",
            "1.4 MB",
            "1.8 MB",
            "962 kB",
            "5.6 MB",
            "6.2 MB",
            "1.6 MB",
            "1.7 MB",
            "845 kB",
            "6.8MB",
            "1.0 MB",
            "9.6 MB",
            "3.0 MB",
            "1.6 MB",
            "1.8 MB",
            "3.3 MB",
            "6.8 MB",
            "13.1 MB",
            "4.2 MB",
            "5.2 MB",
            "1.7 MB",
            "1.7 MB",
            "1.1 MB",
            "1.6 MB",
            "5.8 MB",
            "1.4 MB",
            "808 kB",
            "610 kB",
            "4.9 MB",
            "2.1 MB",
            "3.6 MB",
            "20.9 MB",
            "6.7 MB",
            "898 kB",
            "6.3 MB",
            "904 kB",
            "8.8 MB",
            "1.7 MB",
            "2.4 MB",
            "1.5 MB",
            "5.4 MB",
            "9.4 MB",
            "745 kB",
            "2.3 MB",
            "1.4 MB",
            "3.4 MB",
            "5.8 MB",
            "3.7 MB",
            "3.4 MB",
            "924 kB",
            "2.1 MB");

    /**
     * getUrlCode returns an empty entry exactly as it is, the same value it gives for an unknown
     * code, so callers can't tell the two cases apart.
     */
    public static List<String> urlCodes = Arrays.asList("af",
            "sq",
            "el",
            "ar",
            "az",
            "bn",
            "eu",
            "be",
            "bg",
            "ca",
            "",
            "zh-CN",
            "zh-TW",
            "hr",
            "cs",
            "da",
            "nl",
            "en",
            "eo",
            "eo",
            "et",
            "fi",
            "",
            "fr",
            "gl",
            "de",
            "el",
            "gu",
            "he",
            "hi",
            "hu",
            "is",
            "id",
            "it",
            "it",
            "ja",
            "kn",
            "ko",
            "lv",
            "lt",
            "mk",
            "ms",
            "ml",
            "mt",
            "","",
            "",
            "no",
            "or",
            "fa",
            "pl",
            "pt",
            "pa",
            "ro",
            "ru",
            "sr",
            "sk",
            "sl",
            "es",
            "es",
            "sw",
            "sv",
            "tl",
            "ta",
            "te",
            "th",
            "tr",
            "uk",
            "vi");

    /**
     * These codes are fetched as a bare .traineddata file straight into tessdata. Every other code
     * is saved as a tar archive two levels above tessdata and then extracted.
     */
    public static List<String> customUrlLanguages = Arrays.asList("guj",
            "ori",
            "pan",
            "per",
            "tel");

    /**
     * indexOf compares with equals, so a name that differs in case or spacing gives the
     * empty-string result.
     */
    public static String getCodeForName(String name) {
        int index = displayNames.indexOf(name);
        if (index != -1) {
            return languageCodes.get(index);
        } else {
            return "";
        }
    }

    /**
     * "Unknown" matches LanguageItem's default display name.
     */
    public static String getNameForCode(String code) {
        int index = languageCodes.indexOf(code);
        if (index != -1) {
            return displayNames.get(index);
        } else {
            return "Unknown";
        }
    }

    public static String getUrlCode(String code) {
        int index = languageCodes.indexOf(code);
        if (index != -1) {
            return urlCodes.get(index);
        } else {
            return "";
        }
    }

    /**
     * "? MB" matches LanguageItem's default size label.
     */
    public static String getSize(String code) {
        int index = languageCodes.indexOf(code);
        if (index != -1) {
            return fileSizes.get(index);
        } else {
            return "? MB";
        }
    }

    /**
     * Only reached for customUrlLanguages: "per" has its own template, the other custom codes
     * share one, and both keep the %s for the code.
     */
    public static String getDownloadUrl(String code) {
        if (code.equals("per")) { // Persian Download-Url is different
            return "https://ocr-data.example/persian/%s.traineddata";
        } else {
            return "https://storage.googleapis.com/google-code-archive-downloads/v2/code.google.com/parichit/%s.traineddata";
        }
    }

    /**
     * Logs and returns an empty string when storage isn't mounted, when the downloads directory is
     * unavailable, or when tessdata can't be created. Otherwise it returns that downloads
     * directory plus tesseract-ocr/tessdata.
     */
    public static String getTessdataDir(Context context) {
        if (isStorageMounted()) {
            File sdCard = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (sdCard == null) {
                Log.e("LanguageManager", "Download directory not available");
                return "";
            }

            String sdCardPath = sdCard.getPath() + File.separator + "tesseract-ocr" +
                    File.separator + "tessdata";
            File sdCardPathDir = new File(sdCardPath);

            // mkdirs returns false when the directory already exists, so isDirectory accepts one
            // that appeared after the exists check.
            if (sdCardPathDir.exists() ||
                    sdCardPathDir.mkdirs() ||
                    sdCardPathDir.isDirectory()) {

                return sdCardPathDir.getPath();
            } else {
                Log.e("LanguageManager", "Tesseract directory not created");
                return "";
            }
        } else {
            Log.v("LanguageManager", "External storage is not mounted.");
            return "";
        }
    }
}
