/*
 * Shows the app's settings screen, rebuilt from the preferences XML on every resume so that
 * entries hidden by the scan switch or feature flags follow their current values. Each rebuild
 * removes flag-gated entries category by category and drops the whole OCR category when none of
 * its three flags is on. It then appends a translation-language list generated from the language
 * manager's codes.
 */
package com.gallelix.ocrpro;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.gallelix.ocrlibrary.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity
{
    /**
     * Shown entries are language names and stored values are URL codes, both in languageCodes
     * order with the code "equ" skipped; the chosen value is saved under
     * pref_translation_language, defaulting to "en".
     */
    private void populateLanguageList(ListPreference languagePref)
    {
        List<String> entries = new ArrayList<String>();
        List<String> values = new ArrayList<String>();

        for (String language : LanguageManager.languageCodes)
        {
            if (!language.equals("equ"))
            {
                entries.add(LanguageManager.getNameForCode(language));
                values.add(LanguageManager.getUrlCode(language));
            }
        }
        languagePref.setEntries(entries.toArray(new String[entries.size()]));
        languagePref.setEntryValues(values.toArray(new String[values.size()]));
        languagePref.setKey("pref_translation_language");
        languagePref.setTitle(getString(R.string.st_translation_language_title));
        languagePref.setSummary(getString(R.string.st_translation_language_summary));
        languagePref.setDefaultValue("en");
    }
    
    private void applyPreferenceVisibility()
    {
    	// Clearing the screen first makes each resume inflate the XML afresh, so entries and the
    	// language list are not added onto the screen left from the previous resume.
    	setPreferenceScreen(null);
    	addPreferencesFromResource(R.xml.preferences);

    	//__________________
    	// Information Category
    	if (MainActivity.sScanEnabled)
    	{
    		// Runs only when scanning is enabled, hiding the unlock entry in that case.
    		PreferenceCategory infoCategory = (PreferenceCategory) findPreference("information_category");
    		infoCategory.removePreference(infoCategory.findPreference("pref_unlock_features"));
    	}
    	
    	//__________________
    	// OCR Category
    	PreferenceScreen ps = getPreferenceScreen();
    	PreferenceCategory ocrCategory = (PreferenceCategory) findPreference("ocr_category");
    	if (!FeatureFlags.hasAdvancedOcr())
    	{
    		ocrCategory.removePreference(ocrCategory.findPreference("pref_ocr_mode"));
			ocrCategory.removePreference(ocrCategory.findPreference("pref_char_whitelist"));
			ocrCategory.removePreference(ocrCategory.findPreference("pref_char_blacklist"));
			ocrCategory.removePreference(ocrCategory.findPreference("pref_character_replacement"));
			ocrCategory.removePreference(ocrCategory.findPreference("pref_numeric_mode"));
			ocrCategory.removePreference(ocrCategory.findPreference("pref_disable_dictionary"));
    	}
    	if (!FeatureFlags.hasParagraphScanning())
    	{
    		ocrCategory.removePreference(ocrCategory.findPreference("pref_paragraph_scanning_mode"));
    	}
    	if (!FeatureFlags.hasMultiLanguageOcr())
    	{
    		ocrCategory.removePreference(ocrCategory.findPreference("pref_multi_language_ocr"));
    	}
    	// The category itself goes only when all three flags are off, since then each of its
    	// flag-gated entries has already been removed.
    	if (!FeatureFlags.hasAdvancedOcr()
    		&& !FeatureFlags.hasParagraphScanning()
    		&& !FeatureFlags.hasMultiLanguageOcr())
    	{
    		ps.removePreference(ocrCategory);
    	}
    	
    	//__________________
    	// Misc Category
    	PreferenceCategory miscCategory = (PreferenceCategory) findPreference("misc_category");
    	if (!FeatureFlags.hasFullScreenEdit())
    	{
    		miscCategory.removePreference(miscCategory.findPreference("pref_full_screen_edit"));
    	}
    	if (!FeatureFlags.hasAutoReadText())
    	{
    		miscCategory.removePreference(miscCategory.findPreference("pref_auto_read_text"));
    	}
    	
        //__________________
        // Language Category
        PreferenceCategory languageCategory = (PreferenceCategory)findPreference("language_category");
        // The language list is created in code rather than in XML, and a new one is added on each
        // rebuild.
        ListPreference languagePref = new ListPreference(this);
        populateLanguageList(languagePref);
        languageCategory.addPreference(languagePref);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        // Nothing is built here; onResume calls applyPreferenceVisibility, so the screen is filled
        // before it is first shown.
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
        boolean handled = false;
    	switch (item.getItemId())
    	{
	        // The action bar's home button closes the screen; other items fall through to the
	        // superclass.
	        case android.R.id.home:
	        {
	        	finish();
	        	handled = true;
	            break;
	        }
    	}
    	if (!handled)
    	{
    		handled = super.onOptionsItemSelected(item);
    	}
        return handled;
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	applyPreferenceVisibility();
    }
}
