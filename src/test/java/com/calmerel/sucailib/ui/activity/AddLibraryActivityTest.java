package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Job 11: media picked in the gallery through PictureSelector are uploaded to storage, then UploadSuccessActivity gets the keys. */
@RunWith(RobolectricTestRunner.class)
public class AddLibraryActivityTest {

    /** Real files of the given names, in the app's cache folder. */
    static List<LocalMedia> media(int width, int height, String... names) throws Exception {
        List<LocalMedia> list = new ArrayList<>();
        for (String name : names) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(f.toPath(), ("content of " + name).getBytes());
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setRealPath(f.getPath());
            m.setWidth(width);
            m.setHeight(height);
            list.add(m);
        }
        return list;
    }

    /** Answers the picker the last tap started, as PictureSelector does. */
    static void pick(Activity a, List<LocalMedia> picked) {
        Intent picker = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
    }

    @Test
    public void carouselImagesPickedInTheGalleryAreUploadedAndHandedOn() throws Exception {
        TestServers.logInAsAdmin();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "one.png"));
        ImageIO.write(new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "two.png"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ScanActivityTest.ASKED); // the user allows the storage
        AddLibraryActivity a = Robolectric.buildActivity(AddLibraryActivity.class).setup().get();
        a.findViewById(R.id.picLayout).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        PictureSelectorWeChatStyleActivity picker = Robolectric.buildActivity(PictureSelectorWeChatStyleActivity.class, gallery).setup().get();
        RecyclerView tiles = picker.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        idleUntil(() -> tiles.getChildCount() == 3); // the camera, then the pictures, newest first
        tiles.getChildAt(2).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick(); // one.png
        tiles.getChildAt(1).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        picker.findViewById(com.luck.picture.lib.R.id.picture_right).performClick(); // done
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(gallery, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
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
            try (Response stored = new OkHttpClient().newCall(new Request.Builder()
                    .url("http://media.assets.example/" + keys.get(i)).build()).execute()) {
                assertEquals(new String(Files.readAllBytes(new File(local.get(i)).toPath())), stored.body().string());
            }
        }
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
