/*
 * Wraps the platform TextToSpeech engine. The constructor starts asynchronous engine setup, and
 * its listener later sets the two status flags. setLanguage maps a language code to locales, and
 * applyLanguage refuses while setup runs, prompts for a data install when the language is missing,
 * and otherwise sets it. speak replaces anything queued with new text under one fixed utterance
 * id, and shutdown releases the engine.
 */
package app.speech;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class TtsSpeaker {
	private Context context;
	private TextToSpeech tts;
	/**
	 * Both flags are written only by onInit: initializing starts true and ends false whatever the
	 * result, while initialized becomes true only on success.
	 */
	private boolean initialized = false;
	private boolean initializing = true;

	/**
	 * Static, so it is shared by every instance; every utterance carries the same id, so a
	 * completion listener cannot tell utterances apart by it.
	 */
	private static HashMap<String, String> utteranceParams = new HashMap<String, String>();

	static {
		utteranceParams.put(
				TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "theUtId");
	}

	public TtsSpeaker(Context ctx) {
		context = ctx;
		init();
	}

	public void init() {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					initialized = true;
					Log.i("TTS", "Initilization Succeeded!");
				} else {
					Log.e("TTS", "Initilization Failed!");
				}
				initializing = false;
			}

		});
	}

	public boolean setLanguage(String code) {

		String country = null;
		// Any code containing chi becomes zh; exactly chi_sim gives country CN, and any other,
		// such as chi_tra, gives TW.
		if (code.indexOf("chi") != -1) {
			country = (code.equals("chi_sim")) ? "CN" : "TW";
			code = "zh";
		}

		Locale locale = new Locale(code);
		Locale defaultLocale = context.getResources().getConfiguration().locale;
		// Pairs the code with Chinese's own country, or else the device's three-letter country;
		// this locale is what gets set, while the plain one is used for the availability check.
		Locale speechLocale = new Locale(code, country != null ? country : defaultLocale.getISO3Country());

		return applyLanguage(locale, speechLocale);
	}

	public boolean applyLanguage(Locale locale, Locale speechLocale) {

		// Setup is still running, so nothing is checked and false is returned; the caller must try
		// again after onInit.
		if (initializing){
			Toast.makeText(context,
					context.getString(ResourceIds.mt_initializing_tts), Toast.LENGTH_LONG).show();
			return false;
		}

		if (initialized) {
			int res = tts.isLanguageAvailable(locale);
			// A missing or unsupported language opens the engine's data installer; the new-task
			// flag lets it start when the context is not an Activity.
			if (res == TextToSpeech.LANG_MISSING_DATA
					|| res == TextToSpeech.LANG_NOT_SUPPORTED) {
				Toast.makeText(context,
						context.getString(ResourceIds.mt_language_data_missing), Toast.LENGTH_LONG)
						.show();

				Intent checkIntent = new Intent();
				checkIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				checkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(checkIntent);

				Log.i("TTS", "Language data missing.");
				return false;
			} else {
				tts.setLanguage(speechLocale);
				return true;
			}
		} else {
			Toast.makeText(context,
					context.getString(ResourceIds.mt_initialize_failed), Toast.LENGTH_LONG).show();
		}

		return false;
	}

	public void speak(String text, TextToSpeech.OnUtteranceCompletedListener listener) {
		if (listener != null) {
			if (tts.setOnUtteranceCompletedListener(listener) == TextToSpeech.ERROR) {
				Log.e("speaker", "failed to add utterance listener");
			}
		}

		// QUEUE_FLUSH drops any utterance still queued or playing before this text.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, utteranceParams);
	}

	public void stop() {
		tts.stop();
	}

	public void shutdown() {
		// Stopping before shutdown halts any speech still in progress before the engine is
		// released.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

}
