/*
 * Reads the language pair and hands recognition to the platform's speech activity. It then looks
 * each returned guess up in the phrase table and shows the output-language text of the first
 * phrase it finds.
 */
package com.dorridex.way.LanguageWay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Voice translator: the platform's recogniser hears a phrase in the input language, and its text
 * in the output language is shown. The languages come as extras inLanguage and outLanguage, or
 * from prefs "twr".
 */
public class Speech extends Activity {
    /**
     * Recogniser locales by language number minus one, indexed the same way as list.language_1;
     * language 1 asks for fa-IR.
     */
    static final String[] LOCALES = {"fa-IR", "en-US", "en-GB", "fr-FR", "de-DE", "es-ES", "ar-SA", "tr-TR", "az-AZ", "zh-CN"};
    int inLanguage, outLanguage;
    TextView result;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.speech);
        result = (TextView) findViewById(R.id.result);
        SharedPreferences prefs = getSharedPreferences("twr", MODE_PRIVATE);
        Bundle b = getIntent().getExtras();
        // Only the presence of inLanguage picks the source, so an outLanguage extra without it is
        // ignored and both come from prefs, with defaults 1 and 2.
        boolean given = b != null && b.containsKey("inLanguage");
        inLanguage = given ? b.getInt("inLanguage") : prefs.getInt("in_lan", 1);
        outLanguage = given ? b.getInt("outLanguage") : prefs.getInt("out_lan", 2);

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LOCALES[inLanguage - 1]);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        ArrayList<String> said = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Guesses are tried in the recogniser's order, and the first one that any phrase contains
        // wins. Its lowest-id hit gives the text: a guess matching ids 5 and 9 shows row 5's
        // output column.
        for (String s : said) {
            ArrayList<String[]> hits = DataProvider.find(getPackageName(), list.language_1[inLanguage - 1],
                    list.language_1[outLanguage - 1], s);
            if (!hits.isEmpty()) {
                result.setText(hits.get(0)[3]);
                return;
            }
        }
        result.setText(R.string.no_match);
    }
}
