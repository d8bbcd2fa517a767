package kd.bos.login.utils;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.login.CacheLoginData;

/**
 * Voice and face login helpers: the voice tokens issued to the login page and the sessions made for them.
 */
public class AiUtils {
    /** How long a voice token stays effective after it was issued. */
    private static final long TOKEN_EFFECTIVE_MILLIS = 5 * 60 * 1000L;
    private static final String USER_SESSION_CACHE = "AIUserSession";
    private static final Set<String> AUDIO_EXTENSIONS = Set.of("wav", "mp3", "pcm", "m4a", "amr", "aac", "ogg", "flac", "wma", "opus", "webm");
    private static final Map<String, Long> VOICE_TOKENS = new ConcurrentHashMap<>();

    /** Registers a token issued now, without a session of an earlier issue; expired tokens are dropped. */
    public static void addVoiceToken(String token) {
        long now = System.currentTimeMillis();
        VOICE_TOKENS.values().removeIf(issued -> now - issued > TOKEN_EFFECTIVE_MILLIS);
        VOICE_TOKENS.put(token, now);
        CacheLoginData.remove(CacheLoginData.getType4AILoginSession(token));
    }

    /** True when the token was issued and has not expired. */
    public static boolean isEffectiveToken(String token) {
        Long issued = token == null ? null : VOICE_TOKENS.get(token);
        return issued != null && System.currentTimeMillis() - issued <= TOKEN_EFFECTIVE_MILLIS;
    }

    /** True when the file name has an audio extension. */
    public static boolean isLegalAudioFile(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot >= 0 && AUDIO_EXTENSIONS.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** Maps the user's open id to the session made by AI login. */
    public static void cacheSessionId(String userOpenId, String sessionId) {
        if (userOpenId != null && !userOpenId.isEmpty()) {
            CacheLoginData.setAttribute(USER_SESSION_CACHE, userOpenId, sessionId);
        }
    }

    /** The session that the login page's poll made for the token, or null; it is handed out once. */
    public static String getTokenSessionId(String token) {
        String type = CacheLoginData.getType4AILoginSession(token);
        String sessionId = CacheLoginData.getCache(type).get("sessionid");
        if (sessionId != null) {
            CacheLoginData.remove(type);
        }
        return sessionId;
    }
}
