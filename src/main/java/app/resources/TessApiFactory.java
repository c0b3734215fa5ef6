/*
 * Builds a Tesseract engine for a list of language codes and returns null as soon as one code has
 * no data file. The codes are joined with "+", and the data root is the parent of the tessdata
 * directory. User preferences add engine variables: dictionary loading switched off, numeric mode,
 * character white and black lists, and a fixed set of tuning values when the single language is a
 * Chinese, Japanese or Korean code. The page segmentation mode also comes from preferences.
 */
package app.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.gallelix.ocrlibrary.language.LanguageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TessApiFactory {

    /**
     * Creates the Tesseract API object and initialise it with data inputs in the selected
     * language
     *
     * @return null if the data for a requested language is not available
     */
    public static TessBaseAPI createTessApi(Context ctx, List<String> languages, com.googlecode.tesseract.android.ProgressNotifier progressNotifier) {
        // initialize the OCR engine
        String allLang = "";
        // A null or empty list leaves the language string empty.
        if (languages == null || languages.size() <= 0) {
            // no language given
        } else {
            for (String one : languages) {
                if (!LanguageManager.checkLanguageFile(ctx, one)) {
                    return null;
                } else {
                    // For example, ["eng", "jpn"] becomes "eng+jpn".
                    if (!allLang.isEmpty())
                        allLang += "+";
                    allLang += one;
                }
            }
        }

        String datapath = LanguageManager.getTessdataDir(ctx);
        // Cuts the last path segment. For example, ".../files/tessdata" becomes ".../files",
        // because init takes the directory that contains tessdata.
        int pos = datapath.lastIndexOf(File.separator);
        datapath = datapath.substring(0, pos);

        List<String> configList = new ArrayList<>();
        List<String> configValueList = new ArrayList<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        if (prefs.getBoolean("pref_disable_dictionary", false)) {
            configList.add("load_system_dawg");
            configValueList.add("F");
            configList.add("load_freq_dawg");
            configValueList.add("F");
            configList.add("load_punc_dawg");
            configValueList.add("F");
            configList.add("load_number_dawg");
            configValueList.add("F");
            configList.add("load_unambig_dawg");
            configValueList.add("F");
            configList.add("load_bigram_dawg");
            configValueList.add("F");
            configList.add("load_fixed_length_dawgs");
            configValueList.add("F");
        }

        if (prefs.getBoolean("pref_numeric_mode", false)) {
            configList.add("classify_bln_numeric_mode");
            configValueList.add("1");
        }

        String char_whitelist = prefs.getString("pref_char_whitelist", "");

        if (!char_whitelist.isEmpty()) {
            configList.add("tessedit_char_whitelist");
            configValueList.add(char_whitelist);
        }

        String char_blacklist = prefs.getString("pref_char_blacklist", "");

        if (!char_blacklist.isEmpty()) {
            configList.add("tessedit_char_blacklist");
            configValueList.add(char_blacklist);
        }

        // language model settings
        if (allLang.equals("chi_sim") || allLang.equals("chi_tra")
                || allLang.equals("jpn") || allLang.equals("kor")) {
            configList.add("chop_enable");
            configValueList.add("T");
            configList.add("use_new_state_cost");
            configValueList.add("F");
            configList.add("segment_segcost_rating");
            configValueList.add("F");
            configList.add("enable_new_segsearch");
            configValueList.add("0");
            configList.add("language_model_ngram_on");
            configValueList.add("0");
            configList.add("textord_force_make_prop_words");
            configValueList.add("F");
            configList.add("edges_max_children_per_outline");
            configValueList.add("40");
        }

        TessBaseAPI baseApi = new TessBaseAPI(progressNotifier);

        // Names and values are appended in pairs, so the two arrays line up by index.
        if (configList.size() > 0)
            baseApi.init(datapath, allLang, TessBaseAPI.OEM_DEFAULT,
                    configList.toArray(new String[configList.size()]),
                    configValueList.toArray(new String[configValueList.size()]));
        else
            baseApi.init(datapath, allLang);

        // The preference is stored as a string and parsed, with "6" as the default.
        baseApi.setPageSegMode(Integer.parseInt(prefs.getString("pref_ocr_mode", "6")));
        return baseApi;
    }
}
