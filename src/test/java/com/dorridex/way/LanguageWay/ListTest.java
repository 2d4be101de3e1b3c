/*
 * Drives the list screen under Robolectric after Host has opened it from a main-menu button on a
 * registered device. The tests check which rows a category shows with and without the sentence
 * box, and how the flag popups switch languages and saved prefs. They also check how the search
 * icon cycles its mode, and which sound file a tap writes and plays.
 */
package com.dorridex.way.LanguageWay;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    /**
     * Rows of the list adapter are plain strings.
     */
    static String row(list screen, int position) {
        return (String) screen.getListAdapter().getItem(position);
    }

    static int image(list screen, int id) {
        // Returns the resource the ImageView's drawable was created from, so icons are compared by
        // resource id.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoryShowsSentencesOrAllPhrasesAndTheTappedTranslation() {
        list screen = Host.openList(R.id.btn7);
        ListAdapter rows = screen.getListAdapter();
        // Sentence mode is on at first, so only the category's sentences show: two rows here, and
        // three once the box is cleared.
        assertEquals(2, rows.getCount());
        assertEquals("حال شما چطور است؟", row(screen, 0));
        assertEquals(R.layout.row_right_to_left, screen.layoutId);
        TextView selection = screen.findViewById(R.id.selection);
        assertEquals("How are you?", selection.getText().toString());

        ((CheckBox) screen.findViewById(R.id.sen_t)).setChecked(false);
        assertEquals(3, screen.getListAdapter().getCount());
        assertEquals("سلام", row(screen, 0));
        shadowOf(screen.getListView()).performItemClick(2);
        assertEquals("Nice to meet you.", selection.getText().toString());

        SharedPreferences prefs = screen.getSharedPreferences("twr", 0);
        // Opening the screen stores the default pair, input 1 and output 2, in prefs.
        assertEquals(1, prefs.getInt("in_lan", 0));
        assertEquals(2, prefs.getInt("out_lan", 0));
    }

    static PopupWindow popup() {
        return shadowOf(Host.context()).getLatestPopupWindow();
    }

    @Test
    public void flagPopupChangesInputAndOutputLanguage() {
        list screen = Host.openList(R.id.btn2);
        screen.findViewById(R.id.in_flag).performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        ViewGroup tracks = popup.getContentView().findViewById(R.id.tracks);
        assertEquals(11, tracks.getChildCount());
        // The child index equals the language number. Child 4 sets input 4, with the French flag
        // and left-to-right rows, and child 7 below sets output 7, Arabic.
        tracks.getChildAt(4).performClick();
        assertEquals("Où est la gare ?", row(screen, 0));
        assertEquals(R.layout.row_left_to_right, screen.layoutId);
        assertEquals(R.drawable.french, image(screen, R.id.in_flag));

        screen.findViewById(R.id.flag_out_l).performClick();
        ((ViewGroup) popup().getContentView().findViewById(R.id.tracks)).getChildAt(7).performClick();
        assertEquals("أين محطة القطار؟", ((TextView) screen.findViewById(R.id.selection)).getText().toString());
        assertEquals(R.drawable.arabic, image(screen, R.id.flag_out_l));
        assertEquals(4, screen.getSharedPreferences("twr", 0).getInt("in_lan", 0));
        assertEquals(7, screen.getSharedPreferences("twr", 0).getInt("out_lan", 0));

        QuickAction shownTwice = new QuickAction(screen.findViewById(R.id.selection));
        shownTwice.addActionItem(new ActionItem());
        shownTwice.show(10, 10);
        shownTwice.show(10, 10);
        // One item and two shows still leave two children in the track, so a second show does not
        // add the items again.
        assertEquals(2, shownTwice.mTrack.getChildCount());
    }

    @Test
    public void searchModeCyclesWithItsIcon() {
        list screen = Host.openList(R.id.btn7);
        assertEquals(R.drawable.in_tr, image(screen, R.id.srch_voc));
        int[] icons = {R.drawable.out_tr, R.drawable.in_out_tr, R.drawable.in_tr};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.srch_voc).performClick();
            assertEquals(icons[i], image(screen, R.id.srch_voc));
            // Each tap moves mode_search one step, from 0 to 1 to 2 and back to 0, and swaps the
            // icon with it.
            assertEquals((i + 1) % 3, screen.getSharedPreferences("twr", 0).getInt("mode_search", -1));
        }
    }

    @Test
    public void tappingAPhrasePlaysItsOutputSoundAndSelectionTheInputSound() throws Exception {
        list screen = Host.openList(R.id.btn7);
        // Copies the six files of each language into the app's sd_path, as a finished download
        // would leave them.
        Host.installLanguages(screen, "persian", "American");
        shadowOf(screen.getListView()).performItemClick(1);
        File played = new File(screen.sd_path + "play.mp3");
        // Row position 1 is phrase id 3 in this category. Its output-language MP3 bytes from the
        // FWM file are written to play.mp3 and played.
        assertArrayEquals(Host.mp3("American", 3), Files.readAllBytes(played.toPath()));
        assertTrue(screen.mp.isPlaying());

        screen.findViewById(R.id.selection).performClick();
        assertArrayEquals(Host.mp3("persian", 3), Files.readAllBytes(played.toPath()));
        assertTrue(screen.mp.isPlaying());
    }
}
