package com.galroto.desktop;

/**
 * Stand-in for the host: a site named in a site provider's extension, stored on first start.
 */
public class PreconfiguredSite {

	private String name;
	private String url;
	private String user;
	private String password;
	private String properties;

	public PreconfiguredSite(String name, String url, String user, String password, String properties) {
		this.name = name;
		this.url = url;
		this.user = user;
		this.password = password;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getProperties() {
		return properties;
	}
}
