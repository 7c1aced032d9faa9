/*
 * Static helpers shared by the screen tests. backend() starts an HTTP server on a free port and
 * sets RetroServer's base URL. register, signIn and ask call the API synchronously, so backend()
 * must run first. The remaining helpers open activities, click views, read RecyclerView rows,
 * press dialog buttons and answer an image pick. open, click and positive all end in settle(), so
 * a test sees the screen only after every call it started has finished and its callback has run on
 * the main looper.
 */
package com.ralvolio.app.qingwen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.model.ResponseModel;
import com.ralvolio.app.qingwen.util.SessionManager;

import backend.BackendStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The tests' one helper: a fresh backend stand-in per test, sessions, screens and pictures. */
class TestSupport {
    /**
     * This field is static so the next call to backend() can stop the server that the previous
     * test left running.
     */
    static BackendStub stub;

    static BackendStub backend() throws IOException {
        if (stub != null) {
            stub.server.stop(0);
        }
        // Port 0 lets the system choose a free port, and port() reads back the one that was bound.
        stub = new BackendStub(0);
        RetroServer.base_url = "http://localhost:" + stub.port() + "/";
        return stub;
    }

    /** From now on the backend answers every call with HTTP 500 and no body. */
    static void serverError() {
        // Replacing the root context takes over every path, including the picture paths. It lasts
        // only for the current test, because backend() builds a new server.
        stub.server.removeContext("/");
        stub.server.createContext("/", exchange -> {
            // A length of -1 sends the 500 with no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
    }

    /** Registers a user through the API and returns its id_user. */
    static String register(String username, String password) throws IOException {
        // The fixed profile fields fill everything the backend requires. The full name becomes
        // "Nama " + username, which the tests compare against.
        RetroServer.getRequestService().register("Nama " + username, "1-2-2000", "Bandung", "Karyawan", "Malaysia",
                "Menikah", "fb", "ig", "web", username + "@mail.id", username, password).execute();
        // The id is read from a login because the register reply carries no user data.
        ResponseModel login = RetroServer.getRequestService().login(username, password).execute().body();
        return login.getData_user().get(0).getId_user();
    }

    /** Registers a user and stores its session, as Login does. */
    static String signIn(String username) throws IOException {
        String id = register(username, "rahasia");
        // Only the session is written. No login screen is run.
        new SessionManager(RuntimeEnvironment.getApplication()).storeLogin(id, "Nama " + username);
        return id;
    }

    static String ask(String id_user, String pertanyaan) throws IOException {
        // This returns the response code ("1" on success), not the id of the new question.
        return RetroServer.getRequestService().addQuestionData(id_user, pertanyaan, "null").execute().body().getKode();
    }

    /** Runs the main looper until no call is in flight and no callback waits. */
    static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // This runs at most 1000 rounds with a 5 ms sleep between them, so it waits about five
        // seconds plus run time before failing.
        for (int i = 0; i < 1000; i++) {
            looper.idle();
            // Both conditions must hold in the same round. A callback run by idle() can start
            // another call, and a call that ends after idle() returns can post a new callback.
            if (RetroServer.client.dispatcher().runningCallsCount() == 0 && looper.isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("calls still running");
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume, and any calls started then
        // are settled before the activity is returned.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    static void click(View view) {
        view.performClick();
        settle();
    }

    static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.recyclerTemp);
    }

    static View row(Activity screen, int position, int id) {
        RecyclerView list = list(screen);
        // Without a measure and layout pass, the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null. The tall bounds let many rows be laid
        // out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        // If the position is not bound, this throws a NullPointerException rather than returning
        // null.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static String text(Activity screen, int position, int id) {
        return ((TextView) row(screen, position, id)).getText().toString();
    }

    static Intent next(Activity activity) {
        // Robolectric removes the intent as it returns it, so a second call gives the next started
        // activity, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Presses the positive button of the dialog shown last. */
    static void positive() {
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the screen's picker with a file of the given size. */
    static void pick(Activity activity, int size) throws IOException {
        // The file holds size zero bytes, so its length can be chosen to fall on either side of an
        // upload limit.
        File file = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // The path is static because Robolectric creates the provider instance itself.
        Picker.path = file.getAbsolutePath();
        Robolectric.setupContentProvider(Picker.class, "picker");
        // This takes the pick request that the activity started. If no request was started, the
        // next line throws.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The activity receives RESULT_OK with a content URI, the same way a gallery app would
        // answer.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/1")));
    }

    public static class Picker extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The path fills the first requested column, whatever it is named. addRow throws
            // unless the caller asks for exactly one column.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports itself as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
