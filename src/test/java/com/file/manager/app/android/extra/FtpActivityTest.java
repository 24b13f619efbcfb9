/*
 * Runs the FTP screen against a real FTP server on a local socket. Helpers fake a wifi or mobile
 * network with a loopback address and store the FTP port in default preferences. runStartedService
 * takes the ConnectionsService start that the screen caused, through its receiver, and drives it
 * with a ServiceController. The main test logs in over plain sockets, lists the storage root
 * through an EPSV data connection, then stops the server and checks the port is closed and the
 * screen reset. Two failure tests cover starting without wifi and starting on a port already
 * taken. The service field is kept so tearDown can destroy a server still running.
 */
package com.file.manager.app.android.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.file.manager.app.android.R;
import com.file.manager.app.android.misc.ConnectionUtils;
import com.file.manager.app.android.service.ConnectionsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * J17: the FTP screen starts the real server through ConnectionsReceiver and ConnectionsService.
 * Services are driven as the system would: the started intent is taken from the shadow
 * application and run through a ServiceController.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpActivityTest {
    /**
     * Application, screen and service are set per test; service stays null if no start ran.
     */
    private Application app;
    private FtpActivity activity;
    private ServiceController<ConnectionsService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Destroys only a server still running, so a test that stopped it or failed to start it is
        // not torn down twice.
        if (service != null && ConnectionsService.isRunning()) {
            service.destroy();
        }
    }

    private void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is wifi or mobile as asked, while the wifi info always carries the
        // loopback address, so the shown address points at this machine.
        int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private void setPort(int port) {
        // commit writes the port at once, before the screen or service reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(ConnectionUtils.PREF_FTP_PORT, port).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling lets the broadcasts and screen updates queued by the click run before anything is
     * checked.
     */
    private void pressStartStop() {
        activity.findViewById(R.id.startStopButton).performClick();
        idle();
    }

    /** Runs the ConnectionsService start the receiver asked for, or returns false if none. */
    private boolean runStartedService() {
        Intent started;
        // Drains the started-service queue, skipping other services; a fresh controller is built
        // with the found intent and runs create then onStartCommand.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (ConnectionsService.class.getName().equals(started.getComponent().getClassName())) {
                service = Robolectric.buildService(ConnectionsService.class, started).create()
                        .startCommand(0, 1);
                idle();
                return true;
            }
        }
        return false;
    }

    private String addressText() {
        return ((TextView) activity.findViewById(R.id.ftpAddressText)).getText().toString();
    }

    private String buttonText() {
        return ((TextView) activity.findViewById(R.id.startStopButton)).getText().toString();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads one reply; for example "150-a", "more", "150 b" returns "150 b". It returns null if
     * the stream ends first.
     */
    private static String reply(BufferedReader in) throws IOException {
        String line = in.readLine();
        // Multi-line replies end with "NNN " after "NNN-" lines.
        while (line != null && line.length() > 3 && line.charAt(3) == '-') {
            String code = line.substring(0, 3);
            do {
                line = in.readLine();
            } while (line != null && !line.startsWith(code + " "));
        }
        return line;
    }

    /**
     * FTP commands end with CRLF; flushing sends the command before the reply is awaited.
     */
    private static String command(Writer out, BufferedReader in, String cmd) throws IOException {
        out.write(cmd + "\r\n");
        out.flush();
        return reply(in);
    }

    @Test
    public void startOnWifiServesStorageOverFtpAndStopCloses() throws Exception {
        setWifi(true);
        int port;
        // Port 0 lets the system pick a free port; the probe socket is closed at once so the
        // server can bind it.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        setPort(port);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // The file at the storage root is what the NLST listing below must contain.
        new File(root, "hello-ftp.txt").createNewFile();
        activity = Robolectric.buildActivity(FtpActivity.class).setup().get();

        pressStartStop();
        assertTrue(runStartedService());

        assertTrue(ConnectionsService.isRunning());
        assertEquals(app.getString(R.string.stop_ftp), buttonText());
        Matcher address = Pattern.compile("ftp://(.+):(\\d+)").matcher(addressText());
        assertTrue(addressText(), address.matches());
        assertEquals(port, Integer.parseInt(address.group(2)));
        // A notification with this id must be posted while the server runs and gone after it
        // stops.
        assertNotNull(shadowOf(notifications()).getNotification(916));

        InetAddress host = InetAddress.getByName(address.group(1));
        try (Socket control = new Socket(host, port)) {
            control.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
            Writer out = new OutputStreamWriter(control.getOutputStream(), "UTF-8");
            assertTrue(reply(in).startsWith("220"));
            // Anonymous login: 331 asks for a password, 230 confirms the login.
            assertTrue(command(out, in, "USER anonymous").startsWith("331"));
            assertTrue(command(out, in, "PASS test@example.com").startsWith("230"));
            String epsv = command(out, in, "EPSV");
            // EPSV replies with the data port between "(|||" and "|)"; the group captures it.
            Matcher m = Pattern.compile("\\(\\|\\|\\|(\\d+)\\|\\)").matcher(epsv);
            assertTrue(epsv, m.find());
            // The data connection is opened before NLST is sent, and the listing arrives on it.
            try (Socket data = new Socket(host, Integer.parseInt(m.group(1)))) {
                data.setSoTimeout(10000);
                assertTrue(command(out, in, "NLST").startsWith("150"));
                BufferedReader listing = new BufferedReader(new InputStreamReader(data.getInputStream(), "UTF-8"));
                boolean found = false;
                // Reads names until the server closes the data connection.
                for (String name; (name = listing.readLine()) != null; ) {
                    found |= name.equals("hello-ftp.txt");
                }
                assertTrue(found);
            }
            // After the data connection ends, the control channel sends the final 226 reply.
            assertTrue(reply(in).startsWith("226"));
        }

        pressStartStop();
        // The click only records a stop request, so the test destroys the service itself to close
        // the server.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ConnectionsService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        idle();

        assertFalse(ConnectionsService.isRunning());
        // Connecting to the port must now be refused; any accepted connection fails the test.
        try (Socket s = new Socket(host, port)) {
            fail("port " + port + " still open");
        } catch (ConnectException expected) {
        }
        assertEquals(app.getString(R.string.start_ftp), buttonText());
        assertNull(shadowOf(notifications()).getNotification(916));
    }

    @Test
    public void startWithoutWifiShowsNoWifiAndStartsNothing() {
        // A mobile network, so the screen must refuse to start.
        setWifi(false);
        activity = Robolectric.buildActivity(FtpActivity.class).setup().get();

        pressStartStop();

        assertEquals(app.getString(R.string.ftp_no_wifi), addressText());
        assertFalse(runStartedService());
        // The receiver's start action must never have been broadcast.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("com.file.manager.app.android.action.START_FTPSERVER".equals(sent.getAction()));
        }
    }

    @Test
    public void portInUseFailsToStartAndShowsError() throws Exception {
        setWifi(true);
        // The test holds the port for the whole check, so the server cannot bind it.
        try (ServerSocket taken = new ServerSocket(0)) {
            setPort(taken.getLocalPort());
            activity = Robolectric.buildActivity(FtpActivity.class).setup().get();

            pressStartStop();
            assertTrue(runStartedService());

            // The service ran but did not stay up, and it broadcast its failed-to-start action.
            assertFalse(ConnectionsService.isRunning());
            boolean failed = false;
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                failed |= ConnectionsService.ACTION_FTPSERVER_FAILEDTOSTART.equals(sent.getAction());
            }
            assertTrue(failed);
            // The screen shows the error text and offers start again.
            assertEquals("Oops! Something went wrong", addressText());
            assertEquals(app.getString(R.string.start_ftp), buttonText());
        }
    }
}
