package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastCountOnceSettled;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;
import com.luck.picture.lib.adapter.PictureImageGridAdapter;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Job 11: media picked in the gallery through PictureSelector are uploaded to storage, then UploadSuccessActivity gets the keys. */
@RunWith(RobolectricTestRunner.class)
public class AddLibraryActivityTest {

    /** A picture of the given size (1024 pixels at least) in the phone's shared Pictures folder, as a PNG. */
    static File picture(String name, int width, int height) throws IOException {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        f.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random noise = new Random(name.hashCode());
        for (int i = 0; i < 1024; i++) {
            image.setRGB(i % width, i / width, noise.nextInt()); // detail, as in a photo: the picker lists no file under 1 KB
        }
        ImageIO.write(image, "png", f);
        return f;
    }

    /**
     * A video in the phone's shared Movies folder with the boxes of an MP4 or QuickTime file: ftyp, moov with an mvhd
     * (timescale 600, the duration) and a video trak whose tkhd has the picture size, then mdat; version 1 boxes have
     * 64-bit times.
     */
    static File video(String name, int version, int width, int height, int seconds) throws IOException {
        int times = version == 1 ? 8 : 4;
        ByteBuffer mvhd = ByteBuffer.allocate(4 + 3 * times + 4 + 80);
        mvhd.putInt(version << 24).position(4 + 2 * times);
        mvhd.putInt(600);
        if (version == 1) mvhd.putLong(seconds * 600L); else mvhd.putInt(seconds * 600);
        ByteBuffer tkhd = ByteBuffer.allocate(4 + 3 * times + 8 + 52 + 8);
        tkhd.putInt(version << 24 | 3).position(4 + 2 * times); // enabled, in the movie
        tkhd.putInt(1).position(tkhd.capacity() - 8); // track 1, then past the layer, volume and matrix
        tkhd.putInt(width << 16).putInt(height << 16);
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(box("ftyp", (name.endsWith(".mov") ? "qt  " : "isom").getBytes(), new byte[4]));
            out.write(box("moov", box("mvhd", mvhd.array()), box("trak", box("tkhd", tkhd.array()))));
            out.write(box("mdat", new byte[4096]));
        }
        return f;
    }

    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) body.write(part, 0, part.length);
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size()).put(type.getBytes()).put(body.toByteArray()).array();
    }

    /**
     * Taps {@code opener} on {@code a} and picks the files, in the shared Pictures or Movies folder, as the user does in
     * the picker screen that opens: taps each file's tile check, then 发送/完成, and {@code a} gets the picker's answer,
     * which this returns. PictureSelector ignores an open within 800 ms of the last one, as a fast double tap (the last
     * test's open counts too), so the tap waits that out.
     */
    static List<LocalMedia> pick(Activity a, int opener, File... files) throws InterruptedException {
        Thread.sleep(1000);
        a.findViewById(opener).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows the storage when the picker asks
        PictureSelectorWeChatStyleActivity picker = Robolectric.buildActivity(PictureSelectorWeChatStyleActivity.class, gallery).setup().get();
        RecyclerView tiles = picker.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        for (File f : files) {
            idleUntil(() -> tile(tiles, f) != null);
            tile(tiles, f).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        }
        picker.findViewById(com.luck.picture.lib.R.id.picture_right).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(gallery, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return PictureSelector.obtainMultipleResult(shadowOf(picker).getResultIntent());
    }

    /** The tile that shows the file, once the picker has listed and laid it out. */
    private static View tile(RecyclerView tiles, File f) {
        List<LocalMedia> listed = ((PictureImageGridAdapter) tiles.getAdapter()).getData();
        for (int i = 0; i < listed.size(); i++) {
            if (f.getPath().equals(listed.get(i).getRealPath())) {
                RecyclerView.ViewHolder tile = tiles.findViewHolderForAdapterPosition(i + 1); // after the camera's tile
                return tile == null ? null : tile.itemView;
            }
        }
        return null;
    }

    /** The bytes the storage service serves at url. */
    static byte[] stored(String url) throws IOException {
        try (Response stored = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(url, 200, stored.code());
            return stored.body().bytes();
        }
    }

    /** The width x height of the picture the storage service serves at url. */
    static String storedPictureSize(String url) throws IOException {
        byte[] bytes = stored(url);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    @Test
    public void carouselImagesPickedInTheGalleryAreUploadedAndHandedOn() throws Exception {
        TestServers.logInAsAdmin();
        File one = picture("one.png", 1920, 1080);
        File two = picture("two.png", 1920, 1080);
        AddLibraryActivity a = Robolectric.buildActivity(AddLibraryActivity.class).setup().get();
        pick(a, R.id.picLayout, one, two);
        idleUntil(a::isFinishing);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UploadSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CAROUSEL", next.getStringExtra("uploadType"));
        assertEquals(1.92f, next.getFloatExtra("materialWidth", 0), 1e-6);
        List<String> keys = next.getStringArrayListExtra("serverUrls");
        List<String> local = next.getStringArrayListExtra("localPath");
        assertEquals(2, keys.size());
        assertTrue(local.get(1).endsWith("two.png"));
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(new File(local.get(i)).toPath()), stored("http://media.assets.example/" + keys.get(i)));
        }
    }

    /** Runs the main looper until the latest toast tells of a failed upload. */
    static void uploadFailed() throws InterruptedException {
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败了，原因："));
    }

    @Test
    public void aFailedUploadKeepsTheScreenAndTheNextPickUploadsAll() throws Exception {
        TestServers.logInAsAdmin();
        File gone = picture("gone.png", 1920, 1080), kept = picture("kept.png", 1920, 1080);
        AddLibraryActivity a = Robolectric.buildActivity(AddLibraryActivity.class).setup().get();
        pick(a, R.id.picLayout, gone, kept);
        assertTrue(gone.delete()); // no longer on the phone when its upload starts
        uploadFailed();
        toastCountOnceSettled(); // kept.png's upload has answered too
        assertFalse(a.isFinishing());

        pick(a, R.id.picLayout, kept, picture("more.png", 1920, 1080));
        idleUntil(a::isFinishing);
        assertEquals(2, shadowOf(a).getNextStartedActivity().getStringArrayListExtra("serverUrls").size());
    }

    @Test
    public void anOrdinaryVideoPickedInTheGalleryIsUploadedWithItsSize() throws Exception {
        TestServers.logInAsAdmin();
        File mp4 = video("clip.mp4", 0, 1280, 720, 5), gone = video("gone.mp4", 0, 1280, 720, 5);
        AddLibraryActivity a = Robolectric.buildActivity(AddLibraryActivity.class).setup().get();
        pick(a, R.id.videoLayout, gone);
        assertTrue(gone.delete());
        uploadFailed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the percentage dialog
        assertEquals(5000, pick(a, R.id.videoLayout, mp4).get(0).getDuration());
        idleUntil(a::isFinishing);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UploadSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ORDINARY_VIDEO", next.getStringExtra("uploadType"));
        assertEquals(1.28f, next.getFloatExtra("materialWidth", 0), 1e-6);
        assertEquals(0.72f, next.getFloatExtra("materialHeight", 0), 1e-6);
        List<String> keys = next.getStringArrayListExtra("serverUrls");
        assertEquals(1, keys.size());
        assertArrayEquals(Files.readAllBytes(mp4.toPath()), stored("http://media.assets.example/" + keys.get(0)));
    }

    @Test
    public void modelAndCompositeVideoOptionsOpenTheirScreens() {
        AddLibraryActivity a = Robolectric.buildActivity(AddLibraryActivity.class).setup().get();
        a.findViewById(R.id.modelLayout).performClick();
        assertEquals(ArModelActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        AddLibraryActivity b = Robolectric.buildActivity(AddLibraryActivity.class).setup().get();
        b.findViewById(R.id.tvideoLayout).performClick();
        assertEquals(VideoUploadActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }
}
