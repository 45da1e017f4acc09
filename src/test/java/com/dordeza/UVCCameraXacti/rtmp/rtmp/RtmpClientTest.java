/*
 * Runs an RtmpClient against a real nginx RTMP server started for each test on a free loopback
 * port. It records the client's connection callbacks as strings and checks the result by parsing
 * the FLV file the server writes. Every wait goes through await, which polls a condition while
 * pumping the main looper, because callbacks and file contents arrive asynchronously.
 */
package com.dordeza.UVCCameraXacti.rtmp.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaCodec;
import android.os.Looper;

import com.dordeza.UVCCameraXacti.common.ConnectChecker;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Publishes to nginx with Debian's RTMP module on loopback (started here with its own config in a
 * temporary directory, `record all`) and reads the FLV the server recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtmpClientTest {
    /**
     * Fixed parameter sets, passed to setVideoInfo before any frame is sent.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x0a, (byte) 0xf8, 0x41, (byte) 0xa2};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80};

    private File dir;
    private Process nginx;
    private int port;
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Binding port 0 makes the system choose a free port, which is released here so nginx can
        // bind it.
        dir = Files.createTempDirectory("rtmp").toFile();
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // daemon off and master_process off keep nginx as one foreground process that destroy can
        // stop. record all with record_path writes each stream into dir, so publishing to live/cam
        // yields cam.flv.
        String conf = "daemon off;\nmaster_process off;\npid " + dir + "/nginx.pid;\n"
                + "error_log " + dir + "/error.log info;\n"
                + "load_module /usr/lib/nginx/modules/ngx_rtmp_module.so;\n"
                + "events { worker_connections 16; }\n"
                + "rtmp { access_log off; server { listen 127.0.0.1:" + port + "; application live { live on;"
                + " record all; record_path " + dir + "; } } }\n";
        Files.write(new File(dir, "nginx.conf").toPath(), conf.getBytes(StandardCharsets.UTF_8));
        nginx = new ProcessBuilder("/usr/sbin/nginx", "-p", dir.getPath(), "-e", dir + "/error.log",
                "-c", dir + "/nginx.conf").redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.log")).start();
        await(() -> {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        // Waiting for the process to exit before deleting the directory keeps the server from
        // writing into it while it is removed.
        nginx.destroy();
        nginx.waitFor();
        org.apache.commons.io.FileUtils.deleteDirectory(dir);
    }

    @Test
    public void publishesH264AndAacThatTheServerRecords() throws Exception {
        RtmpClient client = newClient();
        client.connect("rtmp://127.0.0.1:" + port + "/live/cam");
        await(() -> events.size() >= 2);
        assertEquals("[started, success]", events.toString());
        assertTrue(client.isStreaming());

        client.setVideoInfo(ByteBuffer.wrap(SPS), ByteBuffer.wrap(PPS), null);
        // The audio config carries the codec-config flag and goes out before any frame.
        client.sendAudio(ByteBuffer.wrap(new byte[]{0x12, 0x10}), info(2, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG));
        for (int i = 0; i < 10; i++) {
            // Only the first NAL has a different header byte, and the assertions expect one tag of
            // that kind and nine of the other. Video timestamps step 33,333 µs and audio
            // timestamps step 23,220 µs.
            byte[] nal = {0, 0, 0, 1, (byte) (i == 0 ? 0x65 : 0x41), (byte) 0x88, (byte) i, 0x12, 0x34};
            client.sendVideo(ByteBuffer.wrap(nal), info(nal.length, i * 33_333L, 0));
            client.sendAudio(ByteBuffer.wrap(new byte[]{0x21, 0x10, 0x05, (byte) i}), info(4, i * 23_220L, 0));
        }
        File flv = new File(dir, "cam.flv");
        // The 22 tags are one video header, ten video frames, one audio header and ten audio
        // frames.
        await(() -> tags(flv).size() >= 22);
        client.disconnect();
        await(() -> events.size() >= 3);
        assertEquals("disconnect", events.get(2));

        List<String> tags = tags(flv);
        // AVC sequence header first, then the key frame and the inter frames; AAC header and frames
        assertEquals("9:17 00", tags.stream().filter(t -> t.startsWith("9")).findFirst().get());
        assertTrue(tags.contains("9:17 01"));
        assertEquals(9, tags.stream().filter(t -> t.equals("9:27 01")).count());
        assertTrue(tags.contains("8:af 00"));
        assertEquals(10, tags.stream().filter(t -> t.equals("8:af 01")).count());
    }

    /** The audio encoder gives its AudioSpecificConfig as soon as it starts, often before the server has answered. */
    @Test
    public void keepsTheAudioConfigGivenWhileConnecting() throws Exception {
        RtmpClient client = newClient();
        client.connect("rtmp://127.0.0.1:" + port + "/live/cam");
        // This is sent before the success callback, so the client has to hold it until the stream
        // is up; the recording must then open with the audio header.
        client.sendAudio(ByteBuffer.wrap(new byte[]{0x12, 0x10}), info(2, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG));
        await(() -> events.size() >= 2);
        assertEquals("[started, success]", events.toString());

        for (int i = 0; i < 10; i++) {
            client.sendAudio(ByteBuffer.wrap(new byte[]{0x21, 0x10, 0x05, (byte) i}), info(4, i * 23_220L, 0));
        }
        File flv = new File(dir, "cam.flv");
        // No video is sent, so the 11 tags are the audio header plus ten frames.
        await(() -> tags(flv).size() >= 11);
        client.disconnect();
        List<String> tags = tags(flv);
        assertEquals("8:af 00", tags.get(0));
        assertEquals(10, tags.stream().filter(t -> t.equals("8:af 01")).count());
    }

    /** The live view shows its error message only for reasons that start "Error configure stream,". */
    @Test
    public void reportsAConfigureErrorWhenNoServerListens() throws Exception {
        int closedPort;
        // The port is bound and released at once, so nothing listens on it and the connect is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        RtmpClient client = newClient();
        client.connect("rtmp://127.0.0.1:" + closedPort + "/live/cam");
        await(() -> events.size() >= 2);
        assertEquals("started", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("failed Error configure stream,"));
        assertTrue(!client.isStreaming());
    }

    /**
     * Each callback appends a short string; the bitrate and auth-success callbacks record nothing.
     */
    private RtmpClient newClient() {
        return new RtmpClient(new ConnectChecker() {
            @Override public void onConnectionStarted(String url) { events.add("started"); }
            @Override public void onConnectionSuccess() { events.add("success"); }
            @Override public void onConnectionFailed(String reason) { events.add("failed " + reason); }
            @Override public void onNewBitrate(long bitrate) { }
            @Override public void onDisconnect() { events.add("disconnect"); }
            @Override public void onAuthError() { events.add("authError"); }
            @Override public void onAuthSuccess() { }
        });
    }

    private static MediaCodec.BufferInfo info(int size, long timeUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, size, timeUs, flags);
        return info;
    }

    /** "type:first two data bytes" of each FLV tag written so far. */
    private static List<String> tags(File flv) {
        // A missing file gives an empty list, so await keeps polling until the server creates it.
        List<String> tags = new ArrayList<>();
        if (!flv.exists()) {
            return tags;
        }
        try {
            byte[] b = Files.readAllBytes(flv.toPath());
            // Tags start after the 9-byte FLV header and the 4-byte previous-tag-size field. Each
            // tag has an 11-byte header whose bytes 1 to 3 hold the big-endian data size, then the
            // data, then 4 more bytes. So a 5-byte tag at 13 puts the next tag at 33.
            int pos = 13;
            while (pos + 11 <= b.length) {
                int size = ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
                // A tag cut off at the end of a file that is still being written, or one too short
                // to hold two data bytes, ends the scan.
                if (pos + 11 + size > b.length || size < 2) {
                    break;
                }
                tags.add(b[pos] + ":" + String.format("%02x %02x", b[pos + 11], b[pos + 12]));
                pos += 11 + size + 4;
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return tags;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, 20 ms apart, give about ten seconds; each round runs whatever is
        // queued on the main looper, where callbacks may be posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle and check let a condition met on the last round pass, and give the timed
        // out message otherwise.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
