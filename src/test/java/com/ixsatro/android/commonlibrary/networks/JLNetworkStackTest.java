package com.ixsatro.android.commonlibrary.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLConstants;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The transport every server call rests on: a JSON POST through JLNetworkStack to a local HTTP
 * endpoint; 2xx reaches the response listener, an error status reaches the error listener with the
 * server's message and the network_error broadcast with the action for that status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JLNetworkStackTest {
    private HttpServer mServer;
    private String mBase;
    private final List<Object> mResults = new ArrayList<>();
    private final List<Intent> mBroadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // "/<status>" answers with that status; 200 echoes the posted JSON, errors carry a message.
        mServer.createContext("/", exchange -> {
            int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            String json = status == 200 ? new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)
                    : "{\"status\":\"error\",\"message\":\"failed " + status + "\"}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent);
            }
        }, new IntentFilter(JLConstants.NETWORK_ERROR));
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void okAnswerReachesTheResponseListenerAsParsedJson() throws Exception {
        JLNetworkStack stack = new JLNetworkStack(RuntimeEnvironment.getApplication());
        stack.sendPOSTWithJsonInput(mBase + "200", new JSONObject().put("userId", "0"),
                Collections.singletonMap("Content-Type", "application/json"), new Listener());
        JSONObject response = (JSONObject) awaitResult();
        assertEquals("0", response.getString("userId"));
        assertTrue(mBroadcasts.isEmpty());
    }

    @Test
    public void errorStatusesReachTheErrorListenerAndTheBroadcast() throws Exception {
        JLNetworkStack stack = new JLNetworkStack(RuntimeEnvironment.getApplication());
        Map<String, String> headers = Collections.singletonMap("Content-Type", "application/json");
        String[][] cases = {
                {"401", JLConstants.NETWORK_ERROR_FORCE_LOGOUT, null},
                {"421", JLConstants.NETWORK_ERROR_MESSAGE, "failed 421"},
                {"500", JLConstants.NETWORK_ERROR_TRY_AGAIN, null}};
        for (String[] c : cases) {
            mResults.clear();
            mBroadcasts.clear();
            // blocking, as the retryable calls are: the broadcast carries what a retry re-sends
            stack.sendPOSTWithJsonInput(mBase + c[0], new JSONObject(), headers, true, new Listener());
            VolleyError error = (VolleyError) awaitResult();
            assertEquals(Integer.parseInt(c[0]), error.networkResponse.statusCode);
            assertEquals("failed " + c[0], error.message);
            assertEquals(1, mBroadcasts.size());
            Intent intent = mBroadcasts.get(0);
            assertEquals(c[1], intent.getStringExtra(JLConstants.NETWORK_ERROR_ACTION));
            assertEquals(c[2], intent.getStringExtra(JLConstants.NETWORK_ERROR_MESSAGE));
            assertEquals(mBase + c[0], intent.getStringExtra(JLConstants.PATH));
        }

        // a GET (the distance service) sends no params, so its broadcast offers nothing to retry
        mResults.clear();
        mBroadcasts.clear();
        stack.getJson(mBase + "500", new JSONObject(), new Listener(), null);
        assertEquals(500, ((VolleyError) awaitResult()).networkResponse.statusCode);
        assertEquals(JLConstants.NETWORK_ERROR_TRY_AGAIN, mBroadcasts.get(0).getStringExtra(JLConstants.NETWORK_ERROR_ACTION));
        assertFalse(mBroadcasts.get(0).getBooleanExtra(JLConstants.SHOULD_BLOCK, false));
    }

    /** Volley answers on the main looper, which the test thread drives. */
    private Object awaitResult() throws InterruptedException {
        for (int i = 0; i < 1000 && mResults.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, mResults.size());
        assertNotNull(mResults.get(0));
        return mResults.get(0);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private class Listener implements JLResponseManagerListener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            mResults.add(response);
        }

        @Override
        public JSONObject parseResponse(String json) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mResults.add(error);
        }
    }
}
