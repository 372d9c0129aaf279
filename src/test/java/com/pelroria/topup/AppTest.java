/*
 * Base of the end-to-end tests: before each test it stores a fresh user name, starts MainActivity
 * through Robolectric and waits for the backend's config with games; afterwards it tears the
 * activity down. Helpers drive the dialogs on the main looper, idling it after each click or
 * selection so that posted work has run. Network calls finish on background threads, so waitFor
 * polls a condition while idling. find and backend talk to the backend's REST API directly to
 * check or change what it holds.
 */
package com.pelroria.topup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import com.parse.ParseConfig;
import com.pelroria.topup.ui.MainActivity;
import com.pelroria.topup.utils.preferences.PreferenceStorage;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as a user does, against the backend that server/start.sh started: a signed-in user
 * of its own, the launcher activity, its buttons, the dialogs' views. Reads the backend with the
 * master key from server/config.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * nanoTime makes each test's logins unique, so find returns only objects this test saved on a
     * backend the tests share.
     */
    final String userName = "user" + System.nanoTime();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startApp() {
        // commit writes synchronously, so the name is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(PreferenceStorage.KEY_USER_NAME, userName).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // setup runs onCreate, which starts the config fetch; without this wait a button tap could
        // open a dialog with no games.
        waitFor(() -> ParseConfig.getCurrentConfig().getJSONArray("games") != null);
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    /** Taps a launcher button and returns the dialog it opened. */
    DialogFragment open(int button, String tag) {
        // show commits a fragment transaction on the main looper, so the idle is needed before the
        // tag lookup can find the dialog.
        activity.findViewById(button).performClick();
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each round idles the main looper, then sleeps 20 ms, so background saves and fetches can
     * finish and post their results.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // Fails the test once the 20,000 ms deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Idles after selecting so that work the selection posts has run before the next step.
     */
    static void select(DialogFragment dialog, int spinner, int position) {
        ((Spinner) dialog.getDialog().findViewById(spinner)).setSelection(position);
        idle();
    }

    static EditText input(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    static void type(DialogFragment dialog, int id, String text) {
        input(dialog, id).setText(text);
    }

    static void click(DialogFragment dialog, int button) {
        dialog.getDialog().findViewById(button).performClick();
        idle();
    }

    /**
     * Null when no alert has been shown in this test; a ProgressDialog is an AlertDialog, so it
     * can be the latest one too.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Presses OK on the confirmation and waits for the dialog that shows the outcome. */
    static AlertDialog confirm() {
        AlertDialog confirmation = latestDialog();
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog shown while saving is also an AlertDialog, so both it and the
        // confirmation are skipped until the outcome dialog appears.
        waitFor(() -> latestDialog() != confirmation && !(latestDialog() instanceof ProgressDialog));
        return latestDialog();
    }

    /** The objects of a class on the backend whose field has this value. */
    static JSONArray find(String className, String field, String value) throws Exception {
        // The where parameter is the URL-encoded JSON object {field: value}, an equality match.
        String where = URLEncoder.encode(new JSONObject().put(field, value).toString(), "UTF-8");
        return new JSONObject(backend("GET", "/classes/" + className + "?where=" + where, null)).getJSONArray("results");
    }

    static String backend(String method, String path, String body) throws Exception {
        // The backend's settings are read on each call, from a path relative to the working
        // directory.
        JSONObject server = new JSONObject(new String(Files.readAllBytes(Paths.get("server/config.json")), StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getString("serverURL") + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", server.getString("appId"));
        // The master key lets the tests read any object and change schemas regardless of class
        // permissions.
        connection.setRequestProperty("X-Parse-Master-Key", server.getString("masterKey"));
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // An error status makes getInputStream throw, which fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
