/*
 * Stands in for the app's server side as a whole: the REST back end (https://api.backend.example/v3/),
 * the profile upload (https://api.upload-service.example/v3/user/profileUpload), the image host of
 * the returned profile URLs, and the MQTT broker; with DistanceMatrix, also Google's distance
 * service. HTTP on a free loopback port; state in Backend.
 */
package mappen.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {

    private final HttpServer mHttp;
    private final StubBroker mBroker;
    private final Backend mBackend;
    private final String mBase;

    private StubServer() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mBase = "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
        mBackend = new Backend(mBase + "p/");
        mBroker = new StubBroker(mBackend);
        mBackend.broker = mBroker;
        mHttp.createContext("/v3/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/v3/".length());
            answer(exchange, path, new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), null);
        });
        mHttp.createContext("/upload/v3/user/profileUpload", exchange -> {
            Map<String, byte[]> parts = multipart(exchange);
            JsonObject in = new JsonObject();
            for (String key : new String[]{"userId", "token"}) {
                if (parts.containsKey(key)) {
                    in.addProperty(key, new String(parts.get(key), StandardCharsets.UTF_8));
                }
            }
            answer(exchange, "user/profileUpload", mBackend.json(in), parts.get("profile"));
        });
        mHttp.createContext("/maps/api/distancematrix/json", exchange -> {
            byte[] out;
            try {
                out = mBackend.json(DistanceMatrix.answer(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                send(exchange, 400, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, 200, out);
        });
        mHttp.createContext("/p/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] image = mBackend.image(path.substring(path.lastIndexOf('/') + 1));
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
        });
        mHttp.start();
    }

    /**
     * Starts the HTTP server and the broker, both on free ports of 127.0.0.1.
     */
    public static StubServer start() throws IOException {
        return new StubServer();
    }

    /** Base for NetworkManagerImpl, e.g. http://127.0.0.1:PORT/v3/ */
    public String restUrl() {
        return mBase + "v3/";
    }

    /** Base for UploadService (it appends user/profileUpload), e.g. http://127.0.0.1:PORT/upload/v3/ */
    public String uploadUrl() {
        return mBase + "upload/v3/";
    }

    /** For NetworkManagerImpl.etaWalking/etaDriving (they append the query), e.g. http://127.0.0.1:PORT/maps/api/distancematrix/json */
    public String etaUrl() {
        return mBase + "maps/api/distancematrix/json";
    }

    /** For HydraManagerImpl, e.g. tcp://127.0.0.1:PORT */
    public String brokerUrl() {
        return mBroker.url;
    }

    /** The last PIN "sent by SMS" to a number (any formatting), or null. */
    public String pinFor(String phone) {
        return mBackend.pinFor(phone);
    }

    /**
     * Places a sponsored plan (name, start time in epoch seconds or 0, placemark, sponsor's name,
     * cover image URL), as the ad service would: offered among the suggestions, with isSponsored 1,
     * to the users near it. Returns its id.
     */
    public String sponsor(String name, long startTime, JsonObject placemark, String sponsor, String cover) {
        return mBackend.sponsor(name, startTime, placemark, sponsor, cover);
    }

    /**
     * Takes the FCM data messages the server sent to userId's device, oldest first, for the host
     * to deliver (as Google Play services would) to the app's FirebaseMessagingService.
     */
    public List<Map<String, String>> pushesFor(String userId) {
        return mBackend.pushesFor(userId);
    }

    /**
     * Subscribes clientId's persistent session to userId's messages. Login and sign-up do this
     * already for the client id the app sends as "v"; call it only for a client that did not log in.
     */
    public void prepareSession(String clientId, String userId) {
        mBroker.prepareSession(clientId, Backend.topic(userId));
    }

    /** What the server holds on the account of phone (id, name, phone, token, pushToken, deviceId), or null. */
    public Map<String, String> account(String phone) {
        return mBackend.account(phone);
    }

    /** The feedback texts received, oldest first. */
    public List<String> feedback() {
        return mBackend.feedback();
    }

    /** While on, the server answers every call 427 (down for maintenance). */
    public void setMaintenance(boolean on) {
        mBackend.maintenance = on;
    }

    /** Calls from app versions ("v") below version are answered 426 (update required); null: none. */
    public void setMinimumVersion(String version) {
        mBackend.minimumVersion = version;
    }

    /** The next calls calls of path (e.g. "user/feedback") are answered 503, then it recovers. */
    public void overload(String path, int calls) {
        mBackend.overload(path, calls);
    }

    /** The MQTT user name and password clientId is connected with; null while it is not connected. */
    public String[] mqttLogin(String clientId) {
        return mBroker.login(clientId);
    }

    /** The broker drops clientId's connection, as a network failure would. */
    public boolean dropMqttClient(String clientId) {
        return mBroker.drop(clientId);
    }

    public void stop() {
        mHttp.stop(0);
        mBroker.stop();
    }

    private void answer(HttpExchange exchange, String path, String body, byte[] upload) throws IOException {
        int code = 200;
        JsonObject out;
        try {
            out = mBackend.call(path, mBackend.parse(body), upload);
        } catch (Backend.Fail f) {
            code = f.code;
            out = mBackend.obj("status", "error", "message", f.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            out = mBackend.obj("status", "error", "message", "bad request: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, code, mBackend.json(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * multipart/form-data body as part name to content.
     */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] body = read(exchange.getRequestBody());
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
