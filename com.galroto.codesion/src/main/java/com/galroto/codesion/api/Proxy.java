/*
 * Holds an HTTP proxy's host, port and credentials, with no way to change them after construction.
 * request uses the host and port to route traffic, and sends user and password only when
 * authRequired is true.
 */
package com.galroto.codesion.api;

/**
 * An HTTP proxy that the REST client goes through.
 */
public class Proxy {

	private String host;
	private int port;
	private boolean authRequired;
	private String user;
	private String password;

	/**
	 * Nothing is checked here. A port outside 0..65535 fails only when request builds the
	 * InetSocketAddress.
	 */
	public Proxy(String host, int port, boolean authRequired, String user, String password) {
		this.host = host;
		this.port = port;
		this.authRequired = authRequired;
		this.user = user;
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean isAuthRequired() {
		return authRequired;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
