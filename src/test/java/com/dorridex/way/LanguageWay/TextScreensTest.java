/*
 * Tests the text search, text translation and voice translator screens reached from list. The
 * helpers play the platform's part. next builds the next activity a screen started from its
 * recorded intent, and type enters text and returns the resulting list. translate answers Speech's
 * recognizer request with chosen candidates. Results go back to list through receiveResult. The
 * translation tests write in_lan and out_lan to the "twr" preferences before the screens read
 * them.
 */
package com.dorridex.way.LanguageWay;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextScreensTest {

    /** Starts the screen that list started, as the platform does. */
    static Activity next(Activity from, Class<? extends Activity> type) {
        // Pops the started intent and fails if it names another class. setup() then runs the new
        // activity through create, start and resume.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    static ListAdapter type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.txt)).setText(text);
        // No looper idling happens between setText and reading the adapter, so the tests rely on
        // the screen updating its list synchronously from the text change. The cast also requires
        // the screen to be a ListActivity.
        return ((android.app.ListActivity) screen).getListAdapter();
    }

    @Test
    public void textSearchFindsPhrasesOfAllCategoriesAndTheListJumpsToTheTappedOne() throws Exception {
        list screen = Host.openList(R.id.btn7);
        Host.installLanguages(screen, "persian", "American");
        screen.findViewById(R.id.ser).performClick();
        sr search = (sr) next(screen, sr.class);
        ListAdapter hits = type(search, "کجاست");
        assertEquals(2, hits.getCount());
        assertEquals("ایستگاه قطار کجاست؟", hits.getItem(0));
        assertEquals("داروخانه کجاست؟", hits.getItem(1));
        assertEquals(0, type(search, "nothing like this").getCount());

        type(search, "کجاست");
        // Tapping the second hit must finish the search with result code 500 and id_result 2441.
        // The test then hands that result to list itself, using the request it popped.
        shadowOf(search.getListView()).performItemClick(1);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(500, shadowOf(search).getResultCode());
        assertEquals(2441, shadowOf(search).getResultIntent().getIntExtra("id_result", 0));
        shadowOf(screen).receiveResult(request.intent, 500, shadowOf(search).getResultIntent());

        // list was opened on category 1 and must switch to category 7 for phrase 2441, so the hit
        // came from another category. That phrase's American audio must be copied to play.mp3.
        assertEquals(7, LanguageWay.cat_id);
        assertEquals("Where is the pharmacy?", ((TextView) screen.findViewById(R.id.selection)).getText().toString());
        assertArrayEquals(Host.mp3("American", 2441),
                Files.readAllBytes(new File(screen.sd_path + "play.mp3").toPath()));
    }

    @Test
    public void textTranslationListsMatchesWithTheirTranslation() {
        // Written before list is opened. With in_lan 2 and out_lan 5, each hit is the matched
        // English phrase, a newline, then its German translation, and "please" matches three
        // phrases.
        Host.context().getSharedPreferences("twr", 0).edit().putInt("in_lan", 2).putInt("out_lan", 5).commit();
        list screen = Host.openList(R.id.btn7);
        screen.findViewById(R.id.trs).performClick();
        tr translate = (tr) next(screen, tr.class);
        ListAdapter hits = type(translate, "please");
        assertEquals(3, hits.getCount());
        assertEquals("One ticket, please.\nEine Fahrkarte, bitte.", hits.getItem(0));
        assertEquals("The menu, please.\nDie Speisekarte, bitte.", hits.getItem(1));
        assertEquals(0, type(translate, "zzz").getCount());
    }

    /**
     * Checks that Speech asked for speech recognition with a result. It then replies RESULT_OK
     * with the candidates, in the given order, under EXTRA_RESULTS, and returns the text Speech
     * shows in R.id.result.
     */
    static String translate(Activity from, String... said) {
        Speech speech = (Speech) next(from, Speech.class);
        ShadowActivity.IntentForResult ask = shadowOf(speech).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(said)));
        shadowOf(speech).receiveResult(ask.intent, Activity.RESULT_OK, heard);
        return ((TextView) speech.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void voiceTranslatorShowsTheHeardPhraseInTheOutputLanguage() {
        list screen = Host.openList(R.id.btn7);
        // Set after list is built but before LanguageWay and Speech, which then have to turn the
        // English phrase into French.
        screen.getSharedPreferences("twr", 0).edit().putInt("in_lan", 2).putInt("out_lan", 4).commit();
        LanguageWay main = Robolectric.buildActivity(LanguageWay.class).setup().get();
        main.findViewById(R.id.btn5).performClick();
        assertEquals("Où est la gare ?", translate(main, "where is the train station"));

        screen.findViewById(R.id.imgspeech).performClick();
        // peek leaves the intent queued, so next inside translate still finds it. list starts
        // Speech with inLanguage 1.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        assertEquals(1, started.getIntExtra("inLanguage", 0));
        // The first candidate matches nothing and the second does, so Speech has to look past the
        // first recognition result.
        assertEquals("How are you?", translate(screen, "blah", "حال شما چطور است"));
        screen.findViewById(R.id.imgspeech).performClick();
        assertEquals(screen.getString(R.string.no_match), translate(screen, "zzz"));
    }
}
