// Stand-in for libjingle's org.webrtc (its Android native libraries can't load here): no audio
// is carried here.
package org.webrtc;

public class AudioTrack {
    public final String id;

    AudioTrack(String id) {
        this.id = id;
    }
}
