// Stand-in for libjingle's org.webrtc (its Android native libraries can't load here): no video
// is captured here, so there is nothing to stop or restart.
package org.webrtc;

public class VideoSource {

    public void stop() {
    }

    public void restart() {
    }
}
