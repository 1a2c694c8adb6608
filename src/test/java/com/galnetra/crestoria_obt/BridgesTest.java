/*
 * Drives EpicActivity's bridge methods under Robolectric and checks their effects from outside.
 * HTTP calls go to a local JDK HttpServer that records each request as one line. Certificates are
 * checked against a root taken from the JDK's cacerts, preferences are written and read back as
 * bytes, and hash and AES output is compared with fixed hex values. JUnit builds a new instance,
 * and so a new activity, for each test. The two latches let the abort case hold a request open on
 * /slow, and the @After method releases them so the server can stop.
 */
package com.galnetra.crestoria_obt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
	private final EpicActivity activity = Robolectric.buildActivity(EpicActivity.class).setup().get();
	/**
	 * Synchronized because handlers add from server threads while the test thread reads by index.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;
	/**
	 * arrived falls when the /slow handler is entered; release lets that handler return.
	 */
	private final CountDownLatch arrived = new CountDownLatch(1), release = new CountDownLatch(1);

	@After
	public void stopServer() {
		// Counted down before stopping so a handler blocked on /slow does not wait out its 10
		// seconds; the server is null in tests that never start it.
		release.countDown();
		if (server != null) server.stop(0);
	}

	private static byte[] hex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		// Two hex digits per byte, e.g. "0a0b" gives {10, 11}; an odd trailing digit is dropped.
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	/** Records each request as "METHOD uri type=… ua=… game=… auth=… cookie=… body"; /slow answers once released. */
	private String startServer() throws Exception {
		// Port 0 lets the system choose a free port, which the returned base URL carries.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The JDK server picks the longest matching context, so /slow bypasses the catch-all. It
		// sends no status and only closes once released; an interrupt just ends the wait early.
		server.createContext("/slow", (HttpExchange exchange) -> {
			arrived.countDown();
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) { }
			exchange.close();
		});
		server.createContext("/", (HttpExchange exchange) -> {
			// The whole body is read before recording, so the line ends with it; an absent header
			// appears as "null" through string concatenation.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " type=" + exchange.getRequestHeaders().getFirst("Content-Type")
					+ " ua=" + exchange.getRequestHeaders().getFirst("User-Agent") + " game=" + exchange.getRequestHeaders().getFirst("X-Game")
					+ " auth=" + exchange.getRequestHeaders().getFirst("Authorization") + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie") + " " + body);
			// Only the exact path /ok gets 200; each response also sets sid=abc so later requests
			// can show the cookie being sent back.
			boolean found = exchange.getRequestURI().getPath().equals("/ok");
			byte[] reply = (found ? "hello world" : "no such page").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
			exchange.sendResponseHeaders(found ? 200 : 404, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private String readBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] chunk = new byte[4];
		// Four-byte chunks force repeated reads until -1, e.g. "hello world" needs at least three
		// reads.
		for (int n = activity.ReadHttpResponse(chunk); n != -1; n = activity.ReadHttpResponse(chunk)) body.write(chunk, 0, n);
		return body.toString();
	}

	@Test
	public void httpRequestsSendMethodHeadersBodyAndCookies() throws Exception {
		String base = startServer();
		activity.SetHttpUserAgent("Aska/1");
		activity.AddHttpHeader("X-Game", "crestoria");
		activity.SetAuthHeader("Bearer t0k");
		// Mode 0 arrives as GET; no cookie yet, since nothing has been received.
		assertEquals(200, activity.HttpRequest(base + "/ok", 0, null, 0));
		assertTrue(activity.GetHttpHeader().contains("sid=abc"));
		assertEquals("hello world", readBody());
		// A GET with no body records a null type and an empty body after the final space.
		assertEquals("GET /ok type=null ua=Aska/1 game=crestoria auth=Bearer t0k cookie=null ", requests.get(0));

		activity.SetContentType("application/json");
		// Modes 1, 2 and 3 arrive as POST, PUT and DELETE, as the lines below assert.
		activity.HttpRequest(base + "/ok", 0, "{\"a\":1}".getBytes(), 1);
		activity.HttpRequest(base + "/ok", 0, "a=1".getBytes(), 2);
		activity.HttpRequest(base + "/ok", 0, null, 3);
		assertTrue(requests.get(1).matches("POST /ok type=application/json ua=Aska/1 game=crestoria auth=Bearer t0k cookie=sid=abc.* \\{\"a\":1\\}"));
		// No log line under the Aska tag may contain the JSON body.
		assertTrue(ShadowLog.getLogsForTag("Aska").stream().noneMatch(item -> item.msg.contains("\"a\":1")));
		// The PUT carries the form type, not the JSON type set earlier, and sends back the stored
		// sid cookie.
		assertTrue(requests.get(2).matches("PUT /ok type=application/x-www-form-urlencoded; charset=UTF-8 .* cookie=sid=abc.* a=1"));
		assertTrue(requests.get(3).startsWith("DELETE /ok "));

		// A 404 still returns its status and a readable body.
		assertEquals(404, activity.HttpRequest(base + "/missing", 0, null, 0));
		assertEquals(404, activity.GetStatusCode());
		assertEquals("no such page", readBody());
		assertTrue(activity.AbortHttpRequest());
		// An unparsable URL gives status 0 instead of an exception.
		assertEquals(0, activity.HttpRequest("not a url", 0, null, 0));

		// The local server acts as the proxy, and the .invalid host is never resolved locally.
		activity.SetHttpProxy(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)), "127.0.0.1");
		assertEquals(200, activity.HttpRequest("http://game.invalid/ok", 0, null, 0));
		// Index 5, because "not a url" never reached the server; the absolute URI in the request
		// line is what a proxy receives.
		assertTrue(requests.get(5).startsWith("GET http://game.invalid/ok "));
		// Cleared so the /slow request below goes direct.
		activity.SetHttpProxy(0, "");

		// An abort reaches a request still waiting for its answer.
		// The JDK's connection, cut while reading, ends the request with a RuntimeException.
		Thread request = new Thread(() -> activity.HttpRequest(base + "/slow", 0, null, 0));
		// Swallows the exception the aborted request ends with, so it is not reported as uncaught.
		request.setUncaughtExceptionHandler((thread, e) -> { });
		request.start();
		// Waits until the handler holds the request, so the abort hits one in flight.
		assertTrue(arrived.await(5, TimeUnit.SECONDS));
		assertTrue(activity.AbortHttpRequest());
		// A bounded join, so a request that was not cut fails the assertion below instead of
		// hanging the test.
		request.join(5000);
		assertFalse(request.isAlive());
	}

	private static X509Certificate trustedRoot() throws Exception {
		// Reads the JDK's own trust store from java.home.
		KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), "changeit".toCharArray());
		for (String alias : Collections.list(cacerts.aliases())) {
			X509Certificate root = (X509Certificate) cacerts.getCertificate(alias);
			try {
				// Expired roots are skipped; the first valid SHA256withRSA root in alias order is
				// returned.
				root.checkValidity();
			} catch (Exception expired) {
				continue;
			}
			if (root.getSigAlgName().equals("SHA256withRSA")) return root;
		}
		throw new AssertionError("no root in cacerts");
	}

	private boolean evaluate(byte[] der) {
		// Each evaluation starts a new chain holding one certificate.
		assertTrue(activity.InitX509(1));
		assertTrue(activity.AddDERX509(der, der.length));
		return activity.EvaluateX509();
	}

	@Test
	public void x509ChainsAreCheckedAgainstTheTrustStore() throws Exception {
		assertTrue(evaluate(trustedRoot().getEncoded()));
		// A single byte is rejected when added.
		assertFalse(activity.AddDERX509(new byte[1], 1));
		for (String name : new String[] {"self_signed.der", "expired.der"}) {
			try (InputStream in = getClass().getResourceAsStream("/x509/" + name)) {
				// The file name is the assertion message, so a failure shows which resource
				// passed.
				assertFalse(name, evaluate(in.readAllBytes()));
			}
		}
		// These bytes are accepted by AddDERX509, since evaluate asserts that, but the chain fails
		// evaluation.
		assertFalse(evaluate("not a certificate".getBytes()));
	}

	@Test
	public void sharedPreferencesKeepByteValues() {
		// Values live per file name and key; a missing key or file reads as an empty array, not
		// null.
		assertTrue(activity.SetSharedPreferences("save", "stamina", new byte[] {1, 2, 3}));
		assertTrue(activity.SetSharedPreferences("save", "gold", new byte[] {9}));
		assertArrayEquals(new byte[] {1, 2, 3}, activity.GetSharedPreferences("save", "stamina"));
		assertArrayEquals(new byte[0], activity.GetSharedPreferences("other", "stamina"));
		assertTrue(activity.RemoveSharedPreferences("save", "stamina"));
		assertArrayEquals(new byte[0], activity.GetSharedPreferences("save", "stamina"));
		// Removing one key leaves the others in the same file.
		assertArrayEquals(new byte[] {9}, activity.GetSharedPreferences("save", "gold"));
		assertTrue(activity.ClearSharedPreferences("save"));
		assertArrayEquals(new byte[0], activity.GetSharedPreferences("save", "gold"));
	}

	@Test
	public void cryptoMatchesKnownVectors() {
		byte[] data = "what do ya want for nothing?".getBytes();
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", activity.GetHash_HMAC_SHA256(data, "Jefe"));
		// The hex-string and binary HMAC forms must give the same digest.
		assertArrayEquals(hex("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843"), activity.GetHash_HMAC_SHA256_ForBinary(data, "Jefe"));
		// One iteration and 160 bits give a 20-byte key.
		assertArrayEquals(hex("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6"), activity.GetHash_PBKDF2WithHmacSHA1("password".getBytes(), "salt", 1, 160));

		// NIST SP 800-38A F.2.5, then one block of PKCS#7 padding.
		byte[] key = hex("603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4");
		byte[] iv = hex("000102030405060708090a0b0c0d0e0f");
		byte[] plain = hex("6bc1bee22e409f96e93d7e117393172a");
		byte[] cipher = activity.Encrypt_AES256_CBC_PKCS7(plain, key, iv);
		// A 16-byte input grows to 32 bytes, because a whole padding block is added.
		assertEquals(32, cipher.length);
		// Only the first block is compared with the expected ciphertext.
		assertArrayEquals(hex("f58c4c04d6e5f1ba779eabfb5f7bfbd6"), java.util.Arrays.copyOf(cipher, 16));
		assertArrayEquals(plain, activity.Decrypt_AES256_CBC_PKCS7(cipher, key, iv));
		// A 10-byte key is not an AES key length, so the call returns null.
		assertNull(activity.Encrypt_AES256_CBC_PKCS7(plain, new byte[10], iv));
		// Decrypting only the first block drops the padding block, and the call returns null.
		assertNull(activity.Decrypt_AES256_CBC_PKCS7(java.util.Arrays.copyOf(cipher, 16), key, iv));
	}
}
