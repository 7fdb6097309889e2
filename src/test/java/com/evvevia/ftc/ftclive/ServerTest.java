/*
 * End-to-end tests of the HTTP API under /_il_api/ on a live server at localhost:4567. start runs
 * once and boots the server that all tests share, passing it the stub event file. open, read and
 * get issue requests, setDisplay posts a screen change, and poll retries a GET until it succeeds.
 * Test order is not fixed, so only start assumes that no display command exists yet.
 */
package com.evvevia.ftc.ftclive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;
import spark.Spark;

public class ServerTest {

	private static final String API = "http://localhost:4567/_il_api/usca/";

	/**
	 * awaitInitialization blocks until Spark is up, so the first request cannot race server
	 * startup.
	 */
	@BeforeClass
	public static void start() throws IOException {
		Server.main(new String[]{"stubs/event.json"});
		Spark.awaitInitialization();
		assertEquals("{}", get(API + "last_disp_cmd/")); // before any command
	}

	private static HttpURLConnection open(String method, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setDoOutput(method.equals("POST"));
		return connection;
	}

	/**
	 * HttpURLConnection's getInputStream throws IOException on error statuses such as 404, which
	 * poll relies on and which is why tunnel checks getResponseCode instead.
	 */
	private static String read(HttpURLConnection connection) throws IOException {
		return new String(connection.getInputStream().readAllBytes());
	}

	private static String get(String url) throws IOException {
		return read(open("GET", url));
	}

	/**
	 * The match is always F1, and the tests expect the body to be {}.
	 */
	private static String setDisplay(String screen) throws IOException {
		HttpURLConnection connection = open("POST", API + "set_display/");
		connection.getOutputStream().write(("{\"screen\":\"" + screen + "\",\"match\":\"F1\"}").getBytes());
		return read(connection);
	}

	/**
	 * Tries up to 50 times, 200 ms apart (about 10 seconds), while the target refuses connections
	 * or answers with an error; gives null if it never succeeds.
	 */
	private static String poll(String url) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			try {
				return get(url);
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		return null;
	}

	@Test
	public void cors() throws Exception {
		// The header is checked without reading the body; an OPTIONS request to an arbitrary path
		// must still answer {}.
		assertEquals("*", open("GET", API + "elim_matches/").getHeaderField("Access-Control-Allow-Origin"));
		assertEquals("{}", read(open("OPTIONS", "http://localhost:4567/any")));
	}

	@Test
	public void elimMatches() throws Exception {
		String bracket = get(API + "elim_matches/");
		// Red seed 1 (teams 11, 12, 13) beats blue seed 4 120-85; pick2 -1 marks a missing third
		// team.
		assertTrue(bracket.contains("{\"seed\":1,\"captain\":11,\"pick1\":12,\"pick2\":13},\"blue\":{\"seed\":4,\"captain\":41,\"pick1\":42,\"pick2\":-1},\"winString\":\"120-85 R\"}"));
		assertTrue(bracket.contains("\"60-90 B\"") && bracket.contains("\"70-70 T\""));
		assertTrue(bracket.endsWith("\"pick2\":-1}}]"));
		// An event code with no active event answers {}, not an error.
		assertEquals("{}", get("http://localhost:4567/_il_api/none/elim_matches/"));
	}

	@Test
	public void nextDisplayCommand() throws Exception {
		Future<String> next = Executors.newSingleThreadExecutor().submit(() -> get(API + "next_disp_cmd/"));
		// The request may not be waiting yet when the first command is sent, so the screen is set
		// again every 200 ms, up to 50 times, until it returns.
		for (int i = 0; i < 50 && !next.isDone(); i++) {
			setDisplay("elimination");
			Thread.sleep(200);
		}
		assertEquals("{\"type\":\"SHOW_BRACKET\",\"params\":[]}", next.get(1, TimeUnit.SECONDS));
	}

	@Test
	public void setDisplayAndLastCommand() throws Exception {
		// Types are matched by prefix because params go unchecked, except in the sponsor row,
		// whose single param is a string holding a JSON array of three names, hence the double
		// escaping.
		String[][] screens = {{"alliance", "SHOW_ALLIANCE_SELECTION"}, {"elimination", "SHOW_BRACKET"}, {"announcement", "SHOW_TIMEOUT"},
				{"prematch", "SHOW_PREVIEW"}, {"results", "POST_RESULTS"},
				{"sponsor", "SHOW_SPONSORS\",\"params\":[\"[{\\\"name\\\":\\\"Host sponsor\\\"},{\\\"name\\\":\\\"Parts Co\\\"},{\\\"name\\\":\\\"Makerspace\\\"}]\"]}"}};
		for (String[] screen : screens) {
			assertEquals("{}", setDisplay(screen[0]));
			assertTrue(get(API + "last_disp_cmd/").startsWith("{\"type\":\"" + screen[1]));
		}
	}

	@Test
	public void tunnel() throws Exception {
		Process relay = new ProcessBuilder("npm", "start", "--prefix", "stubs/relay").inheritIO().start();
		try {
			// Waits for the relay to answer; the result is ignored.
			poll("http://tunnel.relay.example/api/status");
			assertEquals("{}", get("http://localhost:4567/_il_api/reset_tunnel/"));
			// poll covers the time the tunnel takes to connect.
			assertEquals(get(API + "elim_matches/"), poll("http://usca.tunnel.relay.example/_il_api/usca/elim_matches/"));
			// reset_tunnel answers locally but gives 404 through the tunnel.
			assertEquals(404, open("GET", "http://usca.tunnel.relay.example/_il_api/reset_tunnel/").getResponseCode());
		} finally {
			// Children are stopped while npm still runs, so they are still listed as its
			// descendants.
			relay.descendants().forEach(ProcessHandle::destroy);
			relay.destroy();
		}
	}

}
