/*
 * Stand-in for the Kinesis Video signaling service (AWS, a server that cannot be had here): the
 * WebSocket endpoint of the signaling channels, on loopback (Tyrus server). A client joins a
 * channel by the query of its URL: X-Amz-ChannelARN names the channel and X-Amz-ClientId a viewer;
 * the master (the camera) gives no client id, and a new master takes the place of the old one.
 * Messages are relayed as the service relays them: what a viewer sends ({"action", "messagePayload"})
 * goes to the channel's master, what the master sends goes to the viewer named in
 * "recipientClientId", each as {"messageType", "senderClientId", "messagePayload"}. A message to
 * nobody is dropped. The pre-signed URL is not checked.
 * CloudServer starts it and hands its address out as the channels' endpoint.
 */
package com.dordeza.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.glassfish.tyrus.server.Server;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

@ServerEndpoint("/")
public class SignalingServer {
    /** The open sessions by channel and client id ("" for the master). */
    private static final Map<String, Session> clients = new ConcurrentHashMap<>();

    /** Starts the service on a free loopback port; ws://127.0.0.1:{@code getPort()} reaches it. */
    public static Server start() throws Exception {
        Server server = new Server("127.0.0.1", -1, "/", null, SignalingServer.class); // -1: any free port
        server.start();
        return server;
    }

    private static String param(Session session, String name) {
        List<String> values = session.getRequestParameterMap().get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static String key(String channel, String clientId) {
        return channel + "\n" + clientId;
    }

    @OnOpen
    public void open(Session session) throws IOException {
        String channel = param(session, "X-Amz-ChannelARN");
        if (channel.isEmpty()) {
            session.close(new CloseReason(CloseReason.CloseCodes.CANNOT_ACCEPT, "X-Amz-ChannelARN is required"));
            return;
        }
        session.getUserProperties().put("key", key(channel, param(session, "X-Amz-ClientId")));
        Session old = clients.put((String) session.getUserProperties().get("key"), session);
        if (old != null) old.close();
    }

    @OnClose
    public void close(Session session) {
        Object key = session.getUserProperties().get("key");
        if (key != null) clients.remove(key, session);
    }

    @OnMessage
    public void message(Session session, String text) throws IOException {
        JsonObject in = JsonParser.parseString(text).getAsJsonObject();
        String channel = param(session, "X-Amz-ChannelARN");
        String sender = param(session, "X-Amz-ClientId");
        // a viewer speaks to the master; the master to the viewer it names
        String recipient = sender.isEmpty() && in.has("recipientClientId") ? in.get("recipientClientId").getAsString() : "";
        if (sender.isEmpty() && recipient.isEmpty()) return;
        Session to = clients.get(key(channel, recipient));
        if (to == null || !to.isOpen()) return;
        JsonObject out = new JsonObject();
        out.addProperty("messageType", in.get("action").getAsString());
        out.addProperty("senderClientId", sender);
        out.add("messagePayload", in.get("messagePayload"));
        synchronized (to) {
            to.getBasicRemote().sendText(out.toString());
        }
    }
}
