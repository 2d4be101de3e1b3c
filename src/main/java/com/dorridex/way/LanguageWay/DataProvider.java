package com.dorridex.way.LanguageWay;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads the phrases of table lw from the database LanguageWay copies to
 * data/data/<package>/databases/.
 */
public class DataProvider {

    public ArrayList<String> arrayList = new ArrayList<String>();
    public ArrayList<String> arrayList_sen = new ArrayList<String>();
    /**
     * The ids of the phrases in arrayList_sen.
     */
    public int[] ch = new int[0];
    private ArrayList<Integer> ids = new ArrayList<Integer>();
    private AssetManager assetManager;

    public void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    static SQLiteDatabase open(String packageName) {
        return SQLiteDatabase.openDatabase("data/data/" + packageName + "/databases/" + LanguageWay.DB_NAME,
                null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Loads category cat in column langName: every phrase in arrayList, the sentences in
     * arrayList_sen with their ids in ch.
     */
    public void loadData_2(int langId, int cat, String packageName, String langName) {
        arrayList = new ArrayList<String>();
        arrayList_sen = new ArrayList<String>();
        ids = new ArrayList<Integer>();
        ArrayList<Integer> senIds = new ArrayList<Integer>();
        SQLiteDatabase db = open(packageName);
        Cursor c = db.query("lw", new String[]{"id", langName, "sen"}, "se=?",
                new String[]{String.valueOf(cat)}, null, null, "id");
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
            arrayList.add(c.getString(1));
            if ("true".equals(c.getString(2))) {
                senIds.add(c.getInt(0));
                arrayList_sen.add(c.getString(1));
            }
        }
        c.close();
        db.close();
        ch = new int[senIds.size()];
        for (int i = 0; i < ch.length; i++) {
            ch[i] = senIds.get(i);
        }
    }

    public int getItemID(int pos, int cat) {
        return ids.get(pos);
    }

    public int getItemID_From_ID_all(int id, int cat) {
        return ids.indexOf(id);
    }

    /**
     * Phrases of all categories whose langName text contains text, in id order: each row holds
     * the id, the category, the langName text and the outName text.
     */
    public static ArrayList<String[]> find(String packageName, String langName, String outName, String text) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        SQLiteDatabase db = open(packageName);
        Cursor c = db.query("lw", new String[]{"id", "se", langName, outName}, langName + " LIKE ?",
                new String[]{"%" + text + "%"}, null, null, "id");
        while (c.moveToNext()) {
            rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
        }
        c.close();
        db.close();
        return rows;
    }
}
