package com.dornevex.turase2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornevex.turase2.activity.LoginActivity;
import com.dornevex.turase2.activity.MainActivity;
import com.dornevex.turase2.data.GeekConstants;
import com.dornevex.turase2.fragment.HomeFragment;
import com.parse.ParseReset;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would start it, against the Parse Server that backend/start.sh runs on
 * this machine; the master key helpers make and read the test's own data on that server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Every user that createUser makes gets this password, and startMain logs in with it.
     */
    protected static final String PASSWORD = "secret123";
    private static final String SERVER = "http://127.0.0.1:1337/parse/";

    /** The device's media store: Android has it scan a camera's output file before the camera starts. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void installMediaStore() {
        // Registered before each test under the media store authority, so the app's calls to the
        // media store reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void resetParse() {
        // Parse is torn down only after the test's background loads end; a loading thread still
        // running would use a destroyed Parse.
        waitFor("the app's loads to end", AppTest::loaded);
        ParseReset.destroy();
    }

    /** True once no background load of the app's own runs and the main looper has handled what it posted. */
    protected static boolean loaded() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The app's loads run on anonymous Thread subclasses, whose class names start with the
            // app's package, such as one nested in HomeFragment.
            if (thread.getClass().getName().startsWith("com.dornevex.turase2.")) return false;
        }
        // Also waits for what those threads posted to the main looper.
        return shadowOf(getMainLooper()).isIdle();
    }

    /** True once the main screen shows a fragment of the given type and its load has ended. */
    protected static boolean shown(MainActivity main, Class<? extends Fragment> type) {
        return type.isInstance(current(main)) && loaded();
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The main looper is paused under Robolectric; this runs its messages and moves its
            // clock 100 ms. The sleep gives real threads time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String unique(String prefix) {
        // The prefix and the first 8 characters of a random UUID, so runs against the same server
        // don't clash.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** The launcher activity, once it shows the login form. */
    protected static LoginActivity startLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form may become visible only after the activity starts, so this waits for it.
        waitFor("login form", () -> login.findViewById(R.id.parent_login).getVisibility() == View.VISIBLE);
        return login;
    }

    /** Starts the activity that the given one started, with its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the activity started a different class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // AppCompat 23 wraps the activity's Resources in a copy that loads drawable classes with the
        // system class loader; under Robolectric that is not the sandbox's, so point it there
        Resources resources = controller.get().getResources();
        ReflectionHelpers.setField(resources, "mClassLoader", Resources.class.getClassLoader());
        ReflectionHelpers.setField(resources, "mDrawableInflater", null);
        // The resources exist only after create, so they are fixed between create and the rest of
        // the lifecycle.
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** From the app's start to MainActivity: logged in as email, or skipping when email is null. */
    protected static MainActivity startMain(String email) throws Exception {
        LoginActivity login = startLogin();
        // Logged in through the SDK rather than the form; tapping skip then opens MainActivity
        // with that user current.
        if (email != null) ParseUser.logIn(email, PASSWORD);
        login.findViewById(R.id.tv_skip).performClick();
        MainActivity main = next(login, MainActivity.class);
        // Waits for Home and its first load, so tests start from a listed screen.
        waitFor("home", () -> shown(main, HomeFragment.class));
        return main;
    }

    /** Taps a row of the navigation drawer. */
    protected static void openSection(MainActivity main, int index) {
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        shadowOf(drawer).performItemClick(index);
        // Runs the fragment change that the tap posted.
        shadowOf(getMainLooper()).idle();
    }

    /** The fragment that the main screen shows. */
    protected static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A card of a list, once the list shows it. */
    protected static View card(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        // Cards appear only after the list's load ends and the recycler lays them out.
        waitFor("card " + position, () -> recycler.getChildCount() > position);
        return recycler.getChildAt(position);
    }

    /** Installs a crop app, as another app on the device would be: the photo step needs one. */
    protected static ComponentName installCropApp(String packageName) {
        ComponentName crop = new ComponentName(packageName, packageName + ".CropActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(crop);
        // A crop intent with this action and any image type resolves to the installed activity.
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        pm.addIntentFilterForActivity(crop, filter);
        return crop;
    }

    /** Answers the activity's newest request for a result, as the other app would. */
    protected static Intent answer(Activity activity, Intent result) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Delivers RESULT_OK with the given data. The request is returned so the caller can check
        // what the app asked for.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(getMainLooper()).idle();
        return request;
    }

    /**
     * The photo step's rough paths, with two crop apps installed: a camera that returns no data
     * URI, a crop app that returns no picture, and a crop chooser cancelled after a gallery pick.
     */
    protected static void photoStepWithoutAPicture(MainActivity main, View root) {
        root.findViewById(R.id.missing_image).performClick();
        // Positive picks the camera, which answers with no intent at all.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        answer(main, null);
        // The chooser lists both crop apps; the first one is picked.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        // With no data from the camera, the crop request must point at the camera's capture file.
        assertEquals(Uri.fromFile(new File(GeekConstants.CAMERA_CAPTURE_FILE)), answer(main, new Intent()).getData());

        root.findViewById(R.id.missing_image).performClick();
        // Negative picks the gallery, which returns a media store URI.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        answer(main, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Cancelling the crop chooser must leave the picked picture in the media store.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shadowOf(main.getContentResolver()).getDeletedUris().size());
    }

    /**
     * Rotates the screen while its request runs and waits until the request's answer has hidden
     * the progress dialog; returns that dialog.
     */
    protected static Dialog rotateUntilAnswered(Activity activity) {
        Dialog progress = ShadowDialog.getLatestDialog();
        activity.recreate();
        // Waits on the dialog shown before the rotation, since the recreated activity's dialog is
        // a different object.
        waitFor("the answer", () -> !progress.isShowing());
        return progress;
    }

    /** The crop app's answer: the cropped picture inline, as "return-data" asks. */
    protected static Intent croppedPicture() {
        // A 256 x 256 bitmap in the "data" extra.
        return new Intent().putExtra("data", Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888));
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static CharSequence error(View root, int id) {
        return ((EditText) root.findViewById(id)).getError();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the newest dialog, once one with a message is showing. */
    protected static String dialogMessage() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both AppCompat and platform AlertDialogs are handled.
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(getMainLooper()).idle();
    }

    // ---- the backend, with the master key ----

    protected static JSONObject rest(String method, String path, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Master-Key", "local-master-key");
        c.setRequestProperty("Content-Type", contentType);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // Error responses are read too, so a failing request returns Parse's error JSON instead of
        // throwing.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until the stream ends.
        for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
        return new JSONObject(data.toString("UTF-8"));
    }

    protected static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        return rest(method, path, "application/json", body == null ? null : body.toString().getBytes("UTF-8"));
    }

    protected static JSONObject find(String className, JSONObject where) throws Exception {
        // where is a JSON query and must be URL-encoded in the query string.
        return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null);
    }

    /** The stored user with this email. */
    protected static JSONObject user(String email) throws Exception {
        // The first match; throws when no user has this email.
        return find("_User", new JSONObject().put("email", email)).getJSONArray("results").getJSONObject(0);
    }

    /** A user with a unique email, of the given type (0 admin, 1 moderator, 2 user). */
    protected static String createUser(int type) throws Exception {
        String email = unique("user") + "@example.com";
        // Username and email are the same, so startMain can log in with the email.
        rest("POST", "users", new JSONObject().put("username", email).put("email", email).put("password", PASSWORD)
                .put("firstname", "Ana").put("middlename", "B").put("lastname", "Cruz")
                .put("gender", "Female").put("country", "Japan").put("type", type));
        return email;
    }

    /** A missing person with a picture, as PostMissingFragment saves one; returns its objectId. */
    protected static String createPerson(String name, String status) throws Exception {
        // The file is uploaded first; the person then points at it by name and url.
        JSONObject file = rest("POST", "files/pic.png", "image/png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        JSONObject pic = new JSONObject().put("__type", "File").put("name", file.getString("name")).put("url", file.getString("url"));
        // Sets every field the HomeFragment load reads. Leaving out profilePic, height or weight
        // would make that whole load fail.
        return rest("POST", "classes/MissingPerson", new JSONObject().put("name", name).put("description", "red shirt")
                .put("profilePic", pic).put("age", 30).put("height", 6.0).put("weight", 154.0)
                .put("lastLocSeen", "Main Street").put("status", status).put("createdBy", "test")).getString("objectId");
    }

    protected static String createSighting(String personObjectId, String informant) throws Exception {
        // personObjectId links the sighting to the person it belongs to.
        return rest("POST", "classes/LocationSpotted", new JSONObject().put("personObjectId", personObjectId)
                .put("informantName", informant).put("informantContactNo", "555-0100").put("address", "Harbor Road")
                .put("dateSpotted", new JSONObject().put("__type", "Date").put("iso", "2026-01-05T12:00:00.000Z")))
                .getString("objectId");
    }
}
