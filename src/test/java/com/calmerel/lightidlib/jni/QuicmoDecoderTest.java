package com.calmerel.lightidlib.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calmerel.lightidlib.config.RetrofitClient;
import com.calmerel.lightidlib.engine.QCMCoordinateInfo;
import com.calmerel.lightidlib.engine.QCMRelativeCoordinates;
import com.calmerel.lightidlib.engine.QCMVector3;
import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.sucailib.TestServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuicmoDecoderTest {
    @Before
    public void setUp() throws Exception {
        TestServers.start();
        ReflectionHelpers.setStaticField(QuicmoManager.class, "appContext", RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(QuicmoManager.class, "appContext", null);
    }

    /** A light as detected: its code bits, and a pose candidate per light size (z = 1 m per size index + 1). */
    private static BaseQuicmoInfo light(int index, int code) {
        BaseQuicmoInfo info = new BaseQuicmoInfo();
        info.setInnerIndex(index);
        int[] bits = new int[16];
        for (int i = 0; i < 16; i++) {
            bits[i] = code >> (15 - i) & 1;
        }
        info.setBuf(bits);
        info.setPositioningAreaValid(true);
        ArrayList<QCMCoordinateInfo> poses = new ArrayList<>();
        for (int size = 0; size < 3; size++) {
            poses.add(new QCMCoordinateInfo(size, new QCMRelativeCoordinates(0, 0, -(size + 1), true, 1),
                    new QCMVector3(0, 0, size + 1), new QCMVector3(0, 0, 0)));
        }
        info.setCoordinateInfoList(poses);
        return info;
    }

    /** Shows the light frame after frame until the decoder gives its decoded frame back. */
    private static BaseQuicmoInfo decoded(QuicmoDecoder decoder, int index, int code) throws InterruptedException {
        BaseQuicmoInfo decoded = decoder.detect(light(index, code));
        for (int i = 0; i < 500 && decoded == null; i++) {
            Thread.sleep(20);
            decoded = decoder.detect(light(index, code));
        }
        return decoded;
    }

    @Test
    public void decodeReplyStaysWithItsIndex() throws Exception {
        QuicmoDecoder decoder = ReflectionHelpers.callConstructor(QuicmoDecoder.class);
        decoder.connect("cloud.lightid.example");
        // the SDK's cloud API, where the detect records go up (the SDK points it there with the decoder)
        RetrofitClient.getInstance().resetApiService("https://cloud.lightid.example/");
        Object client = ReflectionHelpers.getField(decoder, "grpcClient");
        for (int i = 0; i < 200 && ReflectionHelpers.getField(client, "stub") == null; i++) {
            Thread.sleep(50);
        }
        // first sightings: cached, sent to the server, nothing to report yet
        assertNull(decoder.detect(light(0, 0x1234)));
        assertNull(decoder.detect(light(1, 0x0f0f)));
        BaseQuicmoInfo decoded = decoded(decoder, 0, 0x1234);
        assertNotNull("index 0 not decoded", decoded);
        assertEquals(100001L, decoded.getQuicmo());
        // light 100001 has size index 1: its pose candidate
        assertEquals(2f, decoded.getTranslationVector().value3, 0f);
        // index 1 sent a code no light has: it stays undecoded
        assertNull(decoder.detect(light(1, 0x0f0f)));

        // each decoded light is recorded; every hundred records go up to the cloud in one upload
        List<String> uploads = TestServers.sdkCloud().scanLogs;
        for (int index = 2; index < 400 && uploads.size() < 2; index++) {
            assertNotNull("index " + index + " not decoded", decoded(decoder, index, 0x1234));
        }
        assertEquals(2, uploads.size());
        for (String upload : uploads) {
            assertTrue(upload.split("\"lid\":100001", -1).length - 1 >= 100);
        }
    }
}
