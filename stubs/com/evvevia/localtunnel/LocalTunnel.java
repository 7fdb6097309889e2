// Stand-in for the tunnel library: a plain localtunnel client.
package com.evvevia.localtunnel;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalTunnel {

	private final int port;
	private final URI uri;
	private final List<Socket> sockets = new CopyOnWriteArrayList<>();
	private volatile boolean running;
	private int relayPort;

	LocalTunnel(int port, String host, String subdomain) {
		this.port = port;
		this.uri = URI.create(host + "/" + subdomain);
	}

	public void start() throws IOException {
		Map<?, ?> info = new Gson().fromJson(new InputStreamReader(uri.toURL().openStream()), Map.class);
		System.out.println("your url is: " + info.get("url"));
		relayPort = ((Number) info.get("port")).intValue();
		running = true;
		for (int i = 0; i < ((Number) info.get("max_conn_count")).intValue(); i++)
			open();
	}

	public void stop() {
		running = false;
		for (Socket socket : sockets) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void open() throws IOException {
		Socket relay = new Socket(uri.getHost(), relayPort);
		sockets.add(relay);
		new Thread(() -> {
			try (relay) {
				int first = relay.getInputStream().read();
				if (first >= 0) {
					Socket local = new Socket("localhost", port);
					local.getOutputStream().write(first);
					new Thread(() -> pipe(local, relay)).start();
					pipe(relay, local);
				}
				if (running)
					open();
			} catch (IOException e) {
			}
			sockets.remove(relay);
		}).start();
	}

	private void pipe(Socket from, Socket to) {
		try (from; to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
		}
	}

}
