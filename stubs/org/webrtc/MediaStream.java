// Stand-in for libjingle's org.webrtc (its Android native libraries can't load here): see PeerConnection.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new LinkedList<>();
    private final String label;

    MediaStream(String label) {
        this.label = label;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public String label() {
        return label;
    }
}
