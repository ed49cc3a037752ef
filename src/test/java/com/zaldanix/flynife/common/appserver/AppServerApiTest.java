/*
 * Tests AppServerApi's reply rules and request envelope against a private HttpServer rather than
 * the shared test server. Each test sets canned replies per path, the handler records every
 * request it receives, and the assertions read those records back or count the callbacks.
 * startCapture points AppConfig.serverUrl at this server before each test, and stopCapture points
 * it back at the shared one afterwards, so other tests in the run are unaffected. Requests arrive
 * as a JSON body whose "text" field holds the Base64 of the real JSON payload, which the handler
 * decodes for the assertions.
 */
package com.zaldanix.flynife.common.appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.zaldanix.flynife.ServerTestBase;
import com.zaldanix.flynife.setting.FriendInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Rules of the app server client, against a local server that answers what each test sets and
 * keeps every request it gets: (path, decoded JSON).
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerApiTest extends ServerTestBase {

    private HttpServer http;
    /**
     * Written on the server's handler threads and read on the test thread, hence the concurrent
     * list; each entry is {path, decoded JSON or null}.
     */
    private final List<Object[]> requests = new CopyOnWriteArrayList<>();
    /**
     * Maps a path to its raw reply body; paths without an entry get a bare success with errcode 0.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * OkHttp runs callbacks on its own threads, so the counts are atomic.
     */
    private final AtomicInteger failures = new AtomicInteger();
    private final AtomicInteger responses = new AtomicInteger();
    private final Callback counting = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            failures.incrementAndGet();
        }

        @Override
        public void onResponse(Call call, Response response) {
            responses.incrementAndGet();
        }
    };
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppServerApi api = AppServerApi.getInstance();

    @Before
    public void startCapture() throws IOException {
        // Port 0 lets the system pick a free port, and the URL below reads the real port back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                // A body that is not JSON, lacks "text" or fails to decode is still recorded, with
                // a null payload, so a request count still sees it.
                String text = new JSONObject(body).getString("text");
                requests.add(new Object[]{path, new JSONObject(new String(Base64.getDecoder().decode(text),
                        StandardCharsets.UTF_8))});
            } catch (Exception e) {
                requests.add(new Object[]{path, null});
            }
            byte[] out = replies.getOrDefault(path, "{\"errcode\":0,\"data\":{}}").getBytes(StandardCharsets.UTF_8);
            // The length given is the byte count rather than the character count, since replies
            // may hold Chinese text.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        http.start();
        AppConfig.serverUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        // Each test starts as open-1001; loginWithoutOpenIdFailsOnceAndSendsNothing clears it.
        UserSession.setOpenId("open-1001");
    }

    @After
    public void stopCapture() {
        http.stop(0);
        AppConfig.serverUrl = server.url();
    }

    /**
     * Returns the first request seen on the path, so a later request to the same path is never
     * returned.
     */
    private JSONObject request(String path) {
        for (Object[] r : requests) {
            if (r[0].equals(path)) {
                return (JSONObject) r[1];
            }
        }
        return null;
    }

    @Test
    public void inviteUserSucceedsOnlyOnErrcode0AndLogsInAgainOn10005() throws Exception {
        replies.put("/api/v1/invite", "{\"errcode\":10005,\"err_msg\":\"log in again\"}");
        // Errcode 10005 fails the call and starts a login in the background, which the wait sees
        // as a request on the login path.
        assertFalse(api.inviteUser(context, "INV1002"));
        waitFor(() -> request("/api/v1/login") != null);

        replies.put("/api/v1/invite", "{\"err_msg\":\"ok\",\"data\":{}}");
        // A reply without errcode counts as a failure even though it carries data.
        assertFalse(api.inviteUser(context, "INV1002"));
        replies.put("/api/v1/invite", "{\"errcode\":0,\"data\":{}}");
        assertTrue(api.inviteUser(context, "INV1002"));

        // The envelope every request shares: lang is the language, osversion the SDK level.
        JSONObject sent = request("/api/v1/invite");
        assertEquals("INV1002", sent.getString("invite_code"));
        JSONObject common = sent.getJSONObject("common");
        // Guards against both fields being filled from the same value, which would let swapped
        // keys pass.
        assertNotEquals(AppInfo.language, AppInfo.sdkVersion);
        assertEquals(AppInfo.language, common.getString("lang"));
        assertEquals(AppInfo.sdkVersion, common.getString("osversion"));
    }

    @Test
    public void getUserFriendsKeepsLongChineseNamesWhole() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < 40; i++) {
            // Each name repeats its prefix 20 times: for i = 0 that is 9 characters × 20 = 180
            // characters, or 500 bytes in UTF-8, across 40 entries.
            list.put(new JSONObject().put("user_id", "" + i).put("user_name", i + "号好友的名字很长".repeat(20))
                    .put("open_id", "").put("union_id", "").put("gold_coin", "0").put("profile_icon", "")
                    .put("status", "-1").put("cash", "0.7").put("is_cash", "0"));
        }
        replies.put("/api/v1/getUserFriend", new JSONObject().put("errcode", 0).put("data", new JSONObject()
                .put("threshold_coin", "4000").put("invite_cash", "0.7").put("friend_list", list)).toString());
        List<FriendInfo> friends = api.getUserFriends(context);
        assertEquals(40, friends.size());
        for (int i = 0; i < 40; i++) {
            assertEquals(i + "号好友的名字很长".repeat(20), friends.get(i).getName());
        }
    }

    @Test
    public void loginWithoutOpenIdFailsOnceAndSendsNothing() throws Exception {
        // An empty open id must fail before anything is sent.
        UserSession.setOpenId("");
        api.login(counting);
        // Sleeping instead of waiting gives a second onFailure or a late request time to show up
        // before the counts are checked.
        Thread.sleep(1000);
        assertEquals(1, failures.get());
        assertEquals(0, responses.get());
        assertEquals(0, requests.size());
    }

    @Test
    public void getPreferenceRefusalOrCutReplyReachesOnFailure() throws Exception {
        replies.put("/api/v1/getPreference", "{\"errcode\":10001,\"err_msg\":\"refused\"}");
        api.getPreference(counting);
        waitFor(() -> failures.get() == 1);
        // A reply cut off mid-JSON also reaches onFailure; onResponse is never called for either
        // reply.
        replies.put("/api/v1/getPreference", "{\"errcode\":0,\"data\":{\"invite_a");
        api.getPreference(counting);
        waitFor(() -> failures.get() == 2);
        assertEquals(0, responses.get());
    }
}
