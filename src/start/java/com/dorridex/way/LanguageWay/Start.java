/*
 * Starts local HTTP and chat servers, gives the device an id, launches LanguageWay through its
 * full lifecycle and drains the main looper so that posted work has run. It then prints the
 * visible view tree and draws the screen, plus any dialog showing over it, into one bitmap saved
 * as a PNG. Both servers are stopped at the end.
 */
package com.dorridex.way.LanguageWay;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.ChatServer;
import standin.HttpServers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a fresh install on a device: the stand-ins of stubs/ run, LanguageWay is
 * launched, and what the screen shows is printed and saved to target/start.png.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        File base = new File(System.getProperty("basedir"));
        // Serves the generated language files over HTTP on port 80.
        HttpServers http = new HttpServers(80, new File(base, "stubs/downloads/Language"));
        // 5222 is the standard XMPP client port.
        ChatServer chat = new ChatServer(5222);
        // Set before the launch, so the app finds an id when it reads ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");

        LanguageWay main = Robolectric.buildActivity(LanguageWay.class).setup().get();
        shadowOf(getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        print(screen, "  ");
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog over it:");
            print(window, "  ");
            // The dialog window is drawn centred over the screen: with a 1080-pixel-wide screen
            // and a 900-pixel-wide dialog, the canvas shifts 90 pixels right.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File png = new File(base, "target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + png);
        http.stop();
        chat.stop();
    }

    static void print(View v, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, are looked up, so
        // framework and generated ids print no name instead of throwing on lookup.
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        // Text views always print with their text and, for edit fields, their hint. Other views
        // print only when they have an app id, but their children are still visited.
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String hint = v instanceof EditText && t.getHint() != null ? " hint \"" + t.getHint() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + " " + id + " \"" + t.getText() + "\"" + hint);
        } else if (!id.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + id);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
