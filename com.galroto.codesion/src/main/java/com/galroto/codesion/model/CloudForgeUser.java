package com.galroto.codesion.model;

/**
 * The logged-in CloudForge user.
 */
public class CloudForgeUser {

	private String login;
	private String teamforgeLogin;

	public CloudForgeUser(String login, String teamforgeLogin) {
		this.login = login;
		this.teamforgeLogin = teamforgeLogin;
	}

	public String getLogin() {
		return login;
	}

	public String getTeamforgeLogin() {
		return teamforgeLogin;
	}
}
