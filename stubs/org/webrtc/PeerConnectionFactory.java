// Stand-in for libjingle's org.webrtc (its Android native libraries can't load here): see PeerConnection.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {

    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
                                                   boolean initializeVideo, boolean videoHwAcceleration) {
        return true;
    }

    /**
     * Ice servers and constraints are ignored here, unlike libjingle, whose peer connection is
     * configured with them.
     */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }
}
