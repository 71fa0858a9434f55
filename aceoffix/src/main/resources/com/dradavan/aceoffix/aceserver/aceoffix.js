/*
 * The page script that aceserver.Server serves at /aceoffix.js.
 * - AceoffixPage.open(pageUrl, options, params): asks Server (POST Info=AceoffixLink) for the link that
 *   starts the client control with this page, and opens it.
 * - AceoffixPage.connect(relayUrl, parentId, onMessage): registers the page with the WebSocket relay
 *   (/acewserver), keeps it alive with pings, and hands the control's business messages to onMessage;
 *   AceoffixPage.send(message) passes a message to the paired control.
 */
var AceoffixPage = (function () {
	var SALT = "WSSalt_2025_ACE_L3q9zKp";
	var socket = null;

	// The relay's signature: FNV-1a 32 over "ts|salt", as 8 lower-case hex digits.
	function signature(ts) {
		var text = ts + "|" + SALT, hash = 0x811C9DC5;
		for (var i = 0; i < text.length; i++) {
			hash ^= text.charCodeAt(i) & 0xFF;
			hash = Math.imul(hash, 0x01000193) >>> 0;
		}
		return ("0000000" + hash.toString(16)).slice(-8);
	}

	function serverPage() {
		var scripts = document.getElementsByTagName("script");
		for (var i = 0; i < scripts.length; i++) {
			var src = scripts[i].src || "";
			if (/\/aceoffix\.js(\?|$)/.test(src)) return src.replace(/aceoffix\.js(\?.*)?$/, "server.ace");
		}
		return "server.ace";
	}

	function open(pageUrl, options, params) {
		var body = "Info=AceoffixLink&pageurl=" + encodeURIComponent(pageUrl || window.location.href)
			+ "&options=" + encodeURIComponent(options || "") + "&params=" + encodeURIComponent(params || "");
		return fetch(serverPage(), {
			method: "POST", credentials: "include", body: body,
			headers: { "Content-Type": "application/x-www-form-urlencoded" }
		}).then(function (r) { return r.text(); }).then(function (link) {
			window.location.href = link;
			return link;
		});
	}

	function connect(relayUrl, parentId, onMessage) {
		var ts = Math.floor(Date.now() / 1000);
		socket = new WebSocket(relayUrl + "?ts=" + ts + "&sig=" + signature(ts));
		var ping = null;
		socket.onopen = function () {
			socket.send(JSON.stringify({ type: "js-register", parentId: parentId }));
			ping = setInterval(function () { socket.send(JSON.stringify({ type: "system", event: "ping" })); }, 30000);
		};
		socket.onmessage = function (e) {
			var msg = JSON.parse(e.data);
			if (msg.type === "system" && msg.event === "pong") return;
			if (onMessage) onMessage(msg);
		};
		socket.onclose = function () { clearInterval(ping); };
		return socket;
	}

	function send(message) {
		socket.send(typeof message === "string" ? message : JSON.stringify(message));
	}

	return { open: open, connect: connect, send: send, signature: signature };
})();
