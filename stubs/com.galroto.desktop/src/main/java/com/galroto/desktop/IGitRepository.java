package com.galroto.desktop;

/**
 * Stand-in for the host: a git repository that can be cloned.
 */
public interface IGitRepository {

	String getHttpCloneUrl();

	String getSshCloneUrl();

	String getName();

	String getEmail();
}
