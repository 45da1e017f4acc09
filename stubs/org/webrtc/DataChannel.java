// Stand-in for org.webrtc.DataChannel (Google WebRTC, SCTP): channels come in linked pairs; what one end sends
// reaches the observer of the other end.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);
        void onStateChange();
        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final String label;
    private DataChannel peer;
    private Observer observer;
    /**
     * Starts OPEN; WebRTC channels start CONNECTING.
     */
    private State state = State.OPEN;

    DataChannel(String label) {
        this.label = label;
    }

    /** Makes two linked ends of one channel. */
    static DataChannel[] pair(String label) {
        DataChannel a = new DataChannel(label);
        DataChannel b = new DataChannel(label);
        a.peer = b;
        b.peer = a;
        return new DataChannel[] {a, b};
    }

    public String label() {
        return label;
    }

    public synchronized State state() {
        return state;
    }

    public synchronized void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public synchronized void unregisterObserver() {
        observer = null;
    }

    public boolean send(Buffer buffer) {
        DataChannel to = peer;
        if (state() != State.OPEN || to == null || to.state() != State.OPEN) return false;
        ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data.duplicate());
        copy.flip();
        Observer o;
        synchronized (to) {
            o = to.observer;
        }
        // Runs synchronously on the sender's thread, not on WebRTC's network thread.
        if (o != null) o.onMessage(new Buffer(copy, buffer.binary));
        return true;
    }

    public void close() {
        Observer o;
        synchronized (this) {
            // Only this end closes and the peer's observer hears nothing; WebRTC closes both ends.
            state = State.CLOSED;
            o = observer;
        }
        if (o != null) o.onStateChange();
    }

    public void dispose() {
        close();
    }
}
