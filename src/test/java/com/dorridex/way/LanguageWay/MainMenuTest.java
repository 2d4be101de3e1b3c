/*
 * Checks the main menu and the help screen under Robolectric, which records the intents an
 * activity starts instead of starting them, so each click is checked by popping the next started
 * intent. The first test clears the app's data folder and builds LanguageWay. It then expects a
 * non-empty database file and pairs each menu button with the activity it opens and the value left
 * in the static LanguageWay.cat_id. The second test pages a Help screen both ways and reads which
 * drawable id its image was created from.
 */
package com.dorridex.way.LanguageWay;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void registeredStartCopiesTheDatabaseAndEachButtonOpensItsScreen() {
        // Clearing the data tree first means the size check after building LanguageWay only passes
        // if the database is written during this test.
        Host.deleteTree(new File("data/data/" + Host.context().getPackageName()));
        // another database's folder may be there before this one
        new File("data/data/com.dorridex.way.LanguageWay/databases").mkdirs();
        Host.device(true);
        LanguageWay main = Robolectric.buildActivity(LanguageWay.class).setup().get();
        assertTrue(new File("data/data/com.dorridex.way.LanguageWay/databases/db_LW2.sqlite").length() > 0);

        int[] buttons = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn10};
        // Parallel to buttons: clicking buttons[i] must leave categories[i] in cat_id, so btn1
        // gives 4 and btn7 gives 1. btn5 and btn11 are absent because they open Speech and Help
        // instead.
        int[] categories = {4, 2, 6, 8, 7, 1, 5, 3, 9};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // one its own click started.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(list.class.getName(), started.getComponent().getClassName());
            assertEquals(categories[i], LanguageWay.cat_id);
        }
        main.findViewById(R.id.btn5).performClick();
        assertEquals(Speech.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn11).performClick();
        assertEquals(Help.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, main.mod);
    }

    @Test
    public void helpStepsThroughPagesOneToNineAndExits() {
        ActivityController<Help> controller = Robolectric.buildActivity(Help.class).setup();
        Help help = controller.get();
        ImageView page = help.findViewById(R.id.imgHelp);
        assertEquals(R.drawable.r1, shadowOf(page.getDrawable()).getCreatedFromResId());
        // Back on the first page must keep the first page rather than step below it.
        help.findViewById(R.id.btnBack).performClick();
        assertEquals(R.drawable.r1, shadowOf(page.getDrawable()).getCreatedFromResId());
        for (int i = 2; i <= 9; i++) {
            help.findViewById(R.id.btnNext).performClick();
            // The expected id is looked up by the name "r" + i, so the loop covers pages two to
            // nine in order without listing them.
            assertEquals(help.getResources().getIdentifier("r" + i, "drawable", help.getPackageName()),
                    shadowOf(page.getDrawable()).getCreatedFromResId());
        }
        // Next on the last page stays there, and Back from it goes down exactly one page.
        help.findViewById(R.id.btnNext).performClick();
        assertEquals(R.drawable.r9, shadowOf(page.getDrawable()).getCreatedFromResId());
        help.findViewById(R.id.btnBack).performClick();
        assertEquals(R.drawable.r8, shadowOf(page.getDrawable()).getCreatedFromResId());
        help.findViewById(R.id.btnExit).performClick();
        assertTrue(help.isFinishing());
    }
}
