/*
 * Owns one socket.io signaling connection and one WebRTC PeerConnectionFactory, and tracks remote
 * peers in a map keyed by id alongside five numbered endpoint slots. The constructor sets up
 * WebRTC globals and the factory, opens a TLS socket whose server events are routed to
 * MessageHandler callbacks, adds a STUN server and sets offer constraints. Signaling messages are
 * sent with socket emits that carry this device's ANDROID_ID. Data goes through each Peer's
 * DataChannel as text or binary buffers. addPeer, removePeer and findEndPoint keep the map and the
 * slot array in step, and onDestroy removes every peer.
 */
package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.utils.SharedPreferencesUtils;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSource;

public class WebRtcClient {

    /**
     * Number of endpoint slots; findEndPoint returns this value itself when no slot is free.
     */
    private static final int MAX_PEER = 5;

    private WebRtcListener mListener;
    /**
     * Slot i is true while a peer holds endpoint i; valid indices run from 0 to MAX_PEER - 1.
     */
    private boolean mEndpointsList[] = new boolean[MAX_PEER];
    /**
     * Keyed by the remote id given to addPeer; the paired child's entry is found by the socket id
     * stored in shared preferences.
     */
    private HashMap<String, Peer> mPeersList = new HashMap<>();
    private LinkedList<PeerConnection.IceServer> mIceServers = new LinkedList<>();
    private PeerConnectionFactory mPeerConnectionFactory;
    private MediaConstraints mMediaConstraints = new MediaConstraints();
    private Socket mSocketClient;
    private VideoSource mVideoSource;
    private MediaStream mMediaStream;
    private Context mContext;


    public WebRtcClient(Context context, WebRtcListener listener, boolean audio, boolean video){
        mContext = context;
        mListener = listener;
        // Prepare the PeerConnectionFactory
        PeerConnectionFactory.initializeAndroidGlobals(listener, audio, video, true);
        mPeerConnectionFactory = new PeerConnectionFactory();
        // Init socket.io connection
        initSocketConnection();
        // add STUN servers to IceServers
        initIceServers();
        // MediaConstraints
        mMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        mMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        mMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
    }



    public Context getContext(){
        return mContext;
    }

    public Socket getSocketClient(){
        return mSocketClient;
    }

    public PeerConnectionFactory getPeerConnectionFactory(){
        return mPeerConnectionFactory;
    }

    public WebRtcListener getRtcListener(){
        return mListener;
    }

    public MediaStream getMediaStream(){
        return mMediaStream;
    }

    public MediaConstraints getMediaConstraints(){
        return mMediaConstraints;
    }

    public LinkedList<PeerConnection.IceServer> getIceServers() {
        return mIceServers;
    }

    public HashMap<String, Peer> getPeersList(){
        return mPeersList;
    }


    private void initIceServers(){
        // Google's public STUN server, used by peers to discover their public address.
        mIceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302"));
    }


    private void initSocketConnection(){
        // init handler
        MessageHandler messageHandler = new MessageHandler(this);
        // init ssl socket
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the platform's default trusted
            // certificate authorities.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .hostnameVerifier(defaultHostnameVerifier)
                    .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager)trustManagers[0]).build();

            // Set as defaults before IO.socket so the socket created next uses this OkHttp client
            // for both its websocket and HTTP polling transports.
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);
            Log.d("#WEBRTC", "--> " + "NEW SOCKET CREATED");

            // The system property webrtc.signaling.url overrides the server URL; otherwise the
            // constant is used.
            mSocketClient = IO.socket(System.getProperty("webrtc.signaling.url", Constants.WEBRTC_SIGNALING_SERVER_URL));
        }
        catch (URISyntaxException ex){
            ex.printStackTrace();
        }
        catch (NoSuchAlgorithmException ex){
            ex.printStackTrace();
        }
        catch (KeyManagementException ex){
            ex.printStackTrace();
        }
        catch (KeyStoreException ex){
            ex.printStackTrace();
        }
        // register the handler
        mSocketClient.on("whois", messageHandler.getOnWhoIs());
        mSocketClient.on("childis", messageHandler.getOnChildIs());
        mSocketClient.on("message", messageHandler.getOnMessage());
        mSocketClient.on("disconnect", messageHandler.getOnDisconnect());
        mSocketClient.on("pairingAuthorisation", messageHandler.getPairingAuthorisation());
        mSocketClient.on("isConnected", messageHandler.getIsConnected());

        mSocketClient.on(Socket.EVENT_CONNECT, messageHandler.getEventConnect());
        mSocketClient.on(Socket.EVENT_DISCONNECT, messageHandler.getEventDisconnect());
        mSocketClient.on(Socket.EVENT_PING, messageHandler.getPing());
        // Connect
        mSocketClient.connect();
    }


    // sendMessage to socket
    public void sendMessage(String socketId, String to, String type, JSONObject message){
        // The message carries TYPE_DATACHANNEL only when socketId is non-null, followed by
        // deviceId, to, type and payload.
        JSONObject jsonMessage = new JSONObject();
        try{
            if(socketId != null)
                jsonMessage.put("TYPE_DATACHANNEL", socketId);
            // ANDROID_ID identifies this device to the signaling server; pairingRequest and
            // pairingTentative send it as deviceUID.
            jsonMessage.put("deviceId", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonMessage.put("to", to);
            jsonMessage.put("type", type);
            jsonMessage.put("payload", message);
            mSocketClient.emit("message", jsonMessage);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }


    // Pairing request
    public void pairingRequest(String childUID){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("childUID", childUID);
            jsonObject.put("deviceUID", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            mSocketClient.emit("pairingRequest", jsonObject);
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }
    }
    // Pairing tentative
    public void pairingTentative(String childUID, String code){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("childUID", childUID);
            jsonObject.put("deviceUID", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            // The code is sent exactly as SecurityCodeFragment joined it, with no length check.
            jsonObject.put("securityCode", code);
            mSocketClient.emit("pairingTentative", jsonObject);
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }
    }
    // send a question to socket: for child connection established
    public void isConnected(String childUID){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("childUID", childUID);
            mSocketClient.emit("isConnected", jsonObject);
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }
    }




    // send message as dataChannel to child
    public void sendMessageToChild(String message){


        SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(mContext);
        // The paired child's peer is looked up by the socket id saved under
        // "sp_paired_tablet_socket_id"; with no such peer or no data channel yet, nothing is sent.
        Peer peer = getPeersList().get(sharedPreferencesUtils.getStringValue("sp_paired_tablet_socket_id"));

        if(peer != null){
            // The string is encoded with the platform default charset and sent with binary set to
            // false, so the receiver sees a text message.
            byte[] msgData = message.getBytes();
            ByteBuffer bytes = ByteBuffer.wrap(msgData);
            if (peer.getDataChannel() != null)
                peer.getDataChannel().send(new DataChannel.Buffer(bytes, false));
        }
    }
    // send file as dataChannel to child
    public void sendFileToChild(File file){
        SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(mContext);
        Peer peer = getPeersList().get(sharedPreferencesUtils.getStringValue("sp_paired_tablet_socket_id"));

        if(peer != null){
            byte[] fileBytes = convertFileToByteArray(file);
            ByteBuffer bytes = ByteBuffer.wrap(fileBytes);
            if (peer.getDataChannel() != null)
                peer.getDataChannel().send(new DataChannel.Buffer(bytes, true));
        }
    }


    // send message as dataChannel to parents
    public void sendMessageToParents(String message){
        // Sends the same text bytes to every peer that has a data channel; null entries and peers
        // without a channel are skipped.
        for(Peer peer : mPeersList.values()) {
            if(peer != null){
                byte[] msgData = message.getBytes();
                ByteBuffer bytes = ByteBuffer.wrap(msgData);
                if (peer.getDataChannel() != null)
                    peer.getDataChannel().send(new DataChannel.Buffer(bytes, false));
            }
        }
    }
    // send file as dataChannel to parents
    public void sendFileToParents(File file){
        for(Peer peer : mPeersList.values()) {
            if(peer != null){
                // The file is read again for each peer, once per iteration.
                byte[] fileBytes = convertFileToByteArray(file);
                ByteBuffer bytes = ByteBuffer.wrap(fileBytes);
                if (peer.getDataChannel() != null)
                    peer.getDataChannel().send(new DataChannel.Buffer(bytes, true));
            }
        }
    }



    // Convert file into ByteArray
    private byte[] convertFileToByteArray(File file){
        // The array is sized from the file length cast to int; if the file cannot be opened, a
        // zero-filled array of that length is returned.
        byte[] byteArray = new byte[(int) file.length()];

        try{
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            bufferedInputStream.read(byteArray, 0, byteArray.length);
            bufferedInputStream.close();
        }
        catch (FileNotFoundException ex){
            ex.printStackTrace();
        }
        catch (IOException ex){
            ex.printStackTrace();
        }

        return byteArray;
    }


    /**
     * Asks the server which child belongs to the given socket and device, using the same key names
     * as sendMessage.
     */
    public void askWhoIsChild (String socketId, String deviceUID){
        // prepare message
        JSONObject jsonMessage = new JSONObject();
        try{
            jsonMessage.put("TYPE_DATACHANNEL", socketId);
            jsonMessage.put("deviceId", deviceUID);
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }
        // emit message
        mSocketClient.emit("whoischild", jsonMessage);
    }


    // add a newPeer to peer list
    public Peer addPeer(String id, int endPoint) {
        Log.d("#WEBRTC", "New peer : " + id);
        // Calling addPeer again with an existing id returns the existing Peer, but the given slot
        // is still marked taken; for example, addPeer("a", 2) marks slot 2.
        Peer peer = mPeersList.get(id);
        // create a new Peer corresponding to the receiver ID
        if(peer == null){
            peer = new Peer(this, id, endPoint);
            mPeersList.put(id, peer);
        }
        // update end_point list corresponding to the new ID
        mEndpointsList[endPoint] = true;
        return peer;
    }

    // remove a peer from the list by its ID
    public void removePeer(String id){
        // The listener is told first, using the peer's endpoint, so the UI can drop that stream
        // before the connection and data channel close; the entry and its slot are then freed.
        Peer peer = mPeersList.get(id);
        mListener.onRemoveRemoteStream(peer.getEndPoint());
        peer.getPeerConnection().close();
        if(peer.getDataChannel() != null)
            peer.getDataChannel().close();
        mPeersList.remove(peer.getId());
        mEndpointsList[peer.getEndPoint()] = false;
    }

    // Find the endpoint that is free
    public int findEndPoint(){
        // Returns the lowest free slot; with slots [true, false, true, false, false] it returns 1,
        // and with all five taken it returns 5.
        for(int i=0; i<MAX_PEER; i++){
            if(!mEndpointsList[i])
                return i;
        }
        return MAX_PEER;
    }

    // rtc methods
    public void onPause() {
        // Stops or restarts capture only when a video source exists.
        if(mVideoSource != null) mVideoSource.stop();
    }
    public void onResume() {
        if(mVideoSource != null) mVideoSource.restart();
    }
    public void onDestroy() {
        // Iterates over a copy because removePeer deletes from mPeersList, and changing the live
        // map during iteration would throw ConcurrentModificationException.
        HashMap<String, Peer> hashMap = new HashMap<>();
        hashMap.putAll(mPeersList);
        for (Peer peer : hashMap.values()) {
            removePeer(peer.getId());
        }

        mPeersList = new HashMap<>();
    }
    // add audio stream
    public void addAudioStream(){
        // The local stream is created on first use; each call adds another audio track backed by a
        // new audio source.
        if(mMediaStream == null)
            mMediaStream = mPeerConnectionFactory.createLocalMediaStream("TYPE_STREAMING");
        AudioSource audioSource = mPeerConnectionFactory.createAudioSource(new MediaConstraints());
        mMediaStream.addTrack(mPeerConnectionFactory.createAudioTrack("TYPE_STREAMING", audioSource));
    }
}
