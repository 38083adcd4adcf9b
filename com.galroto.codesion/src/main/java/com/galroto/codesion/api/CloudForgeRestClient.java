/*
 * Talks to the CloudForge REST service over HTTP, sending form-encoded requests and turning the
 * XML answers into the model objects. getCloudForgeClient logs in once for each user, password and
 * organization, keeps the session token, and caches the client in a static map. Every later
 * request made through that client sends the token in the X-Session header. The proxy is fixed
 * when a client is made, so on a cache hit the proxy argument is not used. clearClients and
 * logoutAllClients both empty the cache, and only the second ends the sessions on the server.
 */
package com.galroto.codesion.api;

import com.galroto.codesion.model.CloudForgeProject;
import com.galroto.codesion.model.CloudForgeService;
import com.galroto.codesion.model.CloudForgeUser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Client of the CloudForge REST service. A client is made by logging in, and is cached per user,
 * password and organization.
 */
public class CloudForgeRestClient {

	/** System property with the base address of the REST service. */
	public static final String URL_PROPERTY = "com.galroto.codesion.api.url"; //$NON-NLS-1$

	/**
	 * Used when the system property is unset. request reads the property on every call, so
	 * changing it also affects clients that are already cached.
	 */
	public static final String DEFAULT_URL = "https://app.cloudforge.com"; //$NON-NLS-1$

	/**
	 * Maps the login key to its client. Every static method that touches this map is synchronized
	 * on the class.
	 */
	private static final Map<String, CloudForgeRestClient> clients = new HashMap<String, CloudForgeRestClient>();

	private Proxy proxy;
	/**
	 * Null until the login answer is read, so the login request itself goes out without an
	 * X-Session header.
	 */
	private String session;

	private CloudForgeRestClient(Proxy proxy) {
		this.proxy = proxy;
	}

	public static synchronized CloudForgeRestClient getCloudForgeClient(Proxy proxy, String user, String password,
			String organization) throws Exception {
		// For example, user "ann", password "pw" and organization "acme" give the key
		// "ann\npw\nacme". A null organization appears as "null" in the key but is sent as an
		// empty value by encode.
		String key = user + "\n" + password + "\n" + organization; //$NON-NLS-1$ //$NON-NLS-2$
		CloudForgeRestClient client = clients.get(key);
		if (client == null) {
			client = new CloudForgeRestClient(proxy);
			// If login fails, request throws before put, so nothing is cached and the next call
			// tries again.
			Element session = client.request("POST", "/api/login", "login=" + encode(user) + "&password=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ encode(password) + "&organization=" + encode(organization)); //$NON-NLS-1$
			// If the answer has no token element, session stays null and the client is cached
			// anyway.
			client.session = text(session, "token"); //$NON-NLS-1$
			clients.put(key, client);
		}
		return client;
	}

	/**
	 * Sends no logout, so the dropped clients' sessions stay open on the server.
	 */
	public static synchronized void clearClients() {
		clients.clear();
	}

	/**
	 * The first failing logout stops the loop and its exception propagates, but finally still
	 * empties the cache.
	 */
	public static synchronized void logoutAllClients() throws Exception {
		try {
			for (CloudForgeRestClient client : clients.values()) {
				client.request("DELETE", "/api/session", null); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} finally {
			clients.clear();
		}
	}

	public CloudForgeProject[] getProjects() throws Exception {
		List<CloudForgeProject> projects = new ArrayList<CloudForgeProject>();
		// getElementsByTagName searches all descendants, so project elements are found at any
		// depth, in document order. No projects gives an empty array.
		NodeList nodes = request("GET", "/api/projects", null).getElementsByTagName("project"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i = 0; i < nodes.getLength(); i++) {
			projects.add(toProject((Element) nodes.item(i)));
		}
		return projects.toArray(new CloudForgeProject[projects.size()]);
	}

	public CloudForgeService[] getServices(int projectId) throws Exception {
		List<CloudForgeService> services = new ArrayList<CloudForgeService>();
		// The project id is put into the path as a decimal number.
		NodeList nodes = request("GET", "/api/projects/" + projectId + "/services", null) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.getElementsByTagName("service"); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++) {
			services.add(toService((Element) nodes.item(i)));
		}
		return services.toArray(new CloudForgeService[services.size()]);
	}

	public CloudForgeService getService(int serviceId) throws Exception {
		// Here the root element of the answer is the service element itself.
		return toService(request("GET", "/api/services/" + serviceId, null)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public CloudForgeUser getCurrentUser() throws Exception {
		// Only teamforge-login is read. If that element is absent, the user's login is null.
		return new CloudForgeUser(text(request("GET", "/api/user", null), "teamforge-login")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public int addProject(String shortName, String longName) throws Exception {
		// Only the new project's id is kept from the answer. On failure, Activator.getErrorText
		// can pull the server's text out of the exception message.
		return toProject(request("POST", "/api/projects", //$NON-NLS-1$ //$NON-NLS-2$
				"short_name=" + encode(shortName) + "&long_name=" + encode(longName))).getId(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public CloudForgeService addSvnService(int projectId) throws Exception {
		return addService(projectId, "svn"); //$NON-NLS-1$
	}

	public CloudForgeService addGitService(int projectId) throws Exception {
		return addService(projectId, "git"); //$NON-NLS-1$
	}

	public CloudForgeService addTeamForgeService(int projectId) throws Exception {
		return addService(projectId, "teamforge"); //$NON-NLS-1$
	}

	private CloudForgeService addService(int projectId, String type) throws Exception {
		// The type is not URL-encoded, and the three callers pass fixed plain words.
		return toService(request("POST", "/api/projects/" + projectId + "/services", "type=" + type)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Sends one request and returns the root element of the answer. A failure's message holds the
	 * status, its reason (such as "Unauthorized") and the body, which carries <error>...</error>.
	 */
	private Element request(String method, String path, String form) throws Exception {
		URL url = new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL) + path);
		HttpURLConnection connection;
		if (proxy == null) {
			connection = (HttpURLConnection) url.openConnection();
		} else {
			// Traffic is routed through the given HTTP proxy. Credentials go into a Basic
			// Proxy-Authorization header made from UTF-8 "user:password" in Base64.
			connection = (HttpURLConnection) url.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP,
					new InetSocketAddress(proxy.getHost(), proxy.getPort())));
			if (proxy.isAuthRequired()) {
				connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString( //$NON-NLS-1$ //$NON-NLS-2$
						(proxy.getUser() + ":" + proxy.getPassword()).getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$
			}
		}
		connection.setRequestMethod(method);
		if (session != null) {
			connection.setRequestProperty("X-Session", session); //$NON-NLS-1$
		}
		// GET and DELETE pass a null form, so they send no body and no Content-Type.
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getResponseCode is what actually sends the request and waits for the status.
		int status = connection.getResponseCode();
		// For statuses of 400 and above, HttpURLConnection's getInputStream throws, so the error
		// stream is read instead. That stream can be null, which leaves an empty body.
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		byte[] body = in == null ? new byte[0] : in.readAllBytes();
		if (in != null) {
			in.close();
		}
		// For example, the message can be "401 Unauthorized <error>Not logged in</error>".
		if (status >= 400) {
			throw new IOException(status + " " + connection.getResponseMessage() + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ new String(body, StandardCharsets.UTF_8));
		}
		// A success body that is empty or not XML makes parse throw.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body))
				.getDocumentElement();
	}

	private static CloudForgeProject toProject(Element element) {
		// id and organization-id must be present and numeric, or Integer.parseInt throws
		// NumberFormatException.
		CloudForgeProject project = new CloudForgeProject(Integer.parseInt(text(element, "id")), //$NON-NLS-1$
				text(element, "long-name"), text(element, "short-name"), text(element, "description"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Integer.parseInt(text(element, "organization-id"))); //$NON-NLS-1$
		// Each service-type element at any depth is added in document order, for example those
		// inside a services element.
		NodeList types = element.getElementsByTagName("service-type"); //$NON-NLS-1$
		for (int i = 0; i < types.getLength(); i++) {
			project.addServiceType(types.item(i).getTextContent());
		}
		return project;
	}

	private static CloudForgeService toService(Element element) {
		// Missing optional elements, such as ssh-url for an svn service, leave the matching fields
		// null.
		return new CloudForgeService(Integer.parseInt(text(element, "id")), text(element, "type"), //$NON-NLS-1$ //$NON-NLS-2$
				text(element, "name"), text(element, "url"), text(element, "https-url"), text(element, "ssh-url"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				text(element, "browse-url"), text(element, "administer-url")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The text of the first child element with that tag, or null when there is none.
	 */
	private static String text(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		// All descendants are searched, so the first match in document order wins. getTextContent
		// joins all the text beneath that element.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	private static String encode(String value) throws Exception {
		// Null is sent as an empty value. Spaces become "+", so "a b&c" becomes "a+b%26c".
		return URLEncoder.encode(value == null ? "" : value, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
