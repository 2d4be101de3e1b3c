/*
 * Exercises voice search and pronunciation scoring with recorded voices. microphone installs a
 * ShadowAudioRecord source that mixes a raw 16-bit recording from src/test/resources/voice with
 * seeded random noise. record taps a list button, builds the activity that tap started and drives
 * the main looper in real time until that activity finishes, then hands its result back to list.
 * The last tests call MFCC_DTW and saveauto directly on files. The @After method clears the static
 * audio source so no later test reads this one's stream.
 */
package com.dorridex.way.LanguageWay;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * The microphone: a background (quiet, or loud), then the voice, then quiet, at the pace a
     * microphone gives them.
     */
    static void microphone(byte[] voice, int background) {
        // A fixed seed makes the noise the same on every run.
        Random random = new Random(1);
        // A one-element array lets the anonymous source advance the byte position across reads.
        int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i += 2, at[0] += 2) {
                    // The voice starts 16000 bytes in. At the pace set below, that is 8000
                    // samples, half a second, of background alone.
                    int lead = at[0] - 16000;
                    // Uniform noise in [-background, background]: 30 is near silence, 32000 almost
                    // full scale.
                    int sample = random.nextInt(2 * background + 1) - background;
                    if (lead >= 0 && lead + 1 < voice.length) {
                        // Rebuilds the little-endian 16-bit voice sample from its two bytes. Past
                        // the end of the voice only noise remains.
                        sample += (short) ((voice[lead + 1] << 8) | (voice[lead] & 0xff));
                    }
                    // Clamps to the 16-bit range so loud noise plus voice cannot wrap around when
                    // stored as two bytes.
                    sample = Math.max(-32768, Math.min(32767, sample));
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                try {
                    // Sleeps size / 32 ms, so a 3200-byte read takes 100 ms. Data therefore
                    // arrives at 32000 bytes, or 16000 samples, a second.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    static byte[] voice(String name) throws Exception {
        // With no basedir property, File treats the null parent as absent and the path is relative
        // to the working directory.
        return Files.readAllBytes(new File(System.getProperty("basedir"), "src/test/resources/voice/" + name + ".raw").toPath());
    }

    /** Taps a recording button of list, runs v until it finishes and hands its result to list. */
    static v record(list screen, int button, String voice, int background) throws Exception {
        // The source is set before the tap, so the recording reads this voice from its first byte.
        microphone(voice(voice), background);
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        ActivityController<v> controller = Robolectric.buildActivity(v.class, request.intent).setup();
        v recorder = controller.get();
        long deadline = System.currentTimeMillis() + 60000;
        // Sleeping lets the recording thread run in real time, and idleFor advances the main
        // looper by 100 ms each pass so its posted work runs. 60 seconds of wall time is the
        // limit.
        while (!recorder.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(30);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(recorder.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(screen).receiveResult(request.intent, shadowOf(recorder).getResultCode(),
                shadowOf(recorder).getResultIntent());
        return recorder;
    }

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void voiceSearchSelectsTheSpokenPhraseAndPlaysIt() throws Exception {
        list screen = Host.openList(R.id.btn7);
        Host.installLanguages(screen, "persian", "American");
        // Background 30 keeps the lead almost silent, so the voice is the only loud part of the
        // stream.
        v recorder = record(screen, R.id.search_out, "persian_3", 30);
        assertEquals(3, shadowOf(recorder).getResultIntent().getIntExtra("id_result", 0));
        assertEquals("Nice to meet you.", ((android.widget.TextView) screen.findViewById(R.id.selection)).getText().toString());
        assertArrayEquals(Host.mp3("American", 3), Files.readAllBytes(new File(screen.sd_path + "play.mp3").toPath()));
    }

    @Test
    public void searchModeTwoFindsAPhraseSpokenInTheOutputLanguage() throws Exception {
        list screen = Host.openList(R.id.btn7);
        Host.installLanguages(screen, "persian", "American");
        screen.findViewById(R.id.srch_voc).performClick();
        // Two taps on srch_voc. In the mode this leaves, an American phrase must be found and its
        // persian audio played, with play_after_find 2 in the result.
        screen.findViewById(R.id.srch_voc).performClick();
        v recorder = record(screen, R.id.search_out, "American_2", 30);
        assertEquals(2, shadowOf(recorder).getResultIntent().getIntExtra("play_after_find", 0));
        assertEquals("How are you?", ((android.widget.TextView) screen.findViewById(R.id.selection)).getText().toString());
        assertArrayEquals(Host.mp3("persian", 2), Files.readAllBytes(new File(screen.sd_path + "play.mp3").toPath()));
    }

    static int score(list screen, String voice) throws Exception {
        v recorder = record(screen, R.id.tamrin_voc, voice, 30);
        assertEquals(220, shadowOf(recorder).getResultCode());
        // -1 comes back when the result carries no result_sehat.
        return shadowOf(recorder).getResultIntent().getIntExtra("result_sehat", -1);
    }

    @Test
    public void pronunciationOfTheSelectedPhraseScoresHighAndAnotherLow() throws Exception {
        list screen = Host.openList(R.id.btn7);
        Host.installLanguages(screen, "persian", "American");
        // Both recordings go through the same list state and must score far apart: American_3
        // below 30, American_2 above 50.
        assertTrue(score(screen, "American_3") < 30);
        assertTrue(score(screen, "American_2") > 50);
        // Five seconds of looper time let delayed work run before the score view is expected to be
        // visible.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.score).getVisibility());
        screen.findViewById(R.id.score).performClick();
        assertTrue(screen.mp.isPlaying());
        assertEquals(DataSource.toDataSource(screen.sd_path + "user.wav"), shadowOf(screen.mp).getDataSource());
    }

    @Test
    public void aLoudBackgroundCancelsTheRecording() throws Exception {
        list screen = Host.openList(R.id.btn7);
        Host.installLanguages(screen, "persian", "American");
        // With noise up to ±32000 even before the voice starts, the recording must be cancelled
        // and the silence warning shown as a toast.
        v recorder = record(screen, R.id.search_out, "persian_2", 32000);
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertEquals("لطفا قبل از قرائت سکوت را رعایت فرمایید", ShadowToast.getTextOfLatestToast());

        // rec_mod 1 with an sd_path folder that does not exist must also end with RESULT_CANCELED.
        Intent noFolder = new Intent().putExtra("rec_mod", 1).putExtra("sd_path", screen.sd_path + "missing/");
        ActivityController<v> controller = Robolectric.buildActivity(v.class, noFolder).setup();
        assertTrue(Host.idleUntil(controller.get()::isFinishing));
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        controller.pause().stop().destroy();
    }

    @Test
    public void theMatcherWarpsTheTestVoiceAndStartsEachCallAfresh() throws Exception {
        String dir = System.getProperty("basedir") + "/src/test/resources/voice/";
        MFCC_DTW ds = new MFCC_DTW();
        ds.do_mfcc_dtw(dir + "American_2.raw", 1);
        ds.do_mfcc_dtw(dir + "American_3.raw", 3);
        assertTrue(ds.es_vtl != 1);

        ds.div_num_frm = 2;
        ds.do_mfcc_dtw(dir + "American_2.raw", 1);
        ds.do_mfcc_dtw(dir + "American_2.raw", 1);
        // Two identical calls after setting div_num_frm to 2 must still leave MAXWINDOWSIZE at
        // 1024.
        assertEquals(1024, ds.MAXWINDOWSIZE);

        byte[] peakAtTheEnd = new byte[200];
        peakAtTheEnd[190] = 100;
        byte[] shorter = new byte[100];
        Arrays.fill(shorter, (byte) 50);
        // No assertion: dtw_fast_ahang must finish without an exception on the same object, first
        // for a 200-byte input whose single peak sits ten bytes before the end, then for a flat
        // 100-byte one.
        for (byte[] amplitudes : new byte[][] {peakAtTheEnd, shorter}) {
            ds.RefPat_ahang = ds.TestPat_ahang = amplitudes;
            ds.RefSize_ahang = ds.TestSize_ahang = amplitudes.length;
            ds.dtw_fast_ahang();
        }
    }

    @Test
    public void saveautoCutsTheSilenceAtBothEndsAndCountsTenMillisecondFrames() throws Exception {
        java.nio.ByteBuffer rec = java.nio.ByteBuffer.allocate(32000 * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        Random random = new Random(2);
        // 32000 samples, two seconds at 16000 a second: noise of ±30 throughout, plus a sine of
        // amplitude 8000 on samples 8000 to 15999, half a second.
        for (int i = 0; i < 32000; i++) {
            boolean tone = i >= 8000 && i < 16000;
            rec.putShort((short) (random.nextInt(61) - 30 + (tone ? 8000 * Math.sin(i / 5.0) : 0)));
        }
        Files.write(new File("tmp.rec").toPath(), rec.array());
        new MFCC_DTW().save_for_play("tmp.rec", "user.wav", 0);
        assertEquals("50", new v().saveauto("user.wav", "noise.wav", "fw.rec"));
        // 50 frames of 320 bytes, each 160 samples or 10 ms, cover the 500 ms tone, plus 44 bytes
        // at the start.
        assertEquals(44 + 50 * 320, new File("fw.rec").length());
        // noise.wav must be exactly two bytes shorter than user.wav.
        assertEquals(new File("user.wav").length() - 46 + 44, new File("noise.wav").length());
    }
}
