/*
 * Stands in for the app's MQTT broker ("Hydra", ssl://broker.example:443 in HydraManagerImpl): an
 * in-process Moquette on a free loopback port, plain TCP, anonymous, in-memory. The real broker gave
 * each logged-in client its subscriptions; here prepareSession() does it for the app's client id.
 */
package mappen.stubserver;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

class StubBroker {

    private final Server mServer = new Server();
    private final Map<String, String[]> mLogins = new ConcurrentHashMap<>();
    final String url;

    /**
     * Starts the broker. Messages the app publishes on event_comment/<eventId> go to the backend.
     */
    StubBroker(final Backend backend) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "0");
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        mServer.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "mappen-stub";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onConnect(InterceptConnectMessage msg) {
                mLogins.put(msg.getClientID(), new String[]{msg.getUsername(),
                        msg.getPassword() == null ? null : new String(msg.getPassword(), StandardCharsets.UTF_8)});
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                if (msg.getTopicName().startsWith("event_comment/")) {
                    backend.comment(msg.getTopicName().substring("event_comment/".length()), msg.getUsername(),
                            msg.getPayload().toString(StandardCharsets.UTF_8));
                }
            }
        }));
        // Moquette records the port it bound to from a listener that may run a little later.
        for (int i = 0; mServer.getPort() == 0 && i < 500; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        url = "tcp://127.0.0.1:" + mServer.getPort();
    }

    /**
     * QoS 1, so a persistent session that is offline gets the message when it connects.
     */
    void publish(String topic, String json) {
        mServer.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8)).build(), "mappen-stub");
    }

    /**
     * Gives clientId a persistent session subscribed to topic alone: a clean connect first drops
     * what an earlier user of the same client id left, then a clean-session-off connect subscribes.
     * The app never subscribes, so this must run before it connects (the backend calls it on login).
     */
    void prepareSession(String clientId, String topic) {
        try {
            MqttClient client = new MqttClient(url, clientId, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            client.connect(options);
            client.disconnect();
            options.setCleanSession(false);
            client.connect(options);
            client.subscribe(topic, 1);
            client.disconnect();
            client.close();
        } catch (MqttException e) {
            throw new IllegalStateException("MQTT session for " + clientId, e);
        }
    }

    /**
     * The user name and password clientId connected with, while it is connected; else null.
     */
    String[] login(String clientId) {
        for (ClientDescriptor client : mServer.listConnectedClients()) {
            if (client.getClientID().equals(clientId)) {
                return mLogins.get(clientId);
            }
        }
        return null;
    }

    /**
     * Drops clientId's connection, as a network failure would; its persistent session stays.
     */
    boolean drop(String clientId) {
        return mServer.disconnectClient(clientId);
    }

    void stop() {
        mServer.stopServer();
    }
}
