package chatservice;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the chat (IM) SDK and its cloud, which can't be had here. It runs in the same JVM.
 * Client side (getInstance): login with an app id and a sig, own profile, join and quit groups, send
 * text or custom messages, one Listener for what arrives. Server side (static): the app id, sign,
 * post as some user, kick, dismiss, and the messages each group has had. A message reaches every
 * logged-in member of the group but its sender, on the sender's thread.
 */
public final class ChatService {
    public interface Listener {
        void onText(String groupId, String sender, String nickname, String avatar, String text);

        void onCustom(String groupId, String sender, String nickname, String avatar, String data);

        void onKicked(String groupId);

        void onDismissed(String groupId);
    }

    /** A message as the service keeps it. */
    public static final class Message {
        public final String sender;
        public final String content;

        Message(String sender, String content) {
            this.sender = sender;
            this.content = content;
        }
    }

    public static final int APP_ID = 1400000309;
    public static final int ERR_APP_ID = 70013;
    public static final int ERR_SIG = 70001;
    public static final int ERR_NOT_LOGGED_IN = 6014;

    private static byte[] key;
    private static final Map<String, ChatService> online = new HashMap<>();
    private static final Map<String, Set<String>> groups = new HashMap<>();
    private static final Map<String, List<Message>> history = new HashMap<>();
    private static final ChatService app = new ChatService();

    private String userId;
    private String nickname = "";
    private String avatar = "";
    private Listener listener;

    static {
        start();
    }

    private ChatService() {
    }

    // ---- server side ----

    /** Starts the service afresh: a new signing key, nobody logged in, no groups. */
    public static synchronized void start() {
        key = new byte[32];
        new SecureRandom().nextBytes(key);
        online.clear();
        groups.clear();
        history.clear();
    }

    /** The sig that lets userId log in. */
    public static synchronized String sign(String userId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(userId.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts a text or custom message to a group as the given user. */
    public static synchronized void post(String groupId, String sender, String nickname, String avatar,
                                         boolean custom, String content) {
        history.computeIfAbsent(groupId, g -> new ArrayList<>()).add(new Message(sender, content));
        for (String member : groups.getOrDefault(groupId, new LinkedHashSet<>())) {
            ChatService client = online.get(member);
            if (member.equals(sender) || client == null || client.listener == null) continue;
            if (custom) {
                client.listener.onCustom(groupId, sender, nickname, avatar, content);
            } else {
                client.listener.onText(groupId, sender, nickname, avatar, content);
            }
        }
    }

    public static synchronized void kick(String groupId, String userId) {
        Set<String> members = groups.get(groupId);
        ChatService client = online.get(userId);
        if (members != null && members.remove(userId) && client != null && client.listener != null) {
            client.listener.onKicked(groupId);
        }
    }

    public static synchronized void dismiss(String groupId) {
        Set<String> members = groups.remove(groupId);
        if (members == null) return;
        for (String member : members) {
            ChatService client = online.get(member);
            if (client != null && client.listener != null) client.listener.onDismissed(groupId);
        }
    }

    public static synchronized List<Message> messages(String groupId) {
        return new ArrayList<>(history.getOrDefault(groupId, new ArrayList<>()));
    }

    public static synchronized Set<String> members(String groupId) {
        return new LinkedHashSet<>(groups.getOrDefault(groupId, new LinkedHashSet<>()));
    }

    // ---- client side ----

    public static ChatService getInstance() {
        return app;
    }

    /** 0, or the error code: a wrong app id, or a sig the service did not sign for this user. */
    public int login(int appId, String userId, String sig) {
        synchronized (ChatService.class) {
            if (appId != APP_ID) return ERR_APP_ID;
            if (userId == null || userId.isEmpty() || !sign(userId).equals(sig)) return ERR_SIG;
            online.values().remove(this);
            this.userId = userId;
            online.put(userId, this);
            return 0;
        }
    }

    private boolean loggedIn() {
        return userId != null && online.get(userId) == this;
    }

    public void setProfile(String nickname, String avatar) {
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int join(String groupId) {
        synchronized (ChatService.class) {
            if (!loggedIn()) return ERR_NOT_LOGGED_IN;
            groups.computeIfAbsent(groupId, g -> new LinkedHashSet<>()).add(userId);
            return 0;
        }
    }

    public void quit(String groupId) {
        synchronized (ChatService.class) {
            Set<String> members = groups.get(groupId);
            if (members != null && userId != null) members.remove(userId);
        }
    }

    public int send(String groupId, boolean custom, String content) {
        synchronized (ChatService.class) {
            if (!loggedIn()) return ERR_NOT_LOGGED_IN;
            post(groupId, userId, nickname, avatar, custom, content);
            return 0;
        }
    }
}
