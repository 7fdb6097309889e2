// Stand-in for the tunnel library's factory.
package com.evvevia.localtunnel;

public class DefaultLocalTunnelFactory {

	public LocalTunnel create(int port, String host, String subdomain) {
		return new LocalTunnel(port, host, subdomain);
	}

}
