/*
 * Base class for the Robolectric tests. Before each test it starts a RechargeServer on a free
 * loopback port, seeded from the seed file, and writes that server's URLs into the
 * mwrecharge.baseUrl and mwrecharge.offersUrl system properties. After each test it stops the
 * server, so no test sees another's changes. The helpers open activities, type, click, and wait
 * for the toasts and dialogs that follow the app's HTTP calls. Those answers reach the UI through
 * the main looper, so every wait goes through waitFor, which runs that looper in a loop.
 */
package com.quadario.mwrecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RechargeServer;

/** Starts the stand-in server on a free loopback port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {

    protected RechargeServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the seed path is resolved against the working
        // directory.
        server = new RechargeServer(0, Paths.get("stubs/stubserver/seed.txt"));
        String root = "http://127.0.0.1:" + server.port();
        // Set anew for each test, since the port changes with each server.
        System.setProperty("mwrecharge.baseUrl", root + "/android_api/");
        System.setProperty("mwrecharge.offersUrl", root + "/api");
    }

    @After
    public void stopServer() {
        // stop(0) closes at once, without waiting for exchanges in progress.
        server.stop();
    }

    /** Points the app at a loopback port that takes requests and never answers them. */
    protected static ServerSocket silentServer() throws IOException {
        // The socket is bound but never accepted from, so connections wait in its backlog of 50
        // and no answer comes. Only the API URL is moved, and the caller must close the socket.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("mwrecharge.baseUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/android_api/");
        return silent;
    }

    /** Runs the main looper until done holds, as the app's HTTP answers arrive on it. */
    public static void waitFor(BooleanSupplier done) {
        // Gives the app 20 seconds in all before the test fails.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Runs every task queued on the main looper, including callbacks posted when an HTTP
            // answer arrives.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background threads make progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores the signed-in user as MainActivity does. */
    protected static void signIn(String username, String password, String usertype) {
        // commit writes synchronously, so the values are in place before the next activity reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putString("username", username).putString("password", password)
                .putString("usertype", usertype).commit();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        // setup drives the activity through create, start and resume, and so through any request
        // made there.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action and returns the message of the dialog it brings up, once it is there. */
    protected static String dialogOf(Runnable action) {
        // The dialog already showing is remembered so that it can't satisfy the wait. A
        // ProgressDialog, which is an AlertDialog, and any dialog without a message are skipped as
        // well.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != before && d != null && !(d instanceof ProgressDialog) && shadowOf(d).getMessage() != null;
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Answers yes to the latest dialog and returns the message of the dialog that follows. */
    protected static String confirm() {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        return dialogOf(() -> confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    /** Runs the action and returns the text of the toast it brings up, once it is there. */
    protected static String toastOf(Runnable action) {
        // Counting toasts, rather than reading the latest one, keeps a toast shown earlier from
        // ending the wait.
        int before = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }
}
