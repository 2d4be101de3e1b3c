/*
 * Runs the app's network paths against servers started inside the test JVM: HttpServers on port 80
 * serving Host.LANGUAGE_FILES, and the XMPP ChatServer on port 5222. A test that starts one keeps
 * it in http or chat. stopServers then stops whichever is non-null after every test, failed ones
 * included, so no server outlives its test. Results that arrive on background threads are awaited
 * with Host.idleUntil, and its boolean is asserted where a timeout has to fail the test.
 */
package com.dorridex.way.LanguageWay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import standin.ChatServer;
import standin.HttpServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    HttpServers http;
    ChatServer chat;

    @After
    public void stopServers() throws Exception {
        if (http != null) {
            http.stop();
        }
        if (chat != null) {
            chat.stop();
        }
    }

    @Test
    public void freshInstallShowsRegistrationThatTheServerRefusesAndCancelCloses() throws Exception {
        http = new HttpServers(80, Host.LANGUAGE_FILES);
        Host.device(false);
        LanguageWay main = Robolectric.buildActivity(LanguageWay.class).setup().get();
        Dialog registration = ShadowDialog.getLatestDialog();
        assertTrue(registration.isShowing());
        ((EditText) registration.findViewById(R.id.txtPhoneNumber)).setText("09120000000");
        ((EditText) registration.findViewById(R.id.txtSerialNumber)).setText("1234567890123");
        registration.findViewById(R.id.btnSubmit).performClick();
        // Asserting the wait makes a missing toast fail here rather than as a null in the text
        // comparison.
        assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("سریال وارد شده معتبر نیست", ShadowToast.getTextOfLatestToast());
        // The false default means an absent "registered" key also passes; only a stored true
        // fails.
        assertFalse(main.getSharedPreferences("twr", 0).getBoolean("registered", false));

        registration.cancel();
        Host.idleUntil(main::isFinishing);
        assertTrue(main.isFinishing());
    }

    /**
     * Returns true only when every suffix in Host.LANGUAGE_FILE_SUFFIXES names a file under
     * screen.sd_path whose bytes equal the copy in Host.LANGUAGE_FILES. A missing, partly written
     * or different file gives false.
     */
    static boolean installed(list screen, String language) throws Exception {
        for (String suffix : Host.LANGUAGE_FILE_SUFFIXES) {
            File file = new File(screen.sd_path + language + suffix);
            if (!file.exists() || !Arrays.equals(Files.readAllBytes(file.toPath()),
                    Files.readAllBytes(new File(Host.LANGUAGE_FILES, language + suffix).toPath()))) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void missingLanguageFilesAreDownloadedOnYesOnly() throws Exception {
        http = new HttpServers(80, Host.LANGUAGE_FILES);
        list screen = Host.openList(R.id.btn7);
        shadowOf(screen.getListView()).performItemClick(0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(new File(screen.sd_path + "American.FWM").exists());

        shadowOf(screen.getListView()).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // Both conditions must hold in the same poll: every American file matches and url_download
        // is empty. An exception while a file is still being written counts as not yet done.
        assertTrue(Host.idleUntil(() -> {
            try {
                return installed(screen, "American") && screen.url_download.isEmpty();
            } catch (Exception e) {
                return false;
            }
        }));

        // From here the server's downloads folder is an empty temporary directory. The next
        // confirmed download must then fail with "Connection problem" and leave no persian.FWM.
        http.downloads = Files.createTempDirectory("empty").toFile();
        screen.findViewById(R.id.selection).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Connection problem", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(screen.sd_path + "persian.FWM").exists());

        // a server that answers nothing leaves the screen free until the connection ends
        int toasts = ShadowToast.shownToastCount();
        // Port 0 asks the system for any free port, and site_path is pointed at it before the
        // download is confirmed. The socket never accepts, so no reply comes while it is open.
        try (ServerSocket silent = new ServerSocket(0)) {
            screen.site_path = "http://localhost:" + silent.getLocalPort() + "/";
            screen.findViewById(R.id.selection).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            long asked = System.currentTimeMillis();
            Host.idle();
            // Measured in wall-clock time: Host.idle must return within five seconds while the
            // request is still unanswered.
            assertTrue(System.currentTimeMillis() - asked < 5000);
        }
        // Counting toasts is needed because the latest text is already "Connection problem" from
        // the empty-folder step. The new toast appears only after closing the socket ends the hung
        // connection.
        assertTrue(Host.idleUntil(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals("Connection problem", ShadowToast.getTextOfLatestToast());
    }

    /** Starts IMService as LanguageWay.show_score does, and start_day as the service does. */
    static ActivityController<start_day> startActivation() throws Exception {
        LanguageWay main = Robolectric.buildActivity(LanguageWay.class).setup().get();
        // show_score must start IMService, but Robolectric only records the intent, so the helper
        // builds the service from it.
        main.show_score();
        Intent[] started = new Intent[1];
        assertTrue(Host.idleUntil(() -> (started[0] = shadowOf(Host.context()).getNextStartedService()) != null));
        ServiceController<IMService> controller = Robolectric.buildService(IMService.class, started[0]).create();
        // Registering this instance's binder makes later bindService calls for IMService connect
        // to it.
        shadowOf(Host.context()).setComponentNameAndServiceForBindService(
                new ComponentName(Host.context(), IMService.class), controller.get().onBind(started[0]));
        // startCommand runs onStartCommand with flags 0 and start id 1. The service is then
        // expected to open start_day carrying the s_Nickname extra.
        controller.startCommand(0, 1);
        Intent[] opened = new Intent[1];
        assertTrue(Host.idleUntil(() -> (opened[0] = shadowOf(Host.context()).getNextStartedActivity()) != null));
        assertEquals(start_day.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("s_Nickname", opened[0].getStringExtra("s_Nickname"));
        return Robolectric.buildActivity(start_day.class, opened[0]).setup();
    }

    @Test
    public void activationRegistersTheAccountAndTheLicenceServerRefusesTheSerial() throws Exception {
        chat = new ChatServer(5222);
        Host.device(true);
        ActivityController<start_day> screen = startActivation();
        // ChatServer keys accounts by lower-case user name, so this lookup holds whatever case
        // activation sent the name in.
        assertTrue(chat.accounts.containsKey("account_placeholder"));
        // ProgressDialog is itself an AlertDialog, so the wait goes on until the latest alert is
        // something else, whose title is compared next.
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        assertEquals("\u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u0634\u0645\u0627\u0631\u0647 \u0633\u0631\u06cc\u0627\u0644 \u0634\u0645\u0627 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(Host.context().getSharedPreferences("twr", 0).contains("rqp"));
        screen.pause().stop().destroy();
        // Destroying start_day must unbind the connection it bound, which is the activity object
        // itself.
        assertTrue(shadowOf(Host.context()).getUnboundServiceConnections().contains(screen.get()));
    }

    @Test
    public void activationWithoutAServerSaysSo() throws Exception {
        // No ChatServer is started here, so nothing listens on port 5222 and activation has to
        // report the failed connection.
        Host.device(true);
        startActivation();
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Can Not Connect To Internet", ShadowToast.getTextOfLatestToast());
        Robolectric.buildService(IMService.class).create().destroy();
    }

    /**
     * Each call builds a separate IMService and unwraps its IIMService from the IMServiceBinder,
     * which is how the chat test gets two clients.
     */
    static IIMService service() {
        Intent intent = new Intent(Host.context(), IMService.class);
        IMService service = Robolectric.buildService(IMService.class, intent).create().get();
        return ((IMServiceBinder) service.onBind(intent)).getService();
    }

    @Test
    public void chatServiceSendsMessagesAndKeepsTheRoster() throws Exception {
        chat = new ChatServer(5222);
        IIMService alice = service();
        IIMService bob = service();
        alice.connect();
        // On the server, a second registration of a name already in accounts is answered with a
        // 409 conflict. The test expects checkAndRegister to report true and then false.
        assertTrue(alice.checkAndRegister(new HashMap<String, String>()));
        assertFalse(alice.checkAndRegister(new HashMap<String, String>()));
        // ChatServer lower-cases user names, so this upper-case name logs into the lower-case
        // account, and its messages come from account_placeholder@.
        alice.login("ACCOUNT_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
        bob.connect();
        HashMap<String, String> account = new HashMap<String, String>();
        account.put("username", "bob");
        account.put("password", "secret");
        bob.register(account, new HashMap<String, String>());
        assertTrue(Host.idleUntil(() -> chat.accounts.containsKey("bob")));
        bob.login("bob", "secret");

        // The collector exists before anything is sent, so it cannot miss the message.
        // nextResult(5000) waits at most five seconds and returns null on timeout.
        PacketCollector inbox = bob.getConnection().createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        alice.send("hello", "bob@" + ChatServer.DOMAIN);
        Message got = (Message) inbox.nextResult(5000);
        assertEquals("hello", got.getBody());
        assertTrue(got.getFrom().startsWith("account_placeholder@"));
        Chat conversation = alice.createNewChat("bob@" + ChatServer.DOMAIN);
        alice.send(conversation, "again");
        assertEquals("again", ((Message) inbox.nextResult(5000)).getBody());

        assertTrue(alice.addFriend("bob", null));
        // The roster change reaches alice through ChatServer's roster push, so both the add and
        // the remove are awaited rather than checked at once.
        assertTrue(Host.idleUntil(() -> alice.getRoster().getEntry("bob@" + ChatServer.DOMAIN) != null));
        assertTrue(alice.removeFriend("bob@" + ChatServer.DOMAIN));
        assertTrue(Host.idleUntil(() -> alice.getRoster().getEntry("bob@" + ChatServer.DOMAIN) == null));

        alice.setstartrecive();
        alice.query(QueryTypes.GET_SCORE, new HashMap<String, String>());
        assertTrue(Host.idleUntil(alice::recivefinish));
        assertEquals(-1, alice.getcountrecord());
        alice.disconnect();
        assertFalse(alice.getConnection().isConnected());
    }
}
