// Stand-in for libjingle's org.webrtc (its Android native libraries can't load here): see PeerConnection.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
