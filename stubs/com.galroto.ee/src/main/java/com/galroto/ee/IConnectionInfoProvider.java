package com.galroto.ee;

import com.galroto.ee.tracker.core.Keystore;

/**
 * Stand-in for the host: how to connect to a TeamForge server.
 */
public interface IConnectionInfoProvider {

	String getUserId();

	String getPassword();

	String getConnectionUrl();

	Keystore getKeystore();
}
