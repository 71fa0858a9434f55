package com.dradavan.aceoffix.aceserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * WebSocket Security Helper
 *
 * Responsibilities:
 * 1) Validate parameters: ts (UNIX epoch seconds) and sig (32-bit FNV-1a lower-hex).
 *    - Reject if missing/invalid format/time drift too large (> 10 days) / signature mismatch.
 * 2) Rate limiting: per-connection limit of at most 10 messages per second; on exceed -> return true (caller will close).
 * 3) Offer utilities: URL query parsing & URLDecoder.decode.
 *
 */
public class WSSecurity {

    private static final long MAX_ALLOWED_SKEW_SECONDS = 10L * 24 * 60 * 60;
    private static final String SALT = "WSSalt_2025_ACE_L3q9zKp";
    
    public enum RejectReason {
        OK,
        MISSING_PARAM,      
        BAD_TS_FORMAT,      
        DRIFT_TOO_LARGE,     
        SIG_MISMATCH
    }

     public static final class ValidateResult {
        public final boolean ok;
        public final RejectReason reason;
        public final long nowSec;        
        public final long ts;           
        public final long diffSec;      
        public final String expectedSig; 

        private ValidateResult(boolean ok, RejectReason reason,
                               long nowSec, long ts, long diffSec,
                               String expectedSig) {
            this.ok = ok;
            this.reason = reason;
            this.nowSec = nowSec;
            this.ts = ts;
            this.diffSec = diffSec;
            this.expectedSig = expectedSig;
        }

        static ValidateResult success(long now, long ts, long diff) {
            return new ValidateResult(true, RejectReason.OK, now, ts, diff, null);
        }

        static ValidateResult reject(RejectReason reason, long now, long ts, long diff, String expectedSig) {
            return new ValidateResult(false, reason, now, ts, diff, expectedSig);
        }
    }
    
    /**
     * Validate ts and sig (with diagnostics).
     * Both ts and sig must be passed in the query string.
     */
    public static ValidateResult validateTsAndSigEx(String ts, String sig) {
        long nowSec = Instant.now().getEpochSecond();

        if (ts == null || sig == null) {
            return ValidateResult.reject(RejectReason.MISSING_PARAM, nowSec, 0, 0, null);
        }

        long tsVal;
        try {
            tsVal = Long.parseLong(ts);
        } catch (NumberFormatException e) {
            return ValidateResult.reject(RejectReason.BAD_TS_FORMAT, nowSec, 0, 0, null);
        }

        long diff = Math.abs(nowSec - tsVal);
        if (diff > MAX_ALLOWED_SKEW_SECONDS) {
            return ValidateResult.reject(RejectReason.DRIFT_TOO_LARGE, nowSec, tsVal, diff, null);
        }

        String base = ts + "|" + SALT;
        long hash32 = 0x811C9DC5L;
        for (int i = 0; i < base.length(); i++) {
            hash32 ^= (base.charAt(i) & 0xFF);
            hash32 = (hash32 * 0x01000193L) & 0xFFFFFFFFL;
        }
        String expectedSig = String.format("%08x", hash32);

        if (!expectedSig.equalsIgnoreCase(sig)) {
            return ValidateResult.reject(RejectReason.SIG_MISMATCH, nowSec, tsVal, diff, expectedSig);
        }
        return ValidateResult.success(nowSec, tsVal, diff);
    }

    // Rate-limit ≤10 messages/sec/connection.
    
    private static final Map<String, RateWindow> rateWindows = new ConcurrentHashMap<>();

    private static final class RateWindow {
        volatile long lastSecond;                          // epoch second of the current window
        AtomicInteger count = new AtomicInteger(0);     // count within the current second
    }


    public static boolean isRateLimited(String sessionId) {
        if (sessionId == null) return false;

        long now = Instant.now().getEpochSecond();
        RateWindow window = rateWindows.computeIfAbsent(sessionId, k -> {
            RateWindow w = new RateWindow();
            w.lastSecond = now;
            w.count.set(0);
            return w;
        });

        // new second window -> reset
        if (window.lastSecond != now) {
            window.lastSecond = now;
            window.count.set(0);
        }

        int cnt = window.count.incrementAndGet();
        return cnt > 10;
    }

    /**
     * Clear per-connection rate-limit state, call in @OnClose / @OnError.
     */
    public static void clearRateState(String sessionId) {
        if (sessionId != null) {
            rateWindows.remove(sessionId);
        }
    }
     
    /**
     * Parse 'query' (without leading '?') into a Map.
     * Entries without a key are skipped.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;

        String[] pairs = query.split("&");
        for (String p : pairs) {
            int idx = p.indexOf('=');
            if (idx > 0) {
                String k = p.substring(0, idx);
                String v = p.substring(idx + 1);

                map.put(urlDecode(k), urlDecode(v));
            }
        }
        return map;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (Throwable ignore) {
            return s;
        }
    }
   
}
