package com.galroto.ee.tracker.core;

/**
 * Stand-in for the host: the key store of a TeamForge connection.
 */
public class Keystore {
}
