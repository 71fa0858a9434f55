/*
 * Runs the WServer relay in an embedded Jetty WebSocket container and drives it with real client
 * sessions. Peer records each text frame and the close reason. connect() adds Origin and
 * X-Forwarded-Host headers when given, and connectLocal() also consumes the initial connected
 * message. The tests cover pairing a page with a control and relaying between them, the origin and
 * signature checks for connections that are not local, and closing a session that floods messages.
 * All tests share the static server, and one test changes an init parameter and restores it in
 * finally.
 */
package com.dradavan.aceoffix.aceserver;

import static org.junit.jupiter.api.Assertions.*;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The relay deployed from src/main/webapp in a javax WebSocket container, driven by real clients. */
class WServerTest {

    static org.eclipse.jetty.server.Server server;
    static WebAppContext webapp;
    static int port;
    /**
     * One client container opens every test connection.
     */
    static WebSocketContainer client = ContainerProvider.getWebSocketContainer();

    @BeforeAll
    static void start() throws Exception {
        server = new org.eclipse.jetty.server.Server();
        ServerConnector connector = new ServerConnector(server);
        server.addConnector(connector);
        webapp = new WebAppContext("src/main/webapp", "/");
        server.setHandler(webapp);
        // WServer is added programmatically to the webapp's container, and clients reach it at
        // /acewserver.
        WebSocketServerContainerInitializer.configure(webapp, (ctx, container) -> container.addEndpoint(WServer.class));
        server.start();
        // The connector is left on its default port 0, so a free port is picked and can only be
        // read after start.
        port = connector.getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /** A client side that records what it receives and how it was closed. */
    static class Peer extends Endpoint {
        /**
         * Frames are queued here from the container's thread, and next() waits up to five seconds
         * for each one.
         */
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        /**
         * Completed once with the close reason, so closeCode() can wait for it from the test
         * thread.
         */
        final CompletableFuture<CloseReason> closed = new CompletableFuture<>();
        Session session;

        @Override
        public void onOpen(Session s, EndpointConfig config) {
            session = s;
            s.addMessageHandler(new MessageHandler.Whole<String>() {
                @Override
                public void onMessage(String message) {
                    received.add(message);
                }
            });
        }

        @Override
        public void onClose(Session s, CloseReason reason) {
            closed.complete(reason);
        }

        String next() throws InterruptedException {
            String m = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(m, "no message received");
            return m;
        }

        void send(String text) throws Exception {
            session.getBasicRemote().sendText(text);
        }

        int closeCode() throws Exception {
            return closed.get(5, TimeUnit.SECONDS).getCloseCode().getCode();
        }
    }

    static Peer connect(String query, String origin, String forwardedHost) throws Exception {
        // Defaults to the loopback address, which connectLocal uses to connect with no query,
        // origin or signature.
        return connect("127.0.0.1", query, origin, forwardedHost);
    }

    static Peer connect(String address, String query, String origin, String forwardedHost) throws Exception {
        ClientEndpointConfig cfg = ClientEndpointConfig.Builder.create().configurator(new ClientEndpointConfig.Configurator() {
            @Override
            public void beforeRequest(Map<String, List<String>> headers) {
                // A null argument leaves the header out entirely rather than sending it empty.
                if (origin != null) headers.put("Origin", List.of(origin));
                if (forwardedHost != null) headers.put("X-Forwarded-Host", List.of(forwardedHost));
            }
        }).build();
        Peer peer = new Peer();
        client.connectToServer(peer, cfg, URI.create("ws://" + address + ":" + port + "/acewserver" + query));
        return peer;
    }

    static Peer connectLocal() throws Exception {
        Peer peer = connect("", null, null);
        assertSystem("connected", "", peer.next());
        return peer;
    }

    /**
     * A 32-bit FNV-1a hash over the low byte of each char, printed as eight hex digits. For "a":
     * 0x811C9DC5 ^ 0x61 = 0x811C9DA4, and that times 0x01000193, masked to 32 bits, gives
     * e40c292c. Chars above 0xFF lose their high byte.
     */
    static String fnv1a(String text) {
        long h = 0x811C9DC5L;
        for (char c : text.toCharArray()) {
            h ^= (c & 0xFF);
            // Both factors fit in 32 bits, so the long product cannot overflow, and the mask cuts
            // it back to 32 bits.
            h = (h * 0x01000193L) & 0xFFFFFFFFL;
        }
        return String.format("%08x", h);
    }

    static void assertSystem(String expectedEvent, String expectedData, String message) {
        org.json.JSONObject json = new org.json.JSONObject(message);
        assertEquals("system", json.getString("type"));
        assertEquals(expectedEvent, json.getString("event"));
        assertEquals(expectedData, json.getString("data"));
    }

    @Test
    void pairsPageAndControlAndRelaysBothWays() throws Exception {
        Peer js = connectLocal();
        Peer vc = connectLocal();
        // The page registers first, and the pause lets that registration land before the control
        // names the same parentId.
        js.send("{\"type\":\"js-register\",\"parentId\":\"p1\"}");
        Thread.sleep(200);
        vc.send("{\"type\":\"vc-register\",\"parentId\":\"p1\"}");
        assertSystem("paired", "p1", js.next());
        assertSystem("paired", "p1", vc.next());

        // Non-system messages pass through unchanged in both directions.
        String toControl = "{\"type\":\"cmd\",\"data\":\"save\"}";
        js.send(toControl);
        assertEquals(toControl, vc.next());
        String toPage = "{\"type\":\"event\",\"data\":\"saved\"}";
        vc.send(toPage);
        assertEquals(toPage, js.next());

        // A system ping is answered by the relay itself, back to the sender, rather than
        // forwarded.
        vc.send("{\"type\":\"system\",\"event\":\"ping\"}");
        assertSystem("pong", "", vc.next());

        // When one side closes, the other side is told peer_closed and is then closed with normal
        // closure (1000).
        js.session.close();
        assertSystem("peer_closed", "p1", vc.next());
        assertEquals(CloseReason.CloseCodes.NORMAL_CLOSURE.getCode(), vc.closeCode());
    }

    @Test
    void controlWithoutPageIsClosed() throws Exception {
        Peer vc = connectLocal();
        // the relay may close before a blocking send completes, so this one does not wait
        vc.session.getAsyncRemote().sendText("{\"type\":\"vc-register\",\"parentId\":\"nobody\"}");
        // A control whose parentId has no registered page is closed normally, not with a policy
        // code.
        assertEquals(CloseReason.CloseCodes.NORMAL_CLOSURE.getCode(), vc.closeCode());
    }

    @Test
    void nonLocalHostNeedsSameOriginAndValidSignature() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // A valid signature is fnv1a of the seconds timestamp, a bar and a fixed suffix, sent as
        // the ts and sig parameters.
        String good = "?ts=" + now + "&sig=" + fnv1a(now + "|WSSalt_2025_ACE_L3q9zKp");

        // 1008 is the WebSocket policy-violation close code. Each refused attempt here lacks
        // exactly one thing: a same origin, a signature, a correct signature, or a recent
        // timestamp.
        assertEquals(1008, connect(good, "http://evil.example", "docs.example").closeCode());
        assertEquals(1008, connect("", "http://docs.example", "docs.example").closeCode());
        assertEquals(1008, connect("?ts=" + now + "&sig=00000000", "http://docs.example", "docs.example").closeCode());
        // Eleven days back is refused even with a matching signature.
        long old = now - 11L * 24 * 3600;
        assertEquals(1008, connect("?ts=" + old + "&sig=" + fnv1a(old + "|WSSalt_2025_ACE_L3q9zKp"),
                "http://docs.example", "docs.example").closeCode());
        // Origin and forwarded host are compared by host name only, so ports 8080 and 443 still
        // pass.
        assertSystem("connected", "", connect(good, "http://docs.example:8080", "docs.example:443").next());

        // While an allowed-origins list is set, listed origins pass even from another host, and a
        // same-origin match alone is no longer accepted.
        webapp.setInitParameter("acewserver-allowedOrigins", "pages.example, other.example");
        try {
            assertSystem("connected", "", connect(good, "https://pages.example", "docs.example").next());
            assertEquals(1008, connect(good, "http://docs.example", "docs.example").closeCode());
        } finally {
            webapp.setInitParameter("acewserver-allowedOrigins", "");
        }
    }

    @Test
    void peerOnAnotherAddressNamingLocalhostStillNeedsTheChecks() throws Exception {
        InetAddress own = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
                .filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).findFirst().orElse(null);
        org.junit.jupiter.api.Assumptions.assumeTrue(own != null, "this machine has no address besides loopback");
        // Locality follows the peer's address, not the headers: claiming localhost from a
        // non-loopback address still gets 1008.
        assertEquals(1008, connect(own.getHostAddress(), "", "http://localhost", "localhost").closeCode());
    }

    @Test
    void floodOfMessagesClosesTheSession() throws Exception {
        Peer peer = connectLocal();
        // Async sends do not wait, so up to twelve messages go out in a burst, and the loop stops
        // as soon as the session is closed.
        for (int i = 0; i < 12 && peer.session.isOpen(); i++) {
            peer.session.getAsyncRemote().sendText("{\"type\":\"js-test_diag_hello\"}");
        }
        assertEquals(1008, peer.closeCode());
    }
}
