// Stand-in for libjingle's org.webrtc (its Android native libraries can't load here): a channel
// opened by PeerConnection hands what it sends to its counterpart's observer in this process.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {

    public static class Init {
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
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    private volatile DataChannel counterpart;

    DataChannel(String label) {
        this.label = label;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    /** Delivers a copy of the buffer's remaining bytes to the other side; false when not open. */
    public boolean send(Buffer buffer) {
        DataChannel other = counterpart;
        if (state != State.OPEN || other == null || other.observer == null) {
            return false;
        }
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        other.observer.onMessage(new Buffer(ByteBuffer.wrap(bytes), buffer.binary));
        return true;
    }

    public void close() {
        DataChannel other = counterpart;
        counterpart = null;
        state = State.CLOSED;
        if (other != null) {
            other.counterpart = null;
            other.state = State.CLOSED;
        }
    }

    /** Called by PeerConnection once both sides are linked. */
    void open(DataChannel other) {
        counterpart = other;
        state = State.OPEN;
        if (observer != null) {
            observer.onStateChange();
        }
    }
}
