package com.galroto.desktop;

/**
 * Stand-in for the host: builds a commit message line for an artifact.
 */
public interface IArtifactLogMessageProvider {

	String getArtifactLogMessage(String artifactType, String artifactId, String artifactSummary);
}
