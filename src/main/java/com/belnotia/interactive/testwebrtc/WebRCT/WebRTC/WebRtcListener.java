package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC;

import org.webrtc.MediaStream;

/**
 * What WebRtcClient and its peers report: the peer status strings (STATE_PEER_CONNECTING,
 * STATE_PEER_CONNECTED, STATE_PEER_DISCONNECTED, STATUS_PEER_FAILED) and remote streams.
 */
public interface WebRtcListener {

    void onStatusChanged(String newStatus);

    void onAddRemoteStream(MediaStream remoteStream, int endPoint);

    void onRemoveRemoteStream(int endPoint);
}
