/*
 * Drives the avatar flow on the mine tab. A camera picture is uploaded, then fetched from the
 * server again after its local copy is deleted, then replaced by a gallery pick. The camera is
 * faked by granting the permission and registering a resolver entry for ACTION_IMAGE_CAPTURE; the
 * test writes a JPEG where the intent asked and returns RESULT_OK. Media, registered under the
 * MediaStore authority, answers the app's scan call and gallery query, and its static picked field
 * names the file a query returns. Native graphics mode lets JPEG encoding and decoding produce
 * real images.
 */
package cn.evralin.wugb.mine;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cn.evralin.wugb.Harness;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.auth.TakePictureTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void uploadedAvatarIsDownloadedAgainAfterTheLocalFileIsDeleted() throws Exception {
        final String phone = "13800008011";
        TakePictureTest.signUp(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A resolve entry for the capture intent makes the package manager report a camera app;
        // the package and class names are arbitrary.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // Installs Media as the media store provider for this test, so MediaStore calls reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        MainTabActivity main = openMine();
        main.findViewById(R.id.default_avator).performClick();
        // The avatar tap shows a popup window, and its camera item is clicked straight from the
        // popup's content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes its picture where it was asked to.
        write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.MAGENTA);
        // The result carries no data intent, since the picture is already at EXTRA_OUTPUT.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.avator_layout).getVisibility());

        // Upload completes asynchronously; the success toast is the signal, with up to 10 seconds
        // of pumping.
        assertTrue(Harness.pumpUntil(10000, new Callable<Boolean>() {
            public Boolean call() {
                return "更换头像成功~".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The server keeps the avatar's upload time, which also names the local file: the time
        // followed by avatorImg.jpg in the files dir.
        String time = Harness.server().userState(phone).getAsJsonObject("photos")
                .getAsJsonObject("avator").get("time").getAsString();
        final File local = new File(main.getFilesDir(), time + "avatorImg.jpg");
        assertTrue(local.length() > 0);

        // Another start without the local copy fetches the picture from the server.
        assertTrue(local.delete());
        // A fresh tab must notice the missing file and download it again; the wait needs both a
        // non-empty file and a visible avatar layout.
        final MainTabActivity again = openMine();
        assertTrue(Harness.pumpUntil(10000, new Callable<Boolean>() {
            public Boolean call() {
                return local.length() > 0 && again.findViewById(R.id.avator_layout).getVisibility() == View.VISIBLE;
            }
        }));
        assertTrue(((ImageView) again.findViewById(R.id.avator)).getDrawable() != null);
        Harness.shot(again, "avatar-restart");

        // A gallery picture replaces it under a new timestamp.
        Media.picked = new File(again.getCacheDir(), "gallery.jpg");
        write(Media.picked, Color.CYAN);
        again.findViewById(R.id.avator).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent pick = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The id 7 in the Uri is arbitrary: Media.query ignores the Uri and returns picked.
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // Copied into a final local so the anonymous Callable can read it.
        final String old = time;
        // Success here is a new upload time on the server, not a toast.
        assertTrue(Harness.pumpUntil(10000, new Callable<Boolean>() {
            public Boolean call() {
                return !old.equals(Harness.server().userState(phone).getAsJsonObject("photos")
                        .getAsJsonObject("avator").get("time").getAsString());
            }
        }));
    }

    private static void write(File file, int color) throws Exception {
        // Creates missing parent directories, such as the folder the camera output is meant for.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Encodes the bitmap TakePictureTest.picture makes in that colour, at JPEG quality 90.
        TakePictureTest.picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The device's media store: scans the camera's output file and finds the picked gallery picture. */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can set it for whichever provider instance Robolectric creates; a
         * query while it is null throws.
         */
        static File picked;

        public boolean onCreate() {
            return true;
        }

        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        /**
         * Returns one row holding picked's path whatever the Uri or selection; the projection must
         * have exactly one column, since the row has one value.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {picked.getPath()});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static MainTabActivity openMine() {
        // JUMP_TAB 2 opens the mine tab, and 1.5 seconds of pumping lets its start-up requests
        // answer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("JUMP_TAB", 2);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        Harness.pump(1500);
        return main;
    }
}
