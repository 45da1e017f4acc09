/*
 * WebSocket client (Tyrus) for the Kinesis Video signaling channel. Incoming text messages are
 * parsed into Events and handed, on an executor, to a SignalingListener; outgoing answers and ICE
 * candidates are sent as JSON Messages. With a MessageEventHandler the caller opens the socket
 * with connect() and the WebRtc session turns Connecting once it is open; with a
 * SignalingListener the socket is opened by the constructor.
 */
package com.dordeza.UVCCameraXacti.webrtc.awslab.tyrus;

import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import com.dordeza.UVCCameraXacti.webrtc.awslab.model.Event;
import com.dordeza.UVCCameraXacti.webrtc.awslab.model.Message;
import com.dordeza.UVCCameraXacti.webrtc.awslab.signaling.SignalingListener;
import com.google.gson.Gson;

import org.glassfish.tyrus.client.ClientManager;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

public class SignalingServiceWebSocketClient {

    /**
     * Signaling events for the WebRtc master session.
     */
    public interface MessageEventHandler {
        void onSdpOfferReceived(Event event);
        void onSdpAnswerReceived(Event event);
        void onICECandidateReceived(Event event);
        void onException(Exception e);
    }

    private final String uri;
    private final SignalingListener signalingListener;
    private final ExecutorService executorService;
    private final WebRtc webRtc;
    private final Gson gson = new Gson();
    private volatile Session session;

    public SignalingServiceWebSocketClient(String uri, MessageEventHandler handler, WebRtc webRtc) {
        this.uri = uri;
        this.webRtc = webRtc;
        this.executorService = Executors.newSingleThreadExecutor();
        this.signalingListener = new SignalingListener() {
            @Override
            public void onSdpOffer(Event offer) {
                handler.onSdpOfferReceived(offer);
            }

            @Override
            public void onSdpAnswer(Event answer) {
                handler.onSdpAnswerReceived(answer);
            }

            @Override
            public void onIceCandidate(Event iceCandidate) {
                handler.onICECandidateReceived(iceCandidate);
            }

            @Override
            public void onError(Event error) {
                handler.onException(new IOException("signaling error: " + new String(error.getData())));
            }

            @Override
            public void onException(Exception e) {
                handler.onException(e);
            }
        };
    }

    public SignalingServiceWebSocketClient(String uri, SignalingListener signalingListener, ExecutorService executorService) {
        this.uri = uri;
        this.webRtc = null;
        this.signalingListener = signalingListener;
        this.executorService = executorService;
        connect();
    }

    /**
     * Opens the socket and waits for the handshake. A failure is reported through the listener's
     * onException.
     */
    public void connect() {
        try {
            ClientManager client = ClientManager.createClient();
            session = client.connectToServer(new Endpoint() {
                @Override
                public void onOpen(Session session, EndpointConfig config) {
                    session.addMessageHandler(String.class,
                            message -> executorService.submit(() -> signalingListener.onMessage(message)));
                    if (webRtc != null) {
                        webRtc.setMStatus(WebRtc.Status.Connecting);
                    }
                }

                @Override
                public void onClose(Session session, CloseReason closeReason) {
                    SignalingServiceWebSocketClient.this.session = null;
                }

                @Override
                public void onError(Session session, Throwable thr) {
                    executorService.submit(() -> signalingListener.onException(
                            thr instanceof Exception ? (Exception) thr : new Exception(thr)));
                }
            }, ClientEndpointConfig.Builder.create().build(), URI.create(uri));
        } catch (Exception e) {
            executorService.submit(() -> signalingListener.onException(e));
        }
    }

    public void sendSdpAnswer(Message answer) {
        send(answer);
    }

    public void sendIceCandidate(Message candidate) {
        send(candidate);
    }

    private void send(Message message) {
        Session s = session;
        if (s == null || !s.isOpen()) {
            return;
        }
        String json = gson.toJson(message);
        synchronized (this) {
            try {
                s.getBasicRemote().sendText(json);
            } catch (IOException e) {
                executorService.submit(() -> signalingListener.onException(e));
            }
        }
    }

    /**
     * Closes the socket; the executor is stopped after the queued callbacks.
     */
    public void disconnect() {
        Session s = session;
        session = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
        executorService.shutdown();
    }
}
