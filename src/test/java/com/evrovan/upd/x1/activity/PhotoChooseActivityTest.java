package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.evrovan.upd.x1.R;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SingleTaskPublic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoChooseActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Once the album scan answers, the spinner goes and the album (fold) list is shown. */
    @Test
    public void showsTheAlbumListAfterTheScan() throws Exception {
        Host.start();
        PhotoChooseActivity activity = Robolectric.buildActivity(PhotoChooseActivity.class).setup().get();
        for (int i = 0; i < 50 && activity.findViewById(R.id.view_loading).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.view_loading).getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fold_tag"));
    }

    /** The album's cells show its photos, and the publish page the picked one (the phone's data folder given
     * relatively, as the start gives it). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAlbumAndThePublishPageShowThePhotos() throws Exception {
        System.setProperty("phone.data", "stubs/backend/example"); // its photos: park.png and sky.png
        try {
            shadowOf(Host.start()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            PhotoChooseActivity choose = openTheAlbum();
            assertShowsItsPhoto(choose.findViewById(R.id.image));
            PublishActivity publish = pickTheFirstPhoto(choose);
            assertShowsItsPhoto(publish.findViewById(R.id.publish_iv_grid).findViewById(R.id.image));
        } finally {
            System.clearProperty("phone.data");
        }
    }

    /** The picker, with the album "photos" opened in it. */
    private static PhotoChooseActivity openTheAlbum() throws InterruptedException {
        PhotoChooseActivity choose = Robolectric.buildActivity(PhotoChooseActivity.class).setup().get();
        for (int i = 0; i < 50 && choose.findViewById(R.id.list) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Finger.tap(choose.findViewById(R.id.list), "photos");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return choose;
    }

    /** Ticks the album's first photo and confirms: the publish page the picker opens. */
    private static PublishActivity pickTheFirstPhoto(PhotoChooseActivity choose) {
        Finger.tap(choose.findViewById(R.id.isselected));
        Finger.tap(choose.findViewById(R.id.activity_base_title_right_tv));
        return Robolectric.buildActivity(PublishActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
    }

    /** The cell shows the photo its tag names (the loader's bitmap of it, not the loader's placeholder). */
    private static void assertShowsItsPhoto(ImageView cell) throws InterruptedException {
        Bitmap photo = BitmapFactory.decodeFile((String) cell.getTag());
        int want = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        int shown = 0;
        for (int i = 0; i < 50 && distance(shown, want) > 24; i++) {
            Thread.sleep(100); // the loader's threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Bitmap bitmap = ((BitmapDrawable) cell.getDrawable()).getBitmap();
            shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        assertTrue(Integer.toHexString(shown) + " for " + Integer.toHexString(want), distance(shown, want) <= 24);
    }

    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** A photo of the phone picked in its album, with a text, is published: the picture is uploaded, then the post. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoIsPublished() throws Exception {
        File photos = data.newFolder("photos");
        Files.copy(Paths.get("stubs/backend/example/photos/park.png"), photos.toPath().resolve("park.png"));
        Files.copy(Paths.get("stubs/backend/example/social/feed/photo/upload.do"), data.newFolder("social", "feed", "photo").toPath().resolve("upload.do"));
        Host.answer(data.getRoot(), "social/feed/add.do", "{\"code\":200,\"data\":{\"feed_id\":9}}");
        Process server = Host.startServer(data.getRoot());
        try {
            System.setProperty("phone.data", data.getRoot().getPath()); // its photos: DATA/photos
            shadowOf(Host.start()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            LocalVariable.getInstance().setToken("example-token");
            LocalVariable.getInstance().saveStrSP("userid", "100");
            URLs.updateUrl(); // as the launch does
            SingleTaskPublic.getInstance().start(); // the sender the social tab starts
            PhotoChooseActivity choose = openTheAlbum();
            PublishActivity publish = pickTheFirstPhoto(choose);
            ((EditText) publish.findViewById(R.id.publish_et)).setText("At the park");
            Finger.tap(publish.findViewById(R.id.right_next));

            assertTrue(Host.sent(data.getRoot(), "/social/feed/photo/upload.do").contains("multipart"));
            assertTrue(Host.sent(data.getRoot(), "/social/feed/add.do").contains("desc=At the park&"));
        } finally {
            System.clearProperty("phone.data");
            server.destroy();
            server.waitFor();
        }
    }
}
