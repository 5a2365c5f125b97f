package com.daltabex.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.daltabex.application.daltabex.LoginActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.stub.Store;
import com.daltabex.stub.StubServer;
import com.google.firebase.firestore.FirebaseFirestore;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Base of the tests: a stub server on this machine for each test, the app pointed at it, and a
 * wait that lets its replies reach the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests running side by side do not collide.
        server = StubServer.start(0);
        // Set before any activity is built, so the app's requests in this test go to this server.
        System.setProperty("daltabex.baseUrl", server.baseUrl());
        // Shuts the default Firestore instance down before any screen starts, so it does no
        // background work during the test.
        FirebaseFirestore.getInstance().terminate();
        // No Facebook servers here: the SDK's background calls to them (settings, gatekeepers) are dropped.
        com.facebook.FacebookSdk.setExecutor(task -> { });
    }

    /** An account made on the server's side, with the given credit. */
    protected Store.User account(String name, double credit) {
        Store.User user = server.store.newUser(name);
        // logIn types this password. ForgotPasswordTest and RecoverTest compare against it.
        user.password = "secret1";
        user.email = name + "@example.com";
        user.credit = credit;
        return user;
    }

    /**
     * Logs in as a user would: Splash's log-in button, then LoginActivity with the account's name
     * and password; returns the home that opens.
     */
    protected NewMainActivity logIn(Store.User user) {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        click(splash, R.id.girisyap);
        LoginActivity login = start(LoginActivity.class, awaitStarted(splash));
        ((EditText) login.findViewById(R.id.etLoginUsername)).setText(user.username);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(user.password);
        click(login, R.id.btnLogin);
        NewMainActivity home = start(NewMainActivity.class, awaitStarted(login));
        // The home reads the credit again from the server; the next screens show the one it stores.
        await(() -> new com.daltabex.application.util.Prefs(home).getCredit().equals(amount(user.credit)));
        return home;
    }

    /**
     * The number as org.json writes it, e.g. 7.0 gives "7" and 2.5 gives "2.5".
     */
    private static String amount(double credit) {
        try {
            return org.json.JSONObject.numberToString(credit);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates the activity an intent names, as the system would on startActivity. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // buildActivity would start the given class whatever the intent names, so a wrong target
        // is caught here.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs what onCreate and onResume posted before the test reads the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Clicks a view of the activity and returns the activity that the click starts. */
    protected static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from, id);
        return start(type, awaitStarted(from));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idles the main looper until the condition holds, for at most ten seconds; its clock moves on
     * with each wait, so delayed posts (Handler.postDelayed) run too.
     */
    protected static void await(BooleanSupplier condition) {
        // A wall-clock deadline. The looper's own clock moves separately, 20 ms per loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after the condition, so a condition that already holds passes even past
            // the deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A real pause, so the stub server's threads have time to answer and post their
                // replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The array keeps the one the
        // condition saw, so it is not lost.
        await(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits until no dialog is left on screen. */
    protected static void awaitNoDialog() {
        // Dismissed dialogs stay in the shown list, so only ones still showing count.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    protected static Dialog awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog of the type to show (a progress dialog may show before it). */
    protected static <T extends Dialog> T awaitDialog(Class<T> type) {
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick is false when the view has no click listener, so a click that does nothing
        // fails here.
        assertTrue("no view " + id, view != null && view.performClick());
    }

    /** Waits until the latest toast shows the text. */
    protected static void awaitToast(String text) {
        await(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Answers the image chooser the activity has just opened (EasyImage stand-in) with a picture
     * picked from the gallery, and returns the picked file.
     */
    protected static java.io.File pickImage(Activity activity) throws java.io.IOException {
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(activity);
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertTrue("no chooser opened", chooser != null);
        shadow.getNextStartedActivity(); // the same chooser, out of the list awaitStarted reads
        java.io.File picture = java.io.File.createTempFile("picked", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivered to onActivityResult as if the chooser had returned this file's URI.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
        return picture;
    }

    /** What the platform's other side does: a "stub/" path with name, value pairs; its data object. */
    protected org.json.JSONObject otherSide(String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
                    .append(java.net.URLEncoder.encode(params[i + 1], java.nio.charset.StandardCharsets.UTF_8));
        }
        java.net.URL url = new java.net.URL(server.baseUrl() + path + query);
        try (java.io.InputStream in = url.openConnection().getInputStream()) {
            org.json.JSONArray answer = new org.json.JSONArray(
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            // The reply is [status, data]. Any errno but 0 fails with the status's error text.
            org.junit.Assert.assertEquals(answer.getJSONObject(0).getString("error"), 0,
                    answer.getJSONObject(0).getInt("errno"));
            return answer.getJSONObject(1);
        }
    }
}
