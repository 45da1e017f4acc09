/*
 * Stand-in for the Wi-Fi camera (a device that cannot be had here). It serves, on loopback:
 * - the camera's command interface: GET /xaccma.cgi?cmd=<command>[&arg=<value>] answered with a
 *   pretty-printed <ccma> XML reply; it keeps the settings that set commands set, so the next
 *   getCameraStatus shows them; POST /file/firmware.bin stores the uploaded firmware;
 * - RTSP (OPTIONS, DESCRIBE with SDP, SETUP over UDP, PLAY, TEARDOWN) for the stream at /unicast,
 *   sending the NAL units of an H.264 Annex-B file it is given as RTP packets (RFC 6184: single
 *   NAL units, FU-A for the large ones), over and over until TEARDOWN; and its microphone's sound,
 *   a 1 kHz tone in G.711 mu-law at 8 kHz, one RTP packet every 20 ms by its own clock.
 * Tests start it in-process (new WifiCamera(file, fps).start(0, 0), then pointAppHere()); a run
 * starts it with  java com.dordeza.stub.WifiCamera <http port> <rtsp port> [stream.h264]
 */
package com.dordeza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Construction reads the stream file once and splits it at its start codes into NAL units, which
 * every RTSP session then reads, and start() must run before the port getters, pointAppHere() and
 * stop(). The HTTP handler reads and changes the public status, offset and model maps while
 * holding the camera's lock, so each reply shows a consistent set of values. Each RTSP connection
 * runs on its own thread, and a SETUP creates the video sender (or the microphone for trackID=1)
 * that the next PLAY starts. TEARDOWN closes those senders, and so does the connection ending.
 */
public class WifiCamera {

    /**
     * Settings as getCameraStatus reports them, by argument name, as the camera starts: the wire
     * values that the app's SettingManager enums map (numbers, or their setting strings).
     */
    public static final Map<String, String> DEFAULT_STATUS = new LinkedHashMap<>();
    static {
        DEFAULT_STATUS.put("VideoResolution", "0");
        DEFAULT_STATUS.put("VideoFramerate", "30");
        DEFAULT_STATUS.put("HDR", "0");
        DEFAULT_STATUS.put("DigitalZoomCtrl", "1");
        DEFAULT_STATUS.put("VideoMirroring", "0");
        DEFAULT_STATUS.put("XstabilizerCtrl", "0");
        DEFAULT_STATUS.put("WhitebalanceCtrl", "0");
        DEFAULT_STATUS.put("UACCtrl", "0");
        DEFAULT_STATUS.put("IsoParamCtrl", "0");
        DEFAULT_STATUS.put("TouchAe", "0");
        DEFAULT_STATUS.put("AngleModeCtrl", "Normal");
        DEFAULT_STATUS.put("ExpCompCtrl", "0");
        DEFAULT_STATUS.put("ConnectionMode", "WLAN");
        DEFAULT_STATUS.put("ApWirelessBand", "24");
        DEFAULT_STATUS.put("WLANCountryCode", "JP");
        DEFAULT_STATUS.put("SceneModeCtrl", "mode1");
        DEFAULT_STATUS.put("RemoteImageQualityMode", "0");
    }

    /** The status argument that each set command (with &arg=) changes. */
    private static final Map<String, String> SET_COMMANDS = new LinkedHashMap<>();
    static {
        SET_COMMANDS.put("setVideoResolution", "VideoResolution");
        SET_COMMANDS.put("setVideoFramerate", "VideoFramerate");
        SET_COMMANDS.put("setHDR", "HDR");
        SET_COMMANDS.put("setDigitalZoomCtrl", "DigitalZoomCtrl");
        SET_COMMANDS.put("setVideoMirroring", "VideoMirroring");
        SET_COMMANDS.put("setXstabilizerCtrl", "XstabilizerCtrl");
        SET_COMMANDS.put("setWhitebalanceCtrl", "WhitebalanceCtrl");
        SET_COMMANDS.put("setUacCtrl", "UACCtrl");
        SET_COMMANDS.put("setIsoParamCtrl", "IsoParamCtrl");
        SET_COMMANDS.put("setTouchAe", "TouchAe");
        SET_COMMANDS.put("setAngleModeCtrl", "AngleModeCtrl");
        SET_COMMANDS.put("setExpCompCtrl", "ExpCompCtrl");
        SET_COMMANDS.put("setConnectionMode", "ConnectionMode");
        SET_COMMANDS.put("setApWirelessBand", "ApWirelessBand");
        SET_COMMANDS.put("setWLANCountryCode", "WLANCountryCode");
        SET_COMMANDS.put("setSceneModeCtrl", "SceneModeCtrl");
        SET_COMMANDS.put("setRemoteImageQualityMode", "RemoteImageQualityMode");
    }

    /** Commands answered OK that change nothing but what is handled below. */
    private static final List<String> OTHER_COMMANDS = List.of(
            "Open", "Close", "getCameraModelInfo", "getCameraStatus", "getCameraBatteryStatus",
            "getSupportCommandList", "getXstabilizerOffsetCtrl", "setXstabilizerOffsetCtrl",
            "setDigitalPanTilt", "setSystemSaveParam", "setSystemDefault");

    public final Map<String, String> modelInfo = new LinkedHashMap<>();
    public final Map<String, String> status = new LinkedHashMap<>(DEFAULT_STATUS);
    public final Map<String, String> offset = new LinkedHashMap<>();
    public volatile int batteryStatus = 80;
    /** The last firmware uploaded, null before any upload. */
    public volatile byte[] firmware;

    private final List<byte[]> nalUnits = new ArrayList<>();
    private final int framesPerSecond;
    private HttpServer http;
    private ServerSocket rtsp;

    /**
     * @param stream an H.264 Annex-B file to stream, or null for a camera without a stream
     */
    public WifiCamera(File stream, int framesPerSecond) throws IOException {
        this.framesPerSecond = framesPerSecond;
        modelInfo.put("ModelName", "WL100");
        modelInfo.put("Version", "v2.8a");
        modelInfo.put("SerialNumber", "SN0000001");
        modelInfo.put("DisplayVersion", "v2.8g");
        offset.put("pitchOffset", "0");
        offset.put("yawOffset", "0");
        if (stream != null) {
            splitNalUnits(Files.readAllBytes(stream.toPath()));
        }
    }

    public static void main(String[] args) throws IOException {
        WifiCamera camera = new WifiCamera(args.length > 2 ? new File(args[2]) : null, 30);
        camera.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("Wi-Fi camera stand-in: http://127.0.0.1:" + camera.httpPort()
                + "/xaccma.cgi rtsp://127.0.0.1:" + camera.rtspPort() + "/unicast");
    }

    /** Starts both servers on loopback; port 0 takes a free port. */
    public void start(int httpPort, int rtspPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/xaccma.cgi", this::command);
        http.createContext("/file/firmware.bin", this::firmwareUpload);
        http.start();
        rtsp = new ServerSocket(rtspPort, 10, loopback);
        Thread accept = new Thread(() -> {
            while (!rtsp.isClosed()) {
                try {
                    Socket client = rtsp.accept();
                    new Thread(() -> rtspSession(client), "stand-in RTSP session").start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stand-in RTSP");
        accept.setDaemon(true);
        accept.start();
    }

    /** Points the app's camera address setting at this camera. */
    public void pointAppHere() {
        System.setProperty("camera.xaccma.url", "http://127.0.0.1:" + httpPort() + "/xaccma.cgi");
        System.setProperty("camera.rtsp.url", "rtsp://127.0.0.1:" + rtspPort() + "/unicast");
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int rtspPort() {
        return rtsp.getLocalPort();
    }

    public void stop() throws IOException {
        http.stop(0);
        rtsp.close();
    }

    /** The NAL units of the stream (without start codes), in file order. */
    public List<byte[]> nalUnits() {
        return nalUnits;
    }

    // ---- command interface ----

    private void command(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            query.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : part.substring(eq + 1));
        }
        String cmd = query.getOrDefault("cmd", "");
        String arg = query.get("arg");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ccma>\n");
        boolean ok;
        synchronized (this) {
            ok = SET_COMMANDS.containsKey(cmd) ? arg != null : OTHER_COMMANDS.contains(cmd);
            if (ok && SET_COMMANDS.containsKey(cmd)) {
                status.put(SET_COMMANDS.get(cmd), arg);
            } else if (ok && cmd.equals("setSystemDefault")) {
                status.putAll(DEFAULT_STATUS);
            } else if (ok && cmd.equals("setXstabilizerOffsetCtrl")) {
                offset.put("pitchOffset", query.getOrDefault("pitchOffset", "0"));
                offset.put("yawOffset", query.getOrDefault("yawOffset", "0"));
            }
            xml.append("  <result>").append(ok ? "OK" : "NG").append("</result>\n");
            Map<String, String> arguments = null;
            if (ok && cmd.equals("getCameraModelInfo")) {
                arguments = modelInfo;
            } else if (ok && cmd.equals("getCameraStatus")) {
                arguments = status;
            } else if (ok && cmd.equals("getXstabilizerOffsetCtrl")) {
                arguments = offset;
            } else if (ok && cmd.equals("getCameraBatteryStatus")) {
                arguments = Map.of("BatteryStatus", String.valueOf(batteryStatus));
            }
            if (arguments != null) {
                xml.append("  <operation name=\"").append(cmd).append("\">\n");
                for (Map.Entry<String, String> e : arguments.entrySet()) {
                    xml.append("    <argument name=\"").append(e.getKey()).append("\">\n")
                            .append("      <value>").append(e.getValue()).append("</value>\n")
                            .append("    </argument>\n");
                }
                xml.append("  </operation>\n");
            } else if (ok && cmd.equals("getSupportCommandList")) {
                xml.append("  <operation name=\"").append(cmd).append("\">\n");
                for (String c : SET_COMMANDS.keySet()) {
                    xml.append("    <value>").append(c).append("</value>\n");
                }
                for (String c : OTHER_COMMANDS) {
                    xml.append("    <value>").append(c).append("</value>\n");
                }
                xml.append("  </operation>\n");
            }
        }
        xml.append("</ccma>\n");
        reply(exchange, 200, "text/xml", xml.toString());
    }

    private void firmwareUpload(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 405, "text/plain", "Method Not Allowed");
            return;
        }
        firmware = exchange.getRequestBody().readAllBytes();
        reply(exchange, 200, "text/plain", "OK " + firmware.length);
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- RTSP ----

    private void splitNalUnits(byte[] stream) {
        int start = -1;
        int i = 0;
        while (i + 3 <= stream.length) {
            if (stream[i] == 0 && stream[i + 1] == 0 && stream[i + 2] == 1) {
                if (start >= 0) {
                    int end = i;
                    while (end > start && stream[end - 1] == 0) end--;
                    nalUnits.add(java.util.Arrays.copyOfRange(stream, start, end));
                }
                i += 3;
                start = i;
            } else {
                i++;
            }
        }
        if (start >= 0 && start < stream.length) {
            nalUnits.add(java.util.Arrays.copyOfRange(stream, start, stream.length));
        }
    }

    private byte[] firstNalUnit(int type) {
        for (byte[] nal : nalUnits) {
            if ((nal[0] & 0x1F) == type) return nal;
        }
        return new byte[0];
    }

    private void rtspSession(Socket client) {
        String session = Long.toHexString(System.nanoTime());
        Sender sender = null;
        Sender microphone = null;
        try (Socket socket = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
             OutputStream out = socket.getOutputStream()) {
            String requestLine;
            while ((requestLine = in.readLine()) != null) {
                if (requestLine.isEmpty()) continue;
                Map<String, String> headers = new LinkedHashMap<>();
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
                String[] parts = requestLine.split(" ");
                String method = parts[0];
                String url = parts.length > 1 ? parts[1] : "";
                StringBuilder reply = new StringBuilder();
                String body = "";
                String status = "200 OK";
                if (method.equals("OPTIONS")) {
                    reply.append("Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n");
                } else if (method.equals("DESCRIBE")) {
                    if (nalUnits.isEmpty() || !url.endsWith("/unicast")) {
                        status = "404 Not Found";
                    } else {
                        byte[] sps = firstNalUnit(7);
                        byte[] pps = firstNalUnit(8);
                        Base64.Encoder b64 = Base64.getEncoder();
                        body = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=Stand-in camera\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                                + "a=control:*\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n"
                                + "a=fmtp:96 packetization-mode=1;profile-level-id="
                                + String.format("%02x%02x%02x", sps[1], sps[2], sps[3])
                                + ";sprop-parameter-sets=" + b64.encodeToString(sps) + "," + b64.encodeToString(pps) + "\r\n"
                                + "a=control:trackID=0\r\n"
                                + "m=audio 0 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=control:trackID=1\r\n";
                        reply.append("Content-Base: ").append(url).append("/\r\nContent-Type: application/sdp\r\n");
                    }
                } else if (method.equals("SETUP")) {
                    String transport = headers.getOrDefault("transport", "");
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("client_port=(\\d+)-(\\d+)").matcher(transport);
                    if (transport.contains("/TCP") || !m.find()) {
                        status = "461 Unsupported Transport";
                    } else {
                        Sender track;
                        if (url.endsWith("/trackID=1")) {
                            if (microphone != null) microphone.close();
                            track = microphone = new Microphone(socket.getInetAddress(), Integer.parseInt(m.group(1)));
                        } else {
                            if (sender != null) sender.close();
                            track = sender = new Sender(socket.getInetAddress(), Integer.parseInt(m.group(1)));
                        }
                        reply.append("Transport: RTP/AVP;unicast;client_port=").append(m.group(1)).append('-').append(m.group(2))
                                .append(";server_port=").append(track.rtp.getLocalPort()).append('-').append(track.rtcp.getLocalPort())
                                .append("\r\nSession: ").append(session).append(";timeout=60\r\n");
                    }
                } else if (method.equals("PLAY") && sender != null) {
                    reply.append("Session: ").append(session).append("\r\nRange: npt=0.000-\r\n");
                    sender.start();
                    if (microphone != null) microphone.start();
                } else if (method.equals("TEARDOWN")) {
                    if (sender != null) sender.close();
                    if (microphone != null) microphone.close();
                    sender = null;
                    microphone = null;
                } else {
                    status = method.equals("PLAY") ? "455 Method Not Valid in This State" : "501 Not Implemented";
                }
                byte[] bodyBytes = body.getBytes(StandardCharsets.ISO_8859_1);
                String head = "RTSP/1.0 " + status + "\r\nCSeq: " + headers.getOrDefault("cseq", "0") + "\r\n" + reply
                        + (bodyBytes.length > 0 ? "Content-Length: " + bodyBytes.length + "\r\n" : "") + "\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(bodyBytes);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            if (sender != null) sender.close();
            if (microphone != null) microphone.close();
        }
    }

    /** Sends the stream's NAL units as RTP over UDP to one client, one frame period per picture. */
    private class Sender extends Thread {
        private static final int MAX_PAYLOAD = 1400;
        final DatagramSocket rtp;
        final DatagramSocket rtcp;
        private final InetAddress host;
        private final int port;
        private final int ssrc = (int) System.nanoTime();
        private int seq;
        volatile boolean closed;
        int payloadType = 96;

        Sender(InetAddress host, int port) throws IOException {
            super("stand-in RTP");
            setDaemon(true);
            this.host = host;
            this.port = port;
            DatagramSocket[] pair = bindPair();
            rtp = pair[0];
            rtcp = pair[1];
        }

        private DatagramSocket[] bindPair() throws IOException {
            while (true) {
                DatagramSocket a = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                if (a.getLocalPort() % 2 == 0) {
                    try {
                        return new DatagramSocket[] {a, new DatagramSocket(a.getLocalPort() + 1, InetAddress.getLoopbackAddress())};
                    } catch (IOException e) {
                        // taken: try another pair
                    }
                }
                a.close();
            }
        }

        void close() {
            closed = true;
            rtp.close();
            rtcp.close();
        }

        @Override
        public void run() {
            long timestamp = 0;
            try {
                while (!closed) {
                    for (byte[] nal : nalUnits) {
                        if (closed) return;
                        int type = nal[0] & 0x1F;
                        boolean picture = type >= 1 && type <= 5;
                        if (nal.length <= MAX_PAYLOAD) {
                            send(nal, 0, nal.length, null, picture, timestamp);
                        } else {
                            // FU-A: indicator (F, NRI, type 28), header (S, E, type), then the fragment.
                            byte indicator = (byte) ((nal[0] & 0xE0) | 28);
                            for (int off = 1; off < nal.length; off += MAX_PAYLOAD) {
                                int len = Math.min(MAX_PAYLOAD, nal.length - off);
                                boolean last = off + len == nal.length;
                                int header = type | (off == 1 ? 0x80 : 0) | (last ? 0x40 : 0);
                                send(nal, off, len, new byte[] {indicator, (byte) header}, picture && last, timestamp);
                            }
                        }
                        if (picture) {
                            timestamp += 90000 / framesPerSecond;
                            Thread.sleep(1000 / framesPerSecond);
                        }
                    }
                }
            } catch (IOException | InterruptedException e) {
                // closed
            }
        }

        void send(byte[] data, int off, int len, byte[] prefix, boolean marker, long timestamp) throws IOException {
            int p = prefix == null ? 0 : prefix.length;
            byte[] packet = new byte[12 + p + len];
            packet[0] = (byte) 0x80;
            packet[1] = (byte) ((marker ? 0x80 : 0) | payloadType);
            packet[2] = (byte) (seq >> 8);
            packet[3] = (byte) seq;
            seq = (seq + 1) & 0xFFFF;
            for (int i = 0; i < 4; i++) {
                packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
                packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
            }
            if (prefix != null) System.arraycopy(prefix, 0, packet, 12, p);
            System.arraycopy(data, off, packet, 12 + p, len);
            rtp.send(new DatagramPacket(packet, packet.length, host, port));
        }
    }
    /** Sends the microphone's sound: a 1 kHz tone, 160 mu-law samples (20 ms at 8 kHz) per RTP packet, paced by its own clock. */
    private class Microphone extends Sender {
        Microphone(InetAddress host, int port) throws IOException {
            super(host, port);
            payloadType = 0;
        }

        @Override
        public void run() {
            long start = System.nanoTime();
            byte[] samples = new byte[160];
            try {
                for (long n = 0; !closed; n++) {
                    for (int i = 0; i < samples.length; i++) {
                        samples[i] = muLaw((int) (Math.sin(2 * Math.PI * 1000 * (n * samples.length + i) / 8000) * 3000));
                    }
                    send(samples, 0, samples.length, null, false, n * samples.length);
                    long wait = start + (n + 1) * 20_000_000L - System.nanoTime();
                    if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                }
            } catch (IOException | InterruptedException e) {
                // closed
            }
        }

        /** G.711 mu-law: sign, 3-bit segment and 4-bit step of the biased magnitude, inverted. */
        private byte muLaw(int linear) {
            int sign = linear < 0 ? 0x80 : 0;
            int magnitude = Math.min(Math.abs(linear), 32635) + 0x84;
            int segment = 7;
            for (int mask = 0x4000; (magnitude & mask) == 0 && segment > 0; mask >>= 1) segment--;
            return (byte) ~(sign | (segment << 4) | ((magnitude >> (segment + 3)) & 0x0F));
        }
    }
}
