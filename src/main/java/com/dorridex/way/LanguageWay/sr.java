/*
 * Runs a search on every text change and lists the matching rows. Subclasses change the output
 * column and the row text through outName and row. hits keeps the rows behind the list positions,
 * so a tap can read that row's id and category.
 */
package com.dorridex.way.LanguageWay;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Text search over all categories in the input language (extra name_lan). A tapped hit returns
 * result 500 with its id (id_result) and category (se).
 */
public class sr extends ListActivity implements TextWatcher {
    ArrayList<String[]> hits = new ArrayList<String[]>();
    String name_lan;
    String out_name;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.search);
        name_lan = getIntent().getExtras().getString("name_lan");
        out_name = outName();
        EditText txt = (EditText) findViewById(R.id.txt);
        txt.addTextChangedListener(this);
        // Set after the listener is added, so the passed txt_ser text runs a search at once; in
        // the other order the list would start empty.
        txt.setText(getIntent().getExtras().getString("txt_ser"));
    }

    String outName() {
        // Here the output column is the input column itself, so hit[3] repeats hit[2].
        return name_lan;
    }

    String row(String[] hit) {
        return hit[2];
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text clears the list instead of querying, since a pattern of '%%' would match
        // every phrase.
        hits = s.length() == 0 ? new ArrayList<String[]>()
                : DataProvider.find(getPackageName(), name_lan, out_name, s.toString());
        ArrayList<String> rows = new ArrayList<String>();
        for (String[] hit : hits) {
            rows.add(row(hit));
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        getIntent().putExtra("id_result", Integer.parseInt(hits.get(position)[0]));
        getIntent().putExtra("se", Integer.parseInt(hits.get(position)[1]));
        setResult(500, getIntent());
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
