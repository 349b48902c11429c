package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC;

import android.content.Intent;
import android.util.Log;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.utils.FileUtils;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * One remote participant. It owns its PeerConnection and receives that connection's SDP, ICE and
 * data channel callbacks.
 */
public class Peer implements SdpObserver, PeerConnection.Observer, DataChannel.Observer {

    private PeerConnection peerConnection;
    private int endPoint;
    private String id;
    private WebRtcClient webRtcClient;
    private DataChannel dataChannel;

    /**
     * On crée un nouveau peer
     *
     * @param webRtcClient WebRctClient
     * @param id           une valeur unique
     */
    public Peer(WebRtcClient webRtcClient, String id, int endPoint) {
        this.webRtcClient = webRtcClient;
        // webRtcClient is assigned first because it supplies the factory, the ICE servers and the
        // constraints.
        this.peerConnection = this.webRtcClient
                .getPeerConnectionFactory()
                .createPeerConnection(this.webRtcClient.getIceServers(), this.webRtcClient.getMediaConstraints(), this);
        this.id = id;
        this.endPoint = endPoint;
        this.webRtcClient.getRtcListener().onStatusChanged("STATE_PEER_CONNECTING");
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    public String getId() {
        return id;
    }

    public int getEndPoint() {
        return endPoint;
    }

    public DataChannel getDataChannel() {
        return dataChannel;
    }

    public void createDataChannel(String type) {
        // The type becomes the channel label. onStateChange reacts only to the label
        // "TYPE_DATACHANNEL_MESSAGE".
        this.dataChannel = peerConnection.createDataChannel(type, new DataChannel.Init());
        this.dataChannel.registerObserver(this);
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", sdp.type.canonicalForm());
            payload.put("sdp", sdp.description);

            webRtcClient.sendMessage(null, id, sdp.type.canonicalForm(), payload);
            peerConnection.setLocalDescription(this, sdp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSetSuccess() {

    }

    @Override
    public void onCreateFailure(String s) {

    }

    @Override
    public void onSetFailure(String s) {

    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Log.d("#WEBRTC", "onSignalingChange : " + signalingState.toString());
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Log.d("#WEBRTC", "onIceConnectionChange : " + iceConnectionState.toString());

        // Only DISCONNECTED removes the peer. FAILED only reports a status, and the peer stays in
        // the list.
        if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
            webRtcClient.getRtcListener().onStatusChanged("STATE_PEER_DISCONNECTED");

            webRtcClient.removePeer(id);
        } else if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
            webRtcClient.getRtcListener().onStatusChanged("STATE_PEER_CONNECTED");
        } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
            webRtcClient.getRtcListener().onStatusChanged("STATUS_PEER_FAILED");
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Log.d("#WEBRTC", "onIceCandidate : " + iceCandidate.toString());
        try {
            JSONObject payload = new JSONObject();
            // The keys label, id and candidate must match what AddIceCandidateCommand reads.
            payload.put("label", iceCandidate.sdpMLineIndex);
            payload.put("id", iceCandidate.sdpMid);
            payload.put("candidate", iceCandidate.sdp);

            webRtcClient.sendMessage(null, id, "candidate", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        Log.d("#WEBRTC", "onAddStream : " + mediaStream.label());
        // The listener gets endPoint plus one. For example, endPoint 0 is reported as 1.
        webRtcClient.getRtcListener().onAddRemoteStream(mediaStream, endPoint + 1);
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        Log.d("#WEBRTC", "onRemoveStream : " + mediaStream.label());
        // Losing a remote stream removes the whole peer.
        webRtcClient.removePeer(id);
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        Log.d("#WEBRTC", "onDataChannel : " + dataChannel.label());
        // A channel opened by the remote side replaces any channel created locally. The same
        // observer is registered on it.
        this.dataChannel = dataChannel;
        this.dataChannel.registerObserver(this);
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    @Override
    public void onBufferedAmountChange(long l) {

    }

    @Override
    public void onStateChange() {
        // This reads the current dataChannel field. After a replacement, it reports the newest
        // channel.
        Log.d("#WEBRTC", "dataChannel : " + dataChannel.label() + " - onStateChange : " + dataChannel.state().toString());

        // The connected and disconected strings are spelled as receivers expect. CLOSED and
        // CONNECTING states send no broadcast.
        if (dataChannel.state().equals(DataChannel.State.OPEN) && dataChannel.label().equals("TYPE_DATACHANNEL_MESSAGE")) {
            Intent intent = new Intent("ChildConnectionStatusChange");
            intent.putExtra("etat", "connected");
            webRtcClient.getContext().sendBroadcast(intent);
        } else if (dataChannel.state().equals(DataChannel.State.CLOSING) && dataChannel.label().equals("TYPE_DATACHANNEL_MESSAGE")) {
            Intent intent = new Intent("ChildConnectionStatusChange");
            intent.putExtra("etat", "disconected");
            webRtcClient.getContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        Log.d("#WEBRTC", "Peer " + id + " - onMessage");

        ByteBuffer data = buffer.data;
        // get reads capacity() bytes, so the buffer's position must be 0 and its limit must equal
        // its capacity. Otherwise it throws BufferUnderflowException.
        byte[] bytes = new byte[data.capacity()];
        data.get(bytes);

        if (!buffer.binary) {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String jsonMsg = new String(bytes);
            JSONObject json = null;

            SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(webRtcClient.getContext());

            try {
                json = new JSONObject(jsonMsg);
                final Intent serviceIntent = new Intent(webRtcClient.getContext(), WebRtcService.class);

                // Messages without "type", and unknown types, are ignored.
                if (json.has("type")) {
                    switch (json.getString("type")) {
                        case "reply_phone":
                            Intent reply = new Intent("com.belnotia.interractive.REPLY_PHONE");
                            webRtcClient.getContext().sendBroadcast(reply);
                            break;

                        case "not_reply_phone":
                            Intent not_reply = new Intent("com.belnotia.interractive.NOT_REPLY_PHONE");
                            webRtcClient.getContext().sendBroadcast(not_reply);
                            break;

                        case "end_call":
                            Intent endIntent = new Intent("com.belnotia.interractive.END_CALL");
                            webRtcClient.getContext().sendBroadcast(endIntent);
                            break;

                        case "player":
                            serviceIntent.setAction("ACTION_NEXT_TURN");
                            // The whole raw message is forwarded as the "game" extra, not only its
                            // fields.
                            serviceIntent.putExtra("game", jsonMsg);

                            webRtcClient.getContext().startService(serviceIntent);
                            break;

                        case "newgame":
                            serviceIntent.setAction("ACTION_START_PLAYING");

                            webRtcClient.getContext().startService(serviceIntent);
                            break;

                        case "commande":
                            String command = json.getString("commande");
                            // Only "startVideo" triggers a broadcast. Other commands are ignored.
                            switch (command) {
                                case "startVideo":
                                    Intent startVideo = new Intent("com.belnotia.interractive.START_CHILD_VIDEO");
                                    webRtcClient.getContext().sendBroadcast(startVideo);
                                    break;
                            }
                            break;
                        case "message":

                            break;

                        case "music":
                            String commande = json.getString("commande");

                            switch (commande) {
                                case "listMusic":
                                    // The action string is used exactly as written here, comma
                                    // included. Receivers must match it.
                                    Intent intent = new Intent("com.belnotia.interactive,RECEIVE_LIST_MP3");
                                    intent.putExtra("listMusic", json.getString("listMusic"));
                                    webRtcClient.getContext().sendBroadcast(intent);
                            }
                            break;

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Binary payload: save it to a media file
            File pictureFile = FileUtils.getOutputMediaFile(webRtcClient.getContext());
            // When no output file is available, the binary data is dropped.
            if (pictureFile == null) {
                return;
            }

            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                fos.write(bytes);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isInStringList(String string, String list) {
        boolean result = false;

        if (list != null && !list.equals("")) {
            String[] tab = list.split(";");
            if (tab.length > 0) {

                for (int i = 0; i < tab.length; i++) {
                    if (tab[i].equals(string)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }
}
