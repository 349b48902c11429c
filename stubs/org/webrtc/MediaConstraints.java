// Stand-in for libjingle's org.webrtc (its Android native libraries can't load here): see PeerConnection.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<>();
    public final List<KeyValuePair> optional = new LinkedList<>();
}
