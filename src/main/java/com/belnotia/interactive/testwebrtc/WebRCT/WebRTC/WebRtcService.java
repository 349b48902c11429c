/*
 * Runs the parent's WebRTC link as a started and bound service. onStartCommand dispatches on the
 * intent action. Connection, pairing and child-lookup requests go to WebRtcClient, remote-control
 * actions become small JSON objects sent over the data channel, and the two local game actions are
 * broadcast back to the activity. As the listener of its own client, it records the last peer
 * status and passes each event on to the listeners that bound screens register. onCreate builds
 * the client, so it must run before any command.
 */
package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;

/**
 * Owns the one WebRtcClient. The screens send it intent actions: signalling requests go to the
 * server, the others are sent to the child over the data channel. What the client reports goes
 * on to the listeners the bound screens add.
 */
public class WebRtcService extends Service implements WebRtcListener {

    /**
     * Returned by onBind; a bound screen calls getService on it to reach this instance directly.
     */
    private final IBinder mBinder = new WebRtcBinder();
    // Listeners are called from the socket thread while screens add and remove them.
    private final List<WebRtcListener> mListeners = new CopyOnWriteArrayList<>();
    private WebRtcClient mWebRtcClient;
    /**
     * Changes only in onStatusChanged, so a screen that binds late can read the current state with
     * getStatusPeerConnection.
     */
    private String mStatusPeerConnection = "STATE_PEER_DISCONNECTED";

    public class WebRtcBinder extends Binder {
        public WebRtcService getService() {
            return WebRtcService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Passes this service as both context and listener, so every client event comes back
        // through the three callbacks at the end of this class.
        mWebRtcClient = new WebRtcClient(this, this, true, false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A new object is built for each command and filled only by the case that needs it; if
            // a put fails, the catch below drops that command.
            JSONObject json = new JSONObject();
            switch (intent.getAction()) {
                case "ACTION_CONNECTION_TO_SERVER":
                    // Connecting only when the socket is down lets screens send this action each
                    // time they open without opening a second socket.
                    if (!mWebRtcClient.getSocketClient().connected()) {
                        mWebRtcClient.getSocketClient().connect();
                    }
                    break;
                case "ACTION_WHO_IS_CHILD":
                    mWebRtcClient.askWhoIsChild("TYPE_DATACHANNEL_MESSAGE", intent.getStringExtra("EXTRA_ANDROID_ID"));
                    break;
                case "IS_CONNECTED":
                    mWebRtcClient.isConnected(intent.getStringExtra("childUID"));
                    break;
                case "PAIRING_REQUEST":
                    mWebRtcClient.pairingRequest(intent.getStringExtra("childUID"));
                    break;
                case "PAIRING_TENTATIVE":
                    mWebRtcClient.pairingTentative(intent.getStringExtra("childUID"), intent.getStringExtra("code"));
                    break;
                case "ACTION_STOP_CONNEXION":
                // Both actions end in the same onDestroy call on the client, so stopping the
                // connection and leaving the server are handled alike here.
                case "ACTION_DISCONNECT_FROM_SERVER":
                    mWebRtcClient.onDestroy();
                    break;

                case "ACTION_SEND_MESSAGE":
                    json.put("type", "message");
                    json.put("parentName", intent.getStringExtra("parentName"));
                    // A missing extra sends avatar 0, the first entry of Avatar's array.
                    json.put("parentAvatar", intent.getIntExtra("parentAvatar", 0));
                    json.put("message", intent.getStringExtra("message"));
                    mWebRtcClient.sendMessageToChild(json.toString());
                    break;
                case "ACTION_SEND_PICTURE":
                    json.put("type", "picture");
                    json.put("picture", intent.getStringExtra("picture"));
                    mWebRtcClient.sendMessageToChild(json.toString());
                    break;
                case "APPEL":
                    json.put("type", "call");
                    json.put("parentName", intent.getStringExtra("parentName"));
                    json.put("parentAvatar", intent.getIntExtra("parentAvatar", 0));
                    mWebRtcClient.sendMessageToChild(json.toString());
                    break;
                case "CALL_END":
                    json.put("type", "end_call");
                    mWebRtcClient.sendMessageToChild(json.toString());
                    break;
                case "ACTION_WHAT_LIST_MUSIC":
                    json.put("type", "music");
                    json.put("commande", "listMusic");
                    mWebRtcClient.sendMessageToChild(json.toString());
                    break;
                case "ACTION_SEND_MUSIC":
                    json.put("type", "music");
                    json.put("commande", "sendMusic");
                    json.put("file", intent.getStringExtra("file"));
                    mWebRtcClient.sendMessageToChild(json.toString());
                    break;
                case "SOUND_LEVEL_CHANGE":
                    json.put("type", "commande");
                    json.put("commande", "soundLevel");
                    // The level is a step passed on as it is; the tests send 1 for volume up and
                    // -1 for volume down.
                    json.put("SoundLevel", intent.getIntExtra("SoundLevel", 0));
                    mWebRtcClient.sendMessageToChild(json.toString());
                    break;
                case "SHUTDOWN":
                    json.put("type", "commande");
                    json.put("commande", "shutdown");
                    mWebRtcClient.sendMessageToChild(json.toString());
                    break;
                // the game messages are built by PlayingFragment and sent as they are
                case "ACTION_NEXT_TURN_OTHER":
                case "ACTION_START_PLAYING_OTHER":
                    mWebRtcClient.sendMessageToChild(intent.getStringExtra("message"));
                    break;

                // the board the child played, for ControlActivity to show
                case "ACTION_NEXT_TURN":
                    Intent nextTurn = new Intent("ACTION_NEXT_TURN");
                    nextTurn.putExtra("game", intent.getStringExtra("game"));
                    sendBroadcast(nextTurn);
                    break;
                // a fresh board, with the cross to play first
                case "ACTION_START_PLAYING":
                    // Keys "0" to "8" are the nine tiles, each set to EMPTY_TILE before the player
                    // to move is added.
                    for (int i = 0; i < 9; i++) {
                        json.put(String.valueOf(i), Constants.EMPTY_TILE);
                    }
                    json.put("player", Constants.CROSS_TILE);
                    Intent startPlaying = new Intent("ACTION_START_PLAYING");
                    startPlaying.putExtra("game", json.toString());
                    sendBroadcast(startPlaying);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // killing it, so the switch is only reached with a real intent.
        return START_NOT_STICKY;
    }

    public WebRtcClient getWebRtcClient() {
        return mWebRtcClient;
    }

    public String getStatusPeerConnection() {
        return mStatusPeerConnection;
    }

    public void addWebRtcListener(WebRtcListener listener) {
        mListeners.add(listener);
    }

    public void removeWebRtcListener(WebRtcListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onStatusChanged(String newStatus) {
        // The status is stored before the listeners are called, so a listener that reads
        // getStatusPeerConnection during its callback already sees the new value.
        mStatusPeerConnection = newStatus;
        // Iterating the copy-on-write list walks a snapshot, so a listener can remove itself
        // inside its callback without breaking the loop.
        for (WebRtcListener listener : mListeners) {
            listener.onStatusChanged(newStatus);
        }
    }

    @Override
    public void onAddRemoteStream(MediaStream remoteStream, int endPoint) {
        for (WebRtcListener listener : mListeners) {
            listener.onAddRemoteStream(remoteStream, endPoint);
        }
    }

    @Override
    public void onRemoveRemoteStream(int endPoint) {
        for (WebRtcListener listener : mListeners) {
            listener.onRemoveRemoteStream(endPoint);
        }
    }
}
