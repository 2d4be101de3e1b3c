package com.dorridex.way.LanguageWay;

import android.view.View;
import android.widget.ListView;

/**
 * Text translation: the phrases whose input-language text contains the typed text, each with its
 * translation into the output language the list uses (prefs "twr", out_lan).
 */
public class tr extends sr {

    @Override
    String outName() {
        return list.language_1[getSharedPreferences("twr", MODE_PRIVATE).getInt("out_lan", 2) - 1];
    }

    @Override
    String row(String[] hit) {
        return hit[2] + "\n" + hit[3];
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
    }
}
