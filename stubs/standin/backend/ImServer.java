// Stand-in for the Tencent IM server (the other end of the IM SDK stand-in in stubs/com/tencent/imsdk): groups, their members and the custom messages sent to a group or to one user, kept in memory. The SDK stand-in joins, quits, sends and polls over http at this backend's /_standin/im/ paths when the app's JVM names it with -Dtim.server; the backend's own areas send group messages (a game's status) and hear who joins.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Every message gets the next sequence number. A member receives a group's messages sent after
 * it joined, and the messages sent to it alone; never its own. A poll names the last number it
 * saw and gets what came after.
 */
public class ImServer {

    private static class Msg {
        final long seq;
        /** "Group" or "C2C". */
        final String conv;
        /** The group, or the user a C2C message goes to. */
        final String peer;
        final String sender;
        final String data;

        Msg(long seq, String conv, String peer, String sender, String data) {
            this.seq = seq;
            this.conv = conv;
            this.peer = peer;
            this.sender = sender;
            this.data = data;
        }
    }

    private final List<Msg> messages = new ArrayList<>();
    /** group id → member user id → the sequence number when it joined */
    private final Map<String, Map<String, Long>> groups = new LinkedHashMap<>();
    private final List<BiConsumer<String, String>> joinListeners = new CopyOnWriteArrayList<>();
    private long seq;

    /** Hears (group id, user id) after each join. */
    public void addJoinListener(BiConsumer<String, String> listener) {
        joinListeners.add(listener);
    }

    public void join(String userId, String groupId) {
        synchronized (this) {
            groups.computeIfAbsent(groupId, g -> new LinkedHashMap<>()).put(userId, seq);
        }
        for (BiConsumer<String, String> l : joinListeners) l.accept(groupId, userId);
    }

    public synchronized void quit(String userId, String groupId) {
        Map<String, Long> members = groups.get(groupId);
        if (members != null) members.remove(userId);
    }

    public synchronized boolean isMember(String userId, String groupId) {
        Map<String, Long> members = groups.get(groupId);
        return members != null && members.containsKey(userId);
    }

    /** A group message; the backend sends as sender "" (the IM admin). */
    public synchronized void sendGroup(String sender, String groupId, String data) {
        messages.add(new Msg(++seq, "Group", groupId, sender, data));
    }

    public synchronized void sendC2C(String sender, String toUserId, String data) {
        messages.add(new Msg(++seq, "C2C", toUserId, sender, data));
    }

    /** {seq: the last number, msgs: [{conv, peer, sender, data}]}: for C2C the peer is the sender. */
    public synchronized JsonObject poll(String userId, long since) {
        JsonArray list = new JsonArray();
        for (Msg m : messages) {
            if (m.seq <= since || m.sender.equals(userId)) continue;
            String peer;
            if (m.conv.equals("Group")) {
                Map<String, Long> members = groups.get(m.peer);
                Long joinedAt = members == null ? null : members.get(userId);
                if (joinedAt == null || m.seq <= joinedAt) continue;
                peer = m.peer;
            } else {
                if (!m.peer.equals(userId)) continue;
                peer = m.sender;
            }
            JsonObject o = new JsonObject();
            o.addProperty("conv", m.conv);
            o.addProperty("peer", peer);
            o.addProperty("sender", m.sender);
            o.addProperty("data", m.data);
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("seq", seq);
        reply.add("msgs", list);
        return reply;
    }

    /**
     * The SDK stand-in's calls, by the path after /_standin/im/: join and quit (user, group), send
     * (conv, peer, sender, data), poll (user, since). Null for an unknown path or missing user.
     */
    JsonObject handle(String action, Map<String, String> q) {
        String user = q.getOrDefault("user", "");
        JsonObject ok = new JsonObject();
        ok.addProperty("code", 0);
        switch (action) {
            case "join":
                if (user.isEmpty()) return null;
                join(user, q.getOrDefault("group", ""));
                return ok;
            case "quit":
                quit(user, q.getOrDefault("group", ""));
                return ok;
            case "send":
                String sender = q.getOrDefault("sender", "");
                if ("Group".equals(q.get("conv"))) sendGroup(sender, q.getOrDefault("peer", ""), q.getOrDefault("data", ""));
                else sendC2C(sender, q.getOrDefault("peer", ""), q.getOrDefault("data", ""));
                return ok;
            case "poll":
                if (user.isEmpty()) return null;
                return poll(user, BackendState.parseLong(q.get("since"), 0));
            default:
                return null;
        }
    }
}
