package com.galroto.desktop;

/**
 * Stand-in for the host: the platform's proxy for an address.
 */
public interface IProxy {

	String getHost();

	int getPort();

	boolean isAuthRequired();

	String getUsername();

	String getPassword();
}
