// Stand-in for Tencent IM SDK, legacy TIM API (com.tencent.imsdk:imsdk 4.x, native libImSDK.so): its link to an IM server. When the system property tim.server names the base URL of an IM server stand-in (the stand-in backend's /_standin/im/), joins, quits and sent messages go there, one at a time in order, and a poller started at login hands what arrives for the logged-in user to the message listeners on the main thread. Without the property the IM stays offline.
package com.tencent.imsdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class TIMServerLink {
    private static final ExecutorService CALLS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tim-link");
        t.setDaemon(true);
        return t;
    });
    private static Thread poller;
    private static String pollingUser;

    interface Result {
        void onSuccess();

        void onError(int code, String msg);
    }

    private TIMServerLink() {
    }

    /** The server's base URL, or null when the IM is offline. */
    static String base() {
        String base = System.getProperty("tim.server");
        return base == null || base.isEmpty() ? null : base.replaceAll("/+$", "");
    }

    static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Sends one call after those before it; the result comes on the main thread. */
    static void callAsync(final String action, final Map<String, String> params, final Result result) {
        final String base = base();
        CALLS.execute(() -> {
            try {
                call(base, action, params);
                TIMManager.MAIN.post(result::onSuccess);
            } catch (IOException e) {
                TIMManager.MAIN.post(() -> result.onError(6000, String.valueOf(e.getMessage())));
            }
        });
    }

    /** Polls for the user while it stays the logged-in one and a server is named. */
    static synchronized void startPolling(final String user) {
        if (base() == null || (poller != null && poller.isAlive() && user.equals(pollingUser))) {
            return;
        }
        pollingUser = user;
        poller = new Thread(() -> {
            long since = 0;
            while (user.equals(TIMManager.getInstance().getLoginUser()) && Thread.currentThread() == poller) {
                String base = base();
                if (base == null) break;
                try {
                    JSONObject reply = new JSONObject(call(base, "poll", params("user", user, "since", String.valueOf(since))));
                    since = reply.getLong("seq");
                    JSONArray msgs = reply.getJSONArray("msgs");
                    List<TIMMessage> list = new ArrayList<>();
                    for (int i = 0; i < msgs.length(); i++) {
                        JSONObject m = msgs.getJSONObject(i);
                        TIMMessage msg = new TIMMessage();
                        TIMCustomElem elem = new TIMCustomElem();
                        elem.setData(m.getString("data").getBytes(StandardCharsets.UTF_8));
                        msg.addElement(elem);
                        msg.setSender(m.getString("sender"));
                        msg.conversation = new TIMConversation(
                                TIMConversationType.valueOf(m.getString("conv")), m.getString("peer"));
                        list.add(msg);
                    }
                    if (!list.isEmpty()) TIMManager.getInstance().deliver(list);
                } catch (Exception e) {
                    // the server is away for now: the next poll tries again
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }, "tim-poll-" + user);
        poller.setDaemon(true);
        poller.start();
    }

    private static String call(String base, String action, Map<String, String> params) throws IOException {
        if (base == null) throw new IOException("no IM server");
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/_standin/im/" + action).openConnection(Proxy.NO_PROXY);
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) throw new IOException("IM server answered " + c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }
}
