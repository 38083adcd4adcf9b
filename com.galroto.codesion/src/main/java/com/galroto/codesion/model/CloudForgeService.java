/*
 * Holds one service as parsed by CloudForgeRestClient.toService, with all values fixed at
 * construction. Every string field takes the text of the matching XML element, so any field can be
 * null when the server's answer left that element out. id is parsed from the answer and must be
 * numeric.
 */
package com.galroto.codesion.model;

/**
 * A service of a CloudForge project, such as a git repository.
 */
public class CloudForgeService {

	private int id;
	private String type;
	private String serviceName;
	private String url;
	/**
	 * Null when the answer had no https-url element.
	 */
	private String httpsUrl;
	/**
	 * Null when the answer had no ssh-url element.
	 */
	private String sshUrl;
	private String browseUrl;
	private String administerUrl;

	public CloudForgeService(int id, String type, String serviceName, String url, String httpsUrl, String sshUrl,
			String browseUrl, String administerUrl) {
		this.id = id;
		this.type = type;
		this.serviceName = serviceName;
		this.url = url;
		this.httpsUrl = httpsUrl;
		this.sshUrl = sshUrl;
		this.browseUrl = browseUrl;
		this.administerUrl = administerUrl;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getUrl() {
		return url;
	}

	public String getHttpsUrl() {
		return httpsUrl;
	}

	public String getSshUrl() {
		return sshUrl;
	}

	public String getBrowseUrl() {
		return browseUrl;
	}

	public String getAdministerUrl() {
		return administerUrl;
	}
}
