// Replacement for the Socket.IO signalling server, which is not part of this project: a small
// working server (netty-socketio) on 127.0.0.1 that knows who is connected, forwards messages
// between sockets and checks the pairing codes that it makes.
package signaling;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignalingServer {

    private final SocketIOServer server;
    private final SecureRandom random = new SecureRandom();
    /** The connected children, by the deviceId they authenticated with. */
    private final Map<String, SocketIOClient> children = new ConcurrentHashMap<>();
    /** The last security code made for each child UID. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    public SignalingServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // Long-polling only: netty-socketio 1.7.19 sometimes leaves the poll that a websocket
        // upgrade waits for unanswered, and the client's poll then times out (OkHttp reads time
        // out after 10 s). A ping every 5 s answers each poll before that.
        config.setTransports(Transport.POLLING);
        config.setPingInterval(5000);
        server = new SocketIOServer(config);

        server.addConnectListener(client -> client.sendEvent("whois"));
        server.addDisconnectListener(client -> children.values().remove(client));

        server.addEventListener("auth", Map.class, (client, data, ack) -> {
            if ("child".equals(data.get("type"))) {
                children.put(String.valueOf(data.get("deviceId")), client);
            }
        });

        server.addEventListener("whoischild", Map.class, (client, data, ack) -> {
            SocketIOClient child = children.get(String.valueOf(data.get("deviceId")));
            if (child != null) {
                Map<String, Object> answer = new HashMap<>();
                answer.put("deviceId", child.getSessionId().toString());
                answer.put("TYPE_DATACHANNEL", data.get("TYPE_DATACHANNEL"));
                client.sendEvent("childis", answer);
            }
        });

        server.addEventListener("message", Map.class, (client, data, ack) -> {
            SocketIOClient to = server.getClient(UUID.fromString(String.valueOf(data.get("to"))));
            if (to != null) {
                data.put("from", client.getSessionId().toString());
                to.sendEvent("message", data);
            }
        });

        server.addEventListener("isConnected", Map.class, (client, data, ack) -> {
            Object childUID = data.get("childUID");
            SocketIOClient child = children.get(String.valueOf(childUID));
            Map<String, Object> answer = new HashMap<>();
            answer.put("childUID", childUID);
            answer.put("connected", child != null);
            if (child != null) {
                answer.put("child", child.getSessionId().toString());
            }
            client.sendEvent("isConnected", answer);
        });

        server.addEventListener("pairingRequest", Map.class, (client, data, ack) -> {
            String childUID = String.valueOf(data.get("childUID"));
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(childUID, code);
            // the child's tablet would show this code to the parent
            System.out.println("pairing code for " + childUID + ": " + code);
        });

        server.addEventListener("pairingTentative", Map.class, (client, data, ack) -> {
            String childUID = String.valueOf(data.get("childUID"));
            boolean authorised = children.containsKey(childUID)
                    && String.valueOf(data.get("securityCode")).equals(codes.get(childUID));
            Map<String, Object> answer = new HashMap<>();
            answer.put("childUID", childUID);
            answer.put("authorisation", authorised);
            client.sendEvent("pairingAuthorisation", answer);
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    public boolean isChildConnected(String childUID) {
        return children.containsKey(childUID);
    }

    /** The code that pairingRequest printed for this child, as its tablet would show it. */
    public String securityCode(String childUID) {
        return codes.get(childUID);
    }
}
