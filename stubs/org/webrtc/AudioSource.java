// Stand-in for libjingle's org.webrtc (its Android native libraries can't load here): no audio
// is captured here.
package org.webrtc;

public class AudioSource {
}
