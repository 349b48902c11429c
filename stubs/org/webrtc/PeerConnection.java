// Stand-in for libjingle's org.webrtc: the served libjingle ships only Android native libraries,
// which can't load here. Connections of one process find each other through their session
// descriptions and link up directly: no network, ICE or media is involved.
package org.webrtc;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerConnection {

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public static class IceServer {
        public final String uri;

        public IceServer(String uri) {
            this.uri = uri;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    /** Every connection of this process, by the text of its local description. */
    private static final Map<String, PeerConnection> BY_LOCAL_DESCRIPTION = new ConcurrentHashMap<>();

    private final Observer observer;
    private final List<DataChannel> dataChannels = new CopyOnWriteArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private PeerConnection counterpart;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, newDescription()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null) {
            sdpObserver.onCreateFailure("no remote description");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, newDescription()));
    }

    private static String newDescription() {
        return "v=0\r\no=- " + UUID.randomUUID() + " 2 IN IP4 127.0.0.1\r\ns=-\r\n";
    }

    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        BY_LOCAL_DESCRIPTION.put(sdp.description, this);
        sdpObserver.onSetSuccess();
        linkWhenDescribed();
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        linkWhenDescribed();
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /** Candidates are not needed: linked connections reach each other directly. */
    public boolean addIceCandidate(IceCandidate candidate) {
        return true;
    }

    public boolean addStream(MediaStream stream) {
        return true;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        dataChannels.add(channel);
        return channel;
    }

    /** Tells a linked counterpart once that it is disconnected; its own close() then has no one to tell. */
    public void close() {
        PeerConnection other;
        synchronized (this) {
            other = counterpart;
            counterpart = null;
            if (localDescription != null) {
                BY_LOCAL_DESCRIPTION.remove(localDescription.description);
            }
        }
        if (other != null) {
            synchronized (other) {
                other.counterpart = null;
            }
            other.observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
        }
    }

    /**
     * Once this side has both descriptions, the connection whose local description is this side's
     * remote one, and whose remote description is this side's local one, is its counterpart.
     */
    private void linkWhenDescribed() {
        if (localDescription == null || remoteDescription == null || counterpart != null) {
            return;
        }
        PeerConnection other = BY_LOCAL_DESCRIPTION.get(remoteDescription.description);
        if (other == null || other.remoteDescription == null
                || !other.remoteDescription.description.equals(localDescription.description)) {
            return;
        }
        counterpart = other;
        other.counterpart = this;
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        other.observer.onIceConnectionChange(IceConnectionState.CONNECTED);

        PeerConnection offering = localDescription.type == SessionDescription.Type.OFFER ? this : other;
        PeerConnection answering = offering == this ? other : this;
        for (DataChannel channel : offering.dataChannels) {
            DataChannel received = new DataChannel(channel.label());
            answering.dataChannels.add(received);
            answering.observer.onDataChannel(received);
            channel.open(received);
            received.open(channel);
        }
    }
}
