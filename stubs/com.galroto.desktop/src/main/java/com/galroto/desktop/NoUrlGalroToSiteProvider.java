package com.galroto.desktop;

/**
 * Stand-in for the host: a provider whose sites have a fixed address, so the New Site wizard asks
 * for no URL.
 */
public abstract class NoUrlGalroToSiteProvider implements IGalroToSiteProvider2 {
}
