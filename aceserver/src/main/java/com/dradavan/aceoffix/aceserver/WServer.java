package com.dradavan.aceoffix.aceserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.CloseReason;
import javax.websocket.CloseReason.CloseCodes;
import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.json.JSONObject;

/*
 * WebSocket Server Endpoint
 * ---------------------------------------
 * Endpoint: "/acewserver"
 * - @OnOpen    : origin/query validation
 * - @OnMessage : handle system ping, register messages (JS⇄VC pairing via parentId), and cross-forward business messages
 * - @OnClose   : cleanup pairing/session state and rate-limit cache

 * Query parameters (required):
 * - ts  : UNIX epoch seconds
 * - sig : 32-bit FNV-1a lower-hex over (ts + "|" + SALT)
 *
 * Design notes:
 * - All control messages use JSON object:
 *   { "type":"system", "event":"pong|peer_closed|connected|paired", "data":"..." }
 * - Cross-forwarding is performed only for messages other than ping and register messages (i.e., pass-through of business payloads).

 */
@ServerEndpoint(value = "/acewserver", configurator = WSOriginConfigurator.class)

public class WServer {
    
    private Session session;
    private static final Map<String, Session> jsSessions = new ConcurrentHashMap<>();
    private static final Map<Session, Session> pairedSessions = new ConcurrentHashMap<>();
    
    @OnOpen
    public void onOpen(Session session, EndpointConfig config) throws IOException {
        String origin = (String) config.getUserProperties().get("origin");
        String reqHost = (String) config.getUserProperties().get("reqHost");
        String allowOrigin = (String) config.getUserProperties().get("allow-origin");        
        String remoteAddr = (String) config.getUserProperties().get("remoteAddr");
        this.session = session;

        // Ensure we have a reqHost; fallback to Session URI host when header is missing.
        if (reqHost == null) {
            URI uri = session.getRequestURI();
            if (uri != null) reqHost = uri.getHost();
        }

        // Local origin / same-host shortcut, for a peer that really is on this machine
        if (remoteAddr != null && InetAddress.getByName(remoteAddr).isLoopbackAddress()
                && ("127.0.0.1".equals(reqHost) || "::1".equals(reqHost) || "localhost".equals(reqHost))) {
            sendSystemMessage(session, "connected", "");
        } else {
            String originUriHost;
            try {
                URI originURI = new URI(origin);
                originUriHost = originURI.getHost();
                originUriHost = (originUriHost == null) ? "" : originUriHost;
            } catch (Exception ex) {
                // Invalid Origin header => treat as forbidden
                originUriHost = "";
            }
            // Reject if origin is missing/invalid or not in whitelist.
            if (originUriHost.isEmpty()) {
                 logInfo("Origin check failed, closing session. Origin='' is not allowed.");
                 session.close(new CloseReason(CloseCodes.VIOLATED_POLICY, "Forbidden origin"));
                 return;
            }
            boolean allowListEmpty = allowOrigin.isEmpty();
            boolean allowStar = !allowListEmpty && allowOrigin.equals("*");
            if (allowListEmpty || allowStar) { //not defined or "*", if not allow all, do origin-host check.
                if (!allowStar) {
                    if (!isSameHost(origin, reqHost)) {
                        logInfo("Origin check failed, closing session. Origin=" + origin + ", reqHost=" + reqHost);
                        session.close(new CloseReason(CloseCodes.VIOLATED_POLICY, "Forbidden origin"));
                        return;
                    }
                }
            } else { // whitelist defined and not "*"
                List<String> allowedOrigins = parseAllowedOrigins(allowOrigin);
                boolean allowed = false;
                for (String ih : allowedOrigins) {
                    if (originUriHost.equalsIgnoreCase(ih)) {
                        allowed = true;
                        break;
                    }
                }
                if (!allowed) {
                    logInfo("Origin check failed, closing session. Origin=" + origin + " is Not in whitelist. "
                          + "Please check your config item acewserver-allowedOrigins.");
                    session.close(new CloseReason(CloseCodes.VIOLATED_POLICY, "Forbidden origin"));
                    return;
                }
            }

            // Query signature/time validation.
            String q = session.getQueryString();
            Map<String, String> qs = WSSecurity.parseQuery(q);
            String ts = qs.get("ts");
            String sig = qs.get("sig");
            
            WSSecurity.ValidateResult vr = WSSecurity.validateTsAndSigEx(ts, sig);
            if (!vr.ok) {
                String sigDiag = (vr.reason == WSSecurity.RejectReason.SIG_MISMATCH && vr.expectedSig != null)
                        ? (", expected=" + vr.expectedSig) : "";

                logInfo("Reject WS: " + vr.reason +
                        ", now=" + vr.nowSec +
                        ", ts=" + vr.ts +
                        ", diff=" + vr.diffSec +
                        ", query=" + q + sigDiag);

                closeForPolicy(session, "Invalid ts/sig");
                return;
            }
            sendSystemMessage(session, "connected", "");                
        }        
    }
    
     /**
     * Parse allowed origins from injected param.
     * Format: "host1,host2,host3" (no scheme/port).
     */
    private static List<String> parseAllowedOrigins(String raw) {
        String[] parts = raw.split(",");
        List<String> list = new ArrayList<>(parts.length);
        for (String part : parts) {
            String h = part.trim();
            if (h.isEmpty()) {
                throw new RuntimeException("[Aceoffix] acewserver-allowedOrigins contains empty item.");
            }
            // basic guard: only allow host (no scheme, port, path)
            if (h.contains("://") || h.contains(":") || h.contains("/") || h.contains("?") || h.contains("#")) {
                throw new RuntimeException(
                    "[Aceoffix] Invalid host in acewserver-allowedOrigins (host only, no scheme/port/path): " + h);
            }
            list.add(h);
        }
        return list;
    }
    
    // Compare Origin host to request host (case-insensitive, ignore port)
    private static boolean isSameHost(String origin, String reqHost) {
        if (origin == null || reqHost == null) return false;
        try {
            URI u = new URI(origin);
            String oh = u.getHost();
            if (oh == null) return false;
            return reqHost.equalsIgnoreCase(oh);
        } catch (Exception e) {
            return false;
        }
    }
    
    /*
     * @OnMessage
     * Behavior:
     * - Handle system protocol first: { "type":"system", "event":"ping", "data":"" } => reply pong.
     * - Handle registration messages: { "type":"js-register", ... } or { "type":"vc-register", ... }
     * - Otherwise, if a paired peer exists, forward the raw payload to the peer (business message pass-through).
     */
    @OnMessage
    public void onMessage(String message, Session session) throws IOException {
        if (session == null) return;
        
        if (WSSecurity.isRateLimited(session.getId())) {
            logInfo("Rate limit exceeded, closing. sessionId=" + session.getId());
            closeForPolicy(session, "Too many messages per second");
            return;
        }
        
        JSONObject payload = new JSONObject(message);
        String type = payload.getString("type");

        // 1) Protocol-level ping/pong (system).
        if ("system".equals(type) && "ping".equals(payload.getString("event"))) {
            sendSystemMessage(session, "pong", "");
            return;
        }
       
        //System test messages
        if ("js-test_diag_hello".equals(type)) {
            System.out.println("[Aceoffix] [AceWebSocket] onmessage js-test_diag_hello received, do nothing.");
            return;
        }
        if ("js-test_diag_probe".equals(type)) {
            System.out.println("[Aceoffix] [AceWebSocket] onmessage js-test_diag_probe received, do nothing.");
            return;
        }
    
        // 2) Business messages pass-through when paired.
        Session peer = pairedSessions.get(session);
        if (peer != null && !"js-register".equals(type) && !"vc-register".equals(type)) {
            if (peer.isOpen()) {
                try {
                    synchronized (peer) { peer.getBasicRemote().sendText(message); } // forward original raw payload; one sender at a time per session
                } catch (Exception ex) {
                    System.out.println("Forward to peer failed: " + ex.getMessage());
                }
            }
            return;
        }
        
        // 3) JS registration (register parentId).
        if ("js-register".equals(type)) {
            String parentId = payload.getString("parentId");
            jsSessions.put(parentId, session);
            return;
        }

        // 4) VC registration (pair with existing JS by parentId).
        if ("vc-register".equals(type)) {
            String parentId = payload.getString("parentId");
            Session jsSession = jsSessions.get(parentId);

            if (jsSession == null || !jsSession.isOpen()) {
                System.out.println("vc-register: no JS session found for data=" + parentId);
                session.close(new CloseReason(CloseReason.CloseCodes.NORMAL_CLOSURE,
                        "No JS session for parentId=" + parentId));
                return;
            }

            // register bidirectional pairing; a control that this one replaces is unpaired
            Session oldVc = pairedSessions.put(jsSession, session);
            if (oldVc != null && oldVc != session) pairedSessions.remove(oldVc);
            pairedSessions.put(session, jsSession);

            // inform both sides
            sendSystemMessage(jsSession, "paired", parentId);
            sendSystemMessage(session, "paired", parentId);
        }
    }
    
    /**
     * Send a JSON system message:
     * { "type":"system", "event":"...", "data":"..." }
     */
    private static void sendSystemMessage(Session target, String event, String data) {
        try {
            if (target != null && target.isOpen()) {
                 JSONObject ret = new JSONObject();
                 ret.put("type", "system");
                 ret.put("event", event);
                 ret.put("data", data);
                 synchronized (target) { target.getBasicRemote().sendText(ret.toString()); }
            }
        } catch (Exception ex) {
            System.out.println("[Aceoffix] [AceWebSocket] sendSystemMessage failed: " + ex.getMessage());
        }
    }
    
    /*
     * @OnClose
     * Cleanup pairing and local state, then notify the peer:
     * - If this side was JS => also attempt to close peer gracefully.
     * - Send "system/peer_closed" with the JS parentId as data.
     */
    @OnClose
    public void onClose(Session session, CloseReason reason) {
        String parentId = null;
        // A) remove this session if it was a JS registrant
        boolean wasJs = false;
        for (Map.Entry<String, Session> e : jsSessions.entrySet()) {
            if (e.getValue() == session) {
                parentId = e.getKey();
                wasJs = true;
                jsSessions.remove(e.getKey());
                break;
            }
        }

        // B) remove pairing and notify the peer
        Session peer = pairedSessions.remove(session);
        if (peer != null) {
            pairedSessions.remove(peer);

            // notify peer
            if (peer.isOpen()) {
                sendSystemMessage(peer, "peer_closed", (parentId != null ? parentId : ""));
            }

            // if JS closed, close VC
            if (wasJs && peer.isOpen()) {
                try {
                    peer.close(new CloseReason(CloseReason.CloseCodes.NORMAL_CLOSURE, "JS session closed, close VC"));
                } catch (Exception ignore) {}
            }
        }

        clearRateLimit();
    }

     /** Best-effort cleanup on errors. */
    @OnError
    public void onError(Session session, Throwable thr) {
        System.out.println("[Aceoffix] [AceWebSocket] Error on session " + (session != null ? session.getId() : "null") + ": " + thr.getMessage());
        clearRateLimit();
    }

    private void clearRateLimit() {
        if (this.session != null) {
            WSSecurity.clearRateState(this.session.getId());
        }
    }

    private void closeForPolicy(Session session, String reason) {
        try {
            logInfo("Closing WS by policy. sessionId=" + session.getId() + ", reason=" + reason);
            session.close(new CloseReason(CloseCodes.VIOLATED_POLICY, reason));
        } catch (Exception ignore) {
            // best-effort close
        } finally {
            clearRateLimit();
        }
    }
    
    private static void logInfo(String msg) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println("[" + dateFormat.format(new Date()) + "] [Aceoffix] [AceWebSocket] " + msg);
    }
    
}
