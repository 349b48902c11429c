package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.utils.SharedPreferencesUtils;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.utils.Util;

import io.socket.emitter.Emitter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Routes Socket.IO events from the signalling server to WebRTC actions. Each listener is exposed
 * through a getter so that the socket client can register it.
 */
public class MessageHandler {

    private WebRtcClient webRtcClient;
    private HashMap<String, Command> commandMap;
    public MessageHandler(WebRtcClient webRtcClient) {
        this.webRtcClient = webRtcClient;
        this.commandMap = new HashMap<String, Command>();
        // Keys are the "type" field of signalling messages handled in onMessage. These four are
        // the only types dispatched, and the lookup there has no null check.
        commandMap.put("init", new CreateOfferCommand());
        commandMap.put("offer", new CreateAnswerCommand());
        commandMap.put("answer", new SetRemoteSDPCommand());
        commandMap.put("candidate", new AddIceCandidateCommand());
    }

    /*
     *  Quand le tablette reçoit cet event de la part du serveur, il reponds avec son id
     * */
    private Emitter.Listener onWhoIs = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The device registers as "parent" with its ANDROID_ID. The reconnect listener
            // registers as "child" instead.
            String deviceId = Settings.Secure.getString(webRtcClient.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                JSONObject object = new JSONObject();
                object.put("type", "parent");
                object.put("deviceId", deviceId);
                object.put("child", "");
                webRtcClient.getSocketClient().emit("auth", object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /*
     * Quand l'enfant s'authentifie au serveur, le serveur lui dit qui est le parent, on stock le socketIO du parent dans les shared preferences
     *  */
    private Emitter.Listener onChildIs = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("#WEBRTC", "onChildIs " + args[0].toString());
            String type = null;

            // The event argument is cast straight to JSONObject. A missing "deviceId" ends in the
            // catch block, and nothing is stored or sent.
            JSONObject object = (JSONObject) args[0];
            try {
                // TYPE_DATACHANNEL is optional. When it is absent, type stays null and is passed
                // to sendMessage as null.
                if (object.has("TYPE_DATACHANNEL")) {
                    type = object.getString("TYPE_DATACHANNEL");
                }
                String deviceId = object.getString("deviceId");
                SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(webRtcClient.getContext());
                sp.setStringValue("sp_paired_tablet_socket_id", deviceId);
                // "init" carries a null payload. onMessage does not read "payload" for this type.
                webRtcClient.sendMessage(type, deviceId, "init", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener ping = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("#WEBRTC", "ping");
        }
    };

    private Emitter.Listener reconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("#WEBRTC", "reconnect " + args[0].toString());
            // ANDROID_ID is read for user 0, not for the calling user.
            final String deviceId = Settings.Secure.getStringForUser(webRtcClient.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, 0);
            try {
                JSONObject object = new JSONObject();
                object.put("type", "child");
                object.put("deviceId", deviceId);
                object.put("child", "");

                webRtcClient.getSocketClient().emit("auth", object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public Emitter.Listener getEventConnect() {
        return eventConnect;
    }

    public Emitter.Listener getEventDisconnect() {
        return eventDisconnect;
    }

    private Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // This exact string is ignored. Any other first argument must be a JSONObject, or the
            // cast throws.
            if (args[0].equals("This is a message from the dark side.")) {
                return;
            } else {

                JSONObject json = (JSONObject) args[0];

                Peer peer = null;

                try {

                    String from = json.getString("from");
                    String type = json.getString("type");
                    Log.d("#WEBRTC", "onMessage: " + type);
                    JSONObject payload = null;

                    // "init" has no payload. Every other type must carry a "payload" object, or
                    // the whole message ends in the catch block.
                    if (!type.equals("init")) {
                        payload = json.getJSONObject("payload");
                    }

                    // A sender not yet in the peer list gets a new peer before its command runs.
                    // When findEndPoint returns 5, the message is dropped and no peer is created.
                    if (!webRtcClient.getPeersList().containsKey(from)) {
                        int endPoint = webRtcClient.findEndPoint();

                        if (endPoint != Constants.MAX_PEERS) {
                            peer = webRtcClient.addPeer(from, endPoint);
                            // The local stream is added before the command runs, so an offer or
                            // answer built from this message already includes it.
                            webRtcClient.addAudioStream();
                            peer.getPeerConnection().addStream(webRtcClient.getMediaStream());
                            commandMap.get(type).execute(from, payload);
                        }
                    } else {
                        commandMap.get(type).execute(from, payload);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("#WEBRTC", "onDisconnect");

            Intent serviceIntent = new Intent(webRtcClient.getContext(), WebRtcService.class);
            serviceIntent.setAction("ACTION_DISCONNECT_FROM_SERVER");

            // From API 26 on, the service is started through a scheduled job intent, because the
            // platform restricts startService from the background there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Util.scheduleJobIntent(webRtcClient.getContext(), serviceIntent);
            } else {
                webRtcClient.getContext().startService(serviceIntent);
            }
        }
    };


    public Emitter.Listener getPairingAuthorisation() {
        return pairingAuthorisation;
    }

    public Emitter.Listener getIsConnected() {
        return isConnected;
    }

    private Emitter.Listener pairingAuthorisation = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject json = (JSONObject) args[0];

            try {
                String childUIDPairing = json.getString("childUID");
                boolean authorisation = json.getBoolean("authorisation");
                Intent intent = new Intent("ATTENTE_AUTHORISATION");
                // The extra key is spelled "childIUD". Receivers must read that exact key.
                intent.putExtra("childIUD", childUIDPairing);
                intent.putExtra("authorised", authorisation);
                LocalBroadcastManager.getInstance(webRtcClient.getContext()).sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    private Emitter.Listener isConnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            JSONObject json = (JSONObject) args[0];

            try {
                String childUID = json.getString("childUID");
                boolean connected = json.getBoolean("connected");
                Intent intent = new Intent("IS_CONNECTED");
                intent.putExtra("childUID", childUID);
                intent.putExtra("connected", connected);
                // "child" is read and attached only when connected is true. When it is false, a
                // missing "child" field is accepted.
                if (connected) {
                    intent.putExtra("child", json.getString("child"));
                }
                webRtcClient.getContext().sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };


    private Emitter.Listener eventConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("#WEBRTC", "eventConnect");

        }
    };

    private Emitter.Listener eventDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("#WEBRTC", "eventDisconnect :" + args[0]);

        }
    };

    public Emitter.Listener getOnWhoIs() {
        return onWhoIs;
    }

    public Emitter.Listener getOnChildIs() {
        return onChildIs;
    }

    public Emitter.Listener getOnMessage() {
        return onMessage;
    }

    public Emitter.Listener getOnDisconnect() {
        return onDisconnect;
    }

    public Emitter.Listener getPing() {
        return ping;
    }


    public Emitter.Listener getReconnect() {
        return reconnect;
    }


    /**
     * One signalling step, chosen by message type. A JSONException thrown here is caught by
     * onMessage.
     */
    private interface Command {
        void execute(String peerId, JSONObject payload) throws JSONException;
    }

    private class CreateOfferCommand implements Command {
        public void execute(String peerId, JSONObject payload) throws JSONException {
            Log.d("#WEBRTC", "CreateOfferCommand");
            // The peer must already be in the list. onMessage adds it first for unknown senders.
            Peer peer = webRtcClient.getPeersList().get(peerId);
            peer.getPeerConnection().createOffer(peer, webRtcClient.getMediaConstraints());
        }
    }

    private class CreateAnswerCommand implements Command {
        public void execute(String peerId, JSONObject payload) throws JSONException {
            Log.d("#WEBRTC", "CreateAnswerCommand");
            Peer peer = webRtcClient.getPeersList().get(peerId);
            SessionDescription remoteSdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(payload.getString("type")), payload.getString("sdp"));
            // The remote offer is set before createAnswer, which needs a remote description. The
            // Peer's onCreateSuccess then sends the answer and sets it locally.
            peer.getPeerConnection().setRemoteDescription(peer, remoteSdp);
            peer.getPeerConnection().createAnswer(peer, webRtcClient.getMediaConstraints());
        }
    }

    private class SetRemoteSDPCommand implements Command {
        public void execute(String peerId, JSONObject payload) throws JSONException {
            Log.d("#WEBRTC", "SetRemoteSDPCommand");
            Peer peer = webRtcClient.getPeersList().get(peerId);
            SessionDescription remoteSdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(payload.getString("type")),
                    payload.getString("sdp"));
            peer.getPeerConnection().setRemoteDescription(peer, remoteSdp);
        }
    }

    private class AddIceCandidateCommand implements Command {
        public void execute(String peerId, JSONObject payload) throws JSONException {
            Log.d("#WEBRTC", "AddIceCandidateCommand");
            PeerConnection pc = webRtcClient.getPeersList().get(peerId).getPeerConnection();
            // Candidates that arrive before the remote description are discarded, not queued.
            if (pc.getRemoteDescription() != null) {
                // The keys id, label and candidate match what Peer.onIceCandidate sends.
                IceCandidate candidate = new IceCandidate(
                        payload.getString("id"),
                        payload.getInt("label"),
                        payload.getString("candidate")
                );
                pc.addIceCandidate(candidate);
            }
        }
    }
}
