package com.dradavan.aceoffix.aceserver;

import java.util.List;
import java.util.Map;

import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

/*
 * WebSocket Origin Configurator
 * - Reads and normalizes request headers during the WebSocket handshake.
 * - Stores "origin", "reqHost", "remoteAddr" and "allow-origin" for later validation in @OnOpen.
 */
public class WSOriginConfigurator extends ServerEndpointConfig.Configurator {

    @Override
    public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
        try {
            Map<String, List<String>> headers = request.getHeaders();
            String origin = findHeaderValue(headers, "Origin");
            String hostHeader = findHeaderValue(headers, "Host");
            String xForwardedHost = findHeaderValue(headers, "X-Forwarded-Host");

            String reqHost = !isBlank(xForwardedHost)
                    ? extractHost(xForwardedHost)
                    : extractHost(hostHeader);

            config.getUserProperties().put("origin", origin == null ? "" : origin);
            config.getUserProperties().put("reqHost", reqHost);
            config.getUserProperties().put("remoteAddr", ServletContextHolder.getRemoteAddr());
            String raw = readContextParam("acewserver-allowedOrigins");
            String trimmed = (raw == null) ? "" : raw.trim();
            config.getUserProperties().put("allow-origin", trimmed);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private static String readContextParam(String name) {
        try {
            return ServletContextHolder.getInitParam(name);
        } catch (Throwable ignore) {
            return null;
        }
    }

    private static String findHeaderValue(Map<String, List<String>> headers, String name) {
        if (headers == null) return null;
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                List<String> vals = e.getValue();
                return (vals == null || vals.isEmpty()) ? null : vals.get(0);
            }
        }
        return null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.isEmpty();
    }

    // Extract the host part: drop port (e.g., "example.com:8080" -> "example.com"), take the first when multiple hosts are present.
    private static String extractHost(String hostHeaderLike) {
        if (isBlank(hostHeaderLike)) return null;

        // If multiple hosts are present, use only the first one.
        String first = hostHeaderLike.split(",")[0].trim();

        // Strip optional port.
        int colon = first.indexOf(':');
        return (colon > 0) ? first.substring(0, colon) : first;
    }
}
