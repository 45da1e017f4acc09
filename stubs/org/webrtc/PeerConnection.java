// Stand-in for org.webrtc.PeerConnection (Google WebRTC, native ICE/DTLS/SRTP/SCTP). It runs the offer/answer
// state machine on its own signaling thread: a remote offer becomes an answer built from it (same m-lines, mids
// and codecs, own ICE credentials and fingerprint, directions from the local tracks); setting the local answer
// gathers one loopback host candidate for the observer; a remote candidate completes ICE (CHECKING, CONNECTED)
// and opens the data channel the offer asked for. No media flows: the viewer's side of each data channel goes to
// remoteDataChannelSink, the far end of the network that this stand-in simulates.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }
    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }
    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }
    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }
    public enum KeyType { RSA, ECDSA }
    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }
    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            List<String> urls = new ArrayList<>();
            urls.add(url);
            return new Builder(urls);
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);
        void onIceConnectionChange(IceConnectionState newState);
        void onIceConnectionReceivingChange(boolean receiving);
        void onIceGatheringChange(IceGatheringState newState);
        void onIceCandidate(IceCandidate candidate);
        void onIceCandidatesRemoved(IceCandidate[] candidates);
        void onAddStream(MediaStream stream);
        void onRemoveStream(MediaStream stream);
        void onDataChannel(DataChannel dataChannel);
        void onRenegotiationNeeded();
        default void onTrack(RtpTransceiver transceiver) {}
    }

    /** The viewer's end of every data channel opened on any connection (the far side of the simulated network). */
    public static volatile Consumer<DataChannel> remoteDataChannelSink;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final RTCConfiguration config;
    private final Observer observer;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stand-in-webrtc-signaling");
        t.setDaemon(true);
        return t;
    });
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final String iceUfrag = token(4);
    private final String icePwd = token(22);
    /**
     * A random colon-separated value, not the SHA-256 hash of a DTLS certificate as in WebRTC, so
     * no DTLS handshake could verify it.
     */
    private final String fingerprint = fingerprint();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private Integer maxBitrateBps;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.config = config;
        this.observer = observer;
    }

    private static String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private static String fingerprint() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(i == 0 ? "" : ":").append(String.format("%02X", RANDOM.nextInt(256)));
        return sb.toString();
    }

    private void post(Runnable r) {
        if (!signalingThread.isShutdown()) signalingThread.execute(r);
    }

    private void setSignalingState(SignalingState state) {
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private void setIceConnectionState(IceConnectionState state) {
        iceConnectionState = state;
        observer.onIceConnectionChange(state);
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender(track, streamIds);
        synchronized (this) {
            senders.add(sender);
        }
        return sender;
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onSetFailure("closed");
                return;
            }
            // Only the v=0 prefix is checked; WebRTC parses the whole SDP and fails on malformed
            // lines.
            if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("SessionDescription is NULL or not an SDP.");
                return;
            }
            remoteDescription = sdp;
            // Any non-offer type leads to STABLE here, even without a pending local offer, which
            // WebRTC rejects as an answer in the wrong state.
            setSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            for (List<String> section : sections(sdp.description)) {
                String kind = section.get(0).substring(2).split(" ")[0];
                String dir = direction(section);
                if ((dir.equals("sendrecv") || dir.equals("sendonly")) && (kind.equals("audio") || kind.equals("video"))) {
                    MediaStreamTrack remote = kind.equals("audio")
                            ? new AudioTrack("remote-" + attr(section, "mid"), null)
                            : new VideoTrack("remote-" + attr(section, "mid"), null);
                    observer.onTrack(new RtpTransceiver(kind.equals("audio")
                            ? MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO : MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
                            new RtpReceiver(remote)));
                }
            }
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called without remote offer.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, buildAnswer(remoteDescription.description)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            // A local description is refused here until a remote one exists, and any type ends in
            // STABLE; WebRTC accepts a local offer first and moves to HAVE_LOCAL_OFFER.
            if (sdp == null || sdp.description == null || remoteDescription == null) {
                sdpObserver.onSetFailure("no remote description or SDP");
                return;
            }
            localDescription = sdp;
            setSignalingState(SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            // One host candidate on loopback for the first (bundled) m-line.
            List<List<String>> sections = sections(sdp.description);
            String mid = sections.isEmpty() ? "0" : attr(sections.get(0), "mid");
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            // The configured iceServers are ignored; WebRTC would also gather server-reflexive and
            // relay candidates through STUN and TURN servers.
            observer.onIceCandidate(new IceCandidate(mid, 0,
                    "candidate:1 1 udp 2122260223 127.0.0.1 " + (49152 + RANDOM.nextInt(16384)) + " typ host generation 0 ufrag " + iceUfrag));
            if (config.continualGatheringPolicy == ContinualGatheringPolicy.GATHER_ONCE) {
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
            checkConnectivity();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // Accepted even before any remote description is set, which WebRTC refuses by returning
        // false.
        if (candidate == null || candidate.sdp == null || !candidate.sdp.startsWith("candidate:")) return false;
        synchronized (this) {
            remoteCandidates.add(candidate);
        }
        post(this::checkConnectivity);
        return true;
    }

    private void checkConnectivity() {
        boolean haveRemoteCandidate;
        synchronized (this) {
            haveRemoteCandidate = !remoteCandidates.isEmpty();
        }
        if (iceConnectionState != IceConnectionState.NEW || localDescription == null || remoteDescription == null || !haveRemoteCandidate) {
            return;
        }
        // No connectivity checks run: any remote candidate, whatever its address, moves ICE
        // straight to CONNECTED, where WebRTC checks candidate pairs and may reach FAILED.
        setIceConnectionState(IceConnectionState.CHECKING);
        setIceConnectionState(IceConnectionState.CONNECTED);
        if (remoteDescription.type == SessionDescription.Type.OFFER && remoteDescription.description.contains("m=application")) {
            // The label is fixed, not the one the offerer chose; in WebRTC onDataChannel carries
            // the remote side's label.
            DataChannel[] ends = DataChannel.pair("datachannel");
            hand(ends[1]);
            observer.onDataChannel(ends[0]);
        }
    }

    private static void hand(DataChannel remoteEnd) {
        Consumer<DataChannel> sink = remoteDataChannelSink;
        if (sink != null) sink.accept(remoteEnd);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        // The channel is usable before any negotiation or ICE, and init is ignored; in WebRTC
        // sends fail until the SCTP association is up.
        DataChannel[] ends = DataChannel.pair(label);
        hand(ends[1]);
        return ends[0];
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean setBitrate(Integer min, Integer current, Integer max) {
        // Only stored; nothing here reads it, so no encoder is capped, unlike WebRTC, which
        // applies it to the senders.
        maxBitrateBps = max;
        return true;
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        post(() -> {
            // Reports only media-source entries per sender; WebRTC also reports outbound-rtp,
            // transport and candidate-pair stats, among others.
            long now = System.currentTimeMillis() * 1000;
            Map<String, RTCStats> map = new LinkedHashMap<>();
            synchronized (this) {
                for (RtpSender sender : senders) {
                    Map<String, Object> members = new LinkedHashMap<>();
                    members.put("trackIdentifier", sender.track().id());
                    members.put("kind", sender.track() instanceof AudioTrack ? "audio" : "video");
                    map.put("source-" + sender.track().id(), new RTCStats(now, "media-source", "source-" + sender.track().id(), members));
                }
            }
            callback.onStatsDelivered(new RTCStatsReport(now, map));
        });
    }

    public void dispose() {
        post(() -> {
            if (iceConnectionState != IceConnectionState.CLOSED) setIceConnectionState(IceConnectionState.CLOSED);
            setSignalingState(SignalingState.CLOSED);
        });
        signalingThread.shutdown();
    }

    // --- SDP helpers ---

    private static List<List<String>> sections(String sdp) {
        List<List<String>> sections = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) sections.add(new ArrayList<>());
            if (!sections.isEmpty() && !line.isEmpty()) sections.get(sections.size() - 1).add(line);
        }
        return sections;
    }

    private static String attr(List<String> section, String name) {
        for (String line : section) {
            if (line.startsWith("a=" + name + ":")) return line.substring(name.length() + 3);
        }
        return "";
    }

    private static String direction(List<String> section) {
        for (String line : section) {
            if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                return line.substring(2);
            }
        }
        return "sendrecv";
    }

    private String buildAnswer(String offer) {
        StringBuilder sb = new StringBuilder();
        String crlf = "\r\n";
        sb.append("v=0").append(crlf)
                .append("o=- ").append(Math.abs(RANDOM.nextLong())).append(" 2 IN IP4 127.0.0.1").append(crlf)
                .append("s=-").append(crlf)
                .append("t=0 0").append(crlf);
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) break;
            if (line.startsWith("a=group:BUNDLE") && config.bundlePolicy != BundlePolicy.MAXCOMPAT) sb.append(line).append(crlf);
        }
        List<RtpSender> localSenders;
        synchronized (this) {
            localSenders = new ArrayList<>(senders);
        }
        for (List<String> section : sections(offer)) {
            String[] m = section.get(0).substring(2).split(" ");
            String kind = m[0];
            sb.append(section.get(0).replaceFirst("^m=(\\S+) \\d+ ", "m=$1 9 ")).append(crlf)
                    .append("c=IN IP4 0.0.0.0").append(crlf)
                    .append("a=ice-ufrag:").append(iceUfrag).append(crlf)
                    .append("a=ice-pwd:").append(icePwd).append(crlf)
                    .append("a=fingerprint:sha-256 ").append(fingerprint).append(crlf)
                    .append("a=setup:active").append(crlf)
                    .append("a=mid:").append(attr(section, "mid")).append(crlf);
            RtpSender sender = null;
            for (RtpSender s : localSenders) {
                if ((kind.equals("audio") && s.track() instanceof AudioTrack) || (kind.equals("video") && s.track() instanceof VideoTrack)) {
                    sender = s;
                    break;
                }
            }
            if (!kind.equals("application")) {
                String offered = direction(section);
                boolean remoteSends = offered.equals("sendrecv") || offered.equals("sendonly");
                boolean remoteReceives = offered.equals("sendrecv") || offered.equals("recvonly");
                boolean localSends = remoteReceives && sender != null;
                String answered = localSends && remoteSends ? "sendrecv" : localSends ? "sendonly" : remoteSends ? "recvonly" : "inactive";
                sb.append("a=").append(answered).append(crlf);
                if (localSends) {
                    String stream = sender.streamIds.isEmpty() ? "-" : sender.streamIds.get(0);
                    sb.append("a=msid:").append(stream).append(' ').append(sender.track().id()).append(crlf);
                }
                if (config.rtcpMuxPolicy == RtcpMuxPolicy.REQUIRE || section.contains("a=rtcp-mux")) sb.append("a=rtcp-mux").append(crlf);
            }
            for (String line : section) {
                // Codec lines are copied as offered, not narrowed to the codecs the local side
                // supports as WebRTC does.
                if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:")
                        || line.startsWith("a=sctp-port:") || line.startsWith("a=max-message-size:")) {
                    sb.append(line).append(crlf);
                }
            }
        }
        return sb.toString();
    }
}
