// Stand-in for the child's tablet (a device, not rebuilt here): it connects to the signalling
// server as a child, answers the parent's "init" with a WebRTC offer through the org.webrtc
// stand-in, prints every data-channel message it gets and sends the replies a run plays for it.
package childtablet;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class ChildTablet implements PeerConnection.Observer, SdpObserver, DataChannel.Observer {

    private final String uid;
    private final Socket socket;
    private final PeerConnectionFactory factory = new PeerConnectionFactory();
    /** Every data-channel message received: the text, or "binary" and its size. */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private PeerConnection peerConnection;
    private DataChannel dataChannel;
    private String parent;

    public ChildTablet(String serverUrl, String uid) throws URISyntaxException {
        this.uid = uid;
        IO.Options options = new IO.Options();
        options.forceNew = true;
        socket = IO.socket(serverUrl, options);
        socket.on("whois", args -> {
            JSONObject auth = new JSONObject();
            try {
                auth.put("type", "child");
                auth.put("deviceId", uid);
                auth.put("child", "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            socket.emit("auth", auth);
        });
        socket.on("message", args -> onSignal((JSONObject) args[0]));
        socket.connect();
    }

    private void onSignal(JSONObject json) {
        try {
            switch (json.getString("type")) {
                case "init":
                    parent = json.getString("from");
                    peerConnection = factory.createPeerConnection(new LinkedList<>(), new MediaConstraints(), this);
                    dataChannel = peerConnection.createDataChannel(json.getString("TYPE_DATACHANNEL"), new DataChannel.Init());
                    dataChannel.registerObserver(this);
                    peerConnection.createOffer(this, new MediaConstraints());
                    break;
                case "answer":
                    JSONObject payload = json.getJSONObject("payload");
                    peerConnection.setRemoteDescription(this, new SessionDescription(
                            SessionDescription.Type.fromCanonicalForm(payload.getString("type")), payload.getString("sdp")));
                    break;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a message to the parent over the data channel; false when no channel is open. */
    public boolean send(byte[] data, boolean binary) {
        return dataChannel != null && dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(data), binary));
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isConnected() {
        return dataChannel != null && dataChannel.state() == DataChannel.State.OPEN;
    }

    public void close() {
        socket.close();
        if (peerConnection != null) {
            peerConnection.close();
        }
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        peerConnection.setLocalDescription(this, sdp);
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", sdp.type.canonicalForm());
            payload.put("sdp", sdp.description);
            JSONObject message = new JSONObject();
            message.put("to", parent);
            message.put("type", sdp.type.canonicalForm());
            message.put("payload", payload);
            socket.emit("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.get(bytes);
        String message = buffer.binary ? "binary " + bytes.length : new String(bytes, StandardCharsets.UTF_8);
        System.out.println("child tablet " + uid + " got: " + message);
        messages.add(message);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        System.out.println("child tablet " + uid + ": " + newState);
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onSetFailure(String error) {
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }

    @Override
    public void onDataChannel(DataChannel channel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    @Override
    public void onBufferedAmountChange(long previousAmount) {
    }

    @Override
    public void onStateChange() {
    }
}
