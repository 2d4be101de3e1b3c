/*
 * Runs under Robolectric so that the app's own v and MFCC_DTW code and the platform SQLite run on
 * the build machine. For each voice and phrase, speak leaves gen/phrase.* files, and clean turns
 * the raw samples into gen/fw.rec and a frame count. Each division then reads gen/fw.rec back into
 * MFCC frames. These gen files carry the data from step to step, so the three calls must stay in
 * that order. The FWM and FWF files are written once per language, and the database once at the
 * end.
 */
package com.dorridex.way.LanguageWay;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The generator of the phrase database and the sample language files: it speaks every phrase of
 * tools/phrases.tsv with espeak-ng, cleans it with v.saveauto as a recording is cleaned, and
 * writes src/main/assets/db_LW2.sqlite (with the frame counts), stubs/downloads/Language/
 * (each language's FWM and FWF files, the FWF frames as MFCC_DTW.do_mfcc_2 makes them) and, in
 * another voice, the microphone recordings of category 1 that the tests play.
 * Run: mvn test -Dtest=MakeLanguageFiles (needs espeak-ng, sox and lame).
 */
@RunWith(RobolectricTestRunner.class)
public class MakeLanguageFiles {
    /**
     * Voices in column order: VOICES[l] speaks TSV column 3 + l, whose header names that
     * language's files and database columns.
     */
    static final String[] VOICES = {"fa", "en-us", "en-gb", "fr-fr", "de", "es", "ar", "tr", "az", "cmn"};
    /**
     * The div_num_frm values; each one gets its own FWF file with the value in its name, as in
     * <header>4.FWF.
     */
    static final int[] DIVS = {1, 2, 4, 8, 16};

    @Test
    public void make() throws Exception {
        File base = new File(System.getProperty("basedir"));
        List<String> lines = Files.readAllLines(new File(base, "tools/phrases.tsv").toPath());
        String[] head = lines.get(0).split("\t");
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : lines.subList(1, lines.size())) {
            rows.add(line.split("\t"));
        }
        // The index size comes from the last row's id, so rows must be in ascending id order with
        // ids starting at 1; ids missing from the TSV keep all-zero index entries.
        int lastId = Integer.parseInt(rows.get(rows.size() - 1)[0]);
        File out = new File(base, "stubs/downloads/Language");
        File voice = new File(base, "src/test/resources/voice");
        out.mkdirs();
        voice.mkdirs();
        // Relative to the working directory, not basedir; every scratch file goes here.
        new File("gen").mkdirs();
        v activity = new v();
        int[][] frames = new int[rows.size()][VOICES.length];

        for (int l = 0; l < VOICES.length; l++) {
            byte[][] mp3 = new byte[rows.size()][];
            byte[][][] fwf = new byte[DIVS.length][rows.size()][];
            int[][] counts = new int[DIVS.length][rows.size()];
            for (int p = 0; p < rows.size(); p++) {
                String text = rows.get(p)[3 + l];
                byte[] pcm = speak(VOICES[l], text, "gen/phrase");
                mp3[p] = Files.readAllBytes(new File("gen/phrase.mp3").toPath());
                frames[p][l] = clean(activity, pcm);
                for (int d = 0; d < DIVS.length; d++) {
                    MFCC_DTW ds = new MFCC_DTW();
                    ds.div_num_frm = DIVS[d];
                    ds.do_mfcc_2("gen/fw.rec");
                    // Each frame is 13 little-endian floats, 52 bytes, so 40 frames take 2080
                    // bytes.
                    ByteBuffer b = ByteBuffer.allocate(ds.RefSize * 52).order(ByteOrder.LITTLE_ENDIAN);
                    for (int i = 0; i < ds.RefSize; i++) {
                        for (int j = 0; j < 13; j++) {
                            b.putFloat(ds.RefPat[i][j]);
                        }
                    }
                    fwf[d][p] = b.array();
                    // An FWF entry's count is in frames, while an FWM entry's count is in bytes.
                    counts[d][p] = ds.RefSize;
                }
                // Only the first two voices get test recordings, and only for category 1 phrases,
                // spoken in the +f3 variant of the voice. Each file is named column header,
                // underscore, id.
                if (l < 2 && rows.get(p)[1].equals("1")) {
                    Files.write(new File(voice, head[3 + l] + "_" + rows.get(p)[0] + ".raw").toPath(),
                            speak(VOICES[l] + "+f3", text, "gen/other"));
                }
            }
            int[] sizes = new int[rows.size()];
            for (int p = 0; p < rows.size(); p++) {
                sizes[p] = mp3[p].length;
            }
            indexed(new File(out, head[3 + l] + ".FWM"), lastId, rows, mp3, sizes);
            for (int d = 0; d < DIVS.length; d++) {
                indexed(new File(out, head[3 + l] + DIVS[d] + ".FWF"), lastId, rows, fwf[d], counts[d]);
            }
        }
        database(new File(base, "src/main/assets/" + LanguageWay.DB_NAME), head, rows, frames);
    }

    /** The phrase as 16 kHz mono 16-bit samples; name.mp3 gets it as MP3. */
    static byte[] speak(String voice, String text, String name) throws Exception {
        // bash -e stops at the first failing tool. The argument after the script becomes $0, so
        // voice, name and text become $1 to $3, and the quoted $3 keeps a text with spaces as one
        // argument.
        Process pr = new ProcessBuilder("bash", "-ec", "espeak-ng -v $1 -s 150 -w $2.wav \"$3\"; "
                + "sox $2.wav -r 16000 -c 1 -b 16 -e signed-integer $2.16.wav; "
                + "sox $2.16.wav -t raw $2.raw; lame --quiet -b 32 $2.16.wav $2.mp3", "-", voice, name, text)
                .inheritIO().start();
        if (pr.waitFor() != 0) {
            throw new IllegalStateException("espeak-ng, sox or lame failed on " + text);
        }
        return Files.readAllBytes(new File(name + ".raw").toPath());
    }

    /** Cuts the phrase as a recording is cut, into gen/fw.rec, and returns its frame count. */
    static int clean(v activity, byte[] pcm) throws Exception {
        FileOutputStream rec = new FileOutputStream("gen/tmp.rec");
        // Zero bytes are silent 16-bit samples: 33 frames of 160 samples go before the phrase and
        // 60 frames after it.
        rec.write(new byte[160 * 33 * 2]);
        rec.write(pcm);
        rec.write(new byte[160 * 60 * 2]);
        rec.close();
        new MFCC_DTW().save_for_play("gen/tmp.rec", "gen/user.wav", 0);
        // saveauto reports the kept frame count as text.
        return Integer.parseInt(activity.saveauto("gen/user.wav", "gen/noise.wav", "gen/fw.rec"));
    }

    /** An index of 8-byte entries (start, count) for ids 1..lastId, then the data. */
    static void indexed(File f, int lastId, List<String[]> rows, byte[][] data, int[] counts) throws Exception {
        ByteBuffer index = ByteBuffer.allocate(lastId * 8).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int p = 0; p < rows.size(); p++) {
            int id = Integer.parseInt(rows.get(p)[0]);
            // Start offsets are absolute and include the index. With lastId 3 the index is 24
            // bytes, so the first phrase's data starts at 24 and the second at 24 plus the first
            // phrase's length.
            index.putInt((id - 1) * 8, lastId * 8 + body.size());
            index.putInt((id - 1) * 8 + 4, counts[p]);
            body.write(data[p]);
        }
        FileOutputStream o = new FileOutputStream(f);
        o.write(index.array());
        body.writeTo(o);
        o.close();
    }

    static void database(File f, String[] head, List<String[]> rows, int[][] frames) {
        // The old file is removed first, or CREATE TABLE would fail on the existing lw table.
        f.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        StringBuilder create = new StringBuilder("CREATE TABLE lw (id INTEGER PRIMARY KEY, se INTEGER, sen TEXT");
        for (int l = 0; l < VOICES.length; l++) {
            // Each language adds a text column named by its header and an F column that holds the
            // frame count from clean.
            create.append(", ").append(head[3 + l]).append(" TEXT, ").append(head[3 + l]).append("F INTEGER");
        }
        db.execSQL(create.append(")").toString());
        for (int p = 0; p < rows.size(); p++) {
            ContentValues row = new ContentValues();
            row.put("id", Integer.parseInt(rows.get(p)[0]));
            row.put("se", Integer.parseInt(rows.get(p)[1]));
            row.put("sen", rows.get(p)[2]);
            for (int l = 0; l < VOICES.length; l++) {
                row.put(head[3 + l], rows.get(p)[3 + l]);
                row.put(head[3 + l] + "F", frames[p][l]);
            }
            db.insert("lw", null, row);
        }
        db.close();
    }
}
