/*
 * Holds the teamforge-login text that getCurrentUser reads, which is null when the answer lacks
 * it.
 */
package com.galroto.codesion.model;

/**
 * The logged-in CloudForge user.
 */
public class CloudForgeUser {

	private String teamforgeLogin;

	public CloudForgeUser(String teamforgeLogin) {
		this.teamforgeLogin = teamforgeLogin;
	}

	public String getTeamforgeLogin() {
		return teamforgeLogin;
	}
}
