package com.dorridex.way.LanguageWay;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.content.Intent;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * What the device gives the app in these tests: its id, a registered install, media it can play.
 */
class Host {
    static final String DEVICE = "device-1";

    static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device with an id and, when registered, the prefs a successful activation leaves. */
    static void device(boolean registered) {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        if (registered) {
            context().getSharedPreferences("twr", 0).edit().putBoolean("registered", true)
                    .putString("dev_id", DEVICE).putString("reg_id", "1234567890123").commit();
        }
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Opens list as the user does: a registered start, then a category button of the main menu. */
    static list openList(int button) {
        device(true);
        LanguageWay main = Robolectric.buildActivity(LanguageWay.class).setup().get();
        main.findViewById(button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(list.class, started).setup().get();
    }

    static final File LANGUAGE_FILES = new File(System.getProperty("basedir"), "stubs/downloads/Language");
    /** The six files of a language, after its name. */
    static final String[] LANGUAGE_FILE_SUFFIXES = {".FWM", "1.FWF", "2.FWF", "4.FWF", "8.FWF", "16.FWF"};

    /** The language files the user has already downloaded. */
    static void installLanguages(list screen, String... languages) throws IOException {
        for (String language : languages) {
            for (String suffix : LANGUAGE_FILE_SUFFIXES) {
                Files.copy(new File(LANGUAGE_FILES, language + suffix).toPath(),
                        new File(screen.sd_path + language + suffix).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The MP3 of phrase id in a language's FWM file. */
    static byte[] mp3(String language, int id) throws IOException {
        ByteBuffer fwm = ByteBuffer.wrap(Files.readAllBytes(new File(LANGUAGE_FILES, language + ".FWM").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        int start = fwm.getInt((id - 1) * 8);
        return Arrays.copyOfRange(fwm.array(), start, start + fwm.getInt((id - 1) * 8 + 4));
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Lets the main looper run, as time passes, until done holds or 30 seconds are gone. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return ok;
    }
}
