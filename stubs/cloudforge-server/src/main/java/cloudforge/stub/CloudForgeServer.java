/*
 * Serves an in-memory project-hosting REST API on the loopback address, answering with small XML
 * bodies. Accounts, projects and services come from main's arguments, a seed list or POST
 * requests. Login returns a random token that later requests send in the X-Session header, and
 * project and service reads are limited to that account's organization. One counter numbers both
 * projects and services, and each request runs under the object's lock.
 */
package cloudforge.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the CloudForge REST server, in memory, on 127.0.0.1. Accounts, projects and
 * services come from the command line and a seed file, and from the requests it serves.
 *
 * <pre>
 * java -jar cloudforge-server.jar [--port N] [--account user:password:organization[:teamforgeLogin]]...
 *      [--seed FILE] [--teamforge-pending N]
 * </pre>
 *
 * Seed file lines: "account USER PASSWORD ORGANIZATION [TEAMFORGE_LOGIN]", "project ORGANIZATION
 * SHORT_NAME LONG NAME", "service SHORT_NAME TYPE". A new teamforge service answers with its
 * still-being-created URL for its first N reads (--teamforge-pending).
 */
public class CloudForgeServer {

	static class Account {
		String user, password, organization, teamforgeLogin;
	}

	public static class Project {
		public int id, organizationId;
		String shortName, longName, description = "";
		List<Service> services = new ArrayList<>();
	}

	public static class Service {
		int id, pendingReads;
		String type;
		Project project;
	}

	private final HttpServer server;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Integer> organizations = new HashMap<>();
	private final Map<Integer, Project> projects = new LinkedHashMap<>();
	private final Map<Integer, Service> services = new HashMap<>();
	private final Map<String, Account> sessions = new HashMap<>();
	private int nextId = 1;
	private int teamforgePending;
	private int logins;
	private int logouts;
	private int proxiedRequests;
	private boolean log;

	public CloudForgeServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws Exception {
		CloudForgeServer server = new CloudForgeServer(option(args, "--port", 0));
		server.setTeamForgePending(option(args, "--teamforge-pending", 0));
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equals("--account")) {
				String[] a = args[i + 1].split(":");
				server.addAccount(a[0], a[1], a.length > 2 ? a[2] : "", a.length > 3 ? a[3] : a[0]);
			} else if (args[i].equals("--seed")) {
				server.seed(Files.readAllLines(Paths.get(args[i + 1])));
			}
		}
		server.log = true;
		server.start();
		System.out.println("CloudForge server replacement listening on " + server.getUrl());
	}

	private static int option(String[] args, String name, int value) {
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equals(name)) {
				return Integer.parseInt(args[i + 1]);
			}
		}
		return value;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void addAccount(String user, String password, String organization, String teamforgeLogin) {
		Account account = new Account();
		account.user = user;
		account.password = password;
		account.organization = organization;
		account.teamforgeLogin = teamforgeLogin;
		accounts.put(user, account);
		organizationId(organization);
	}

	public synchronized void seed(List<String> lines) {
		for (String line : lines) {
			String[] w = line.trim().split("\\s+", 4);
			if (w[0].equals("account")) {
				String[] rest = w.length > 3 ? w[3].split("\\s+") : new String[] { "" };
				addAccount(w[1], w[2], rest[0], rest.length > 1 ? rest[1] : w[1]);
			} else if (w[0].equals("project")) {
				addProject(w[1], w[2], w[3]);
			} else if (w[0].equals("service")) {
				addService(findProject(w[1]), w[2]);
			}
		}
	}

	public synchronized void setTeamForgePending(int reads) {
		teamforgePending = reads;
	}

	public synchronized int getLogins() {
		return logins;
	}

	public synchronized int getLogouts() {
		return logouts;
	}

	/** Requests that came through a proxy, which sends the whole URL. */
	public synchronized int getProxiedRequests() {
		return proxiedRequests;
	}

	private int organizationId(String organization) {
		// Ids follow the order in which organizations are first seen, starting at 1: the first
		// organization gets 1 and the second gets 2.
		return organizations.computeIfAbsent(organization, o -> organizations.size() + 1);
	}

	private Project findProject(String shortName) {
		for (Project project : projects.values()) {
			if (project.shortName.equals(shortName)) {
				return project;
			}
		}
		return null;
	}

	public synchronized Project addProject(String organization, String shortName, String longName) {
		Project project = new Project();
		project.id = nextId++;
		project.organizationId = organizationId(organization);
		project.shortName = shortName;
		project.longName = longName;
		projects.put(project.id, project);
		return project;
	}

	public synchronized Service addService(Project project, String type) {
		Service service = new Service();
		service.id = nextId++;
		service.type = type;
		service.project = project;
		service.pendingReads = type.equals("teamforge") ? teamforgePending : 0;
		project.services.add(service);
		services.put(service.id, service);
		return service;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			if (exchange.getRequestURI().isAbsolute()) {
				proxiedRequests++;
			}
			// Leading and trailing slashes are stripped and the first segment is never checked, so
			// /api/projects/7/services/ splits into four parts and matches the services route.
			String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (path.length == 2 && path[1].equals("login") && method.equals("POST")) {
				Account account = accounts.get(form.get("login"));
				String organization = form.getOrDefault("organization", "");
				if (account == null || !account.password.equals(form.get("password"))
						|| !(organization.isEmpty() || organization.equals(account.organization))) {
					send(exchange, 401, "<error>Invalid login, password or organization</error>");
					return;
				}
				String token = UUID.randomUUID().toString();
				sessions.put(token, account);
				logins++;
				send(exchange, 200, "<session><token>" + token + "</token></session>");
				return;
			}
			Account account = sessions.get(exchange.getRequestHeaders().getFirst("X-Session"));
			if (account == null) {
				send(exchange, 401, "<error>Not logged in</error>");
				return;
			}
			int organizationId = organizationId(account.organization);
			if (path.length == 2 && path[1].equals("session") && method.equals("DELETE")) {
				sessions.remove(exchange.getRequestHeaders().getFirst("X-Session"));
				logouts++;
				send(exchange, 200, "<session/>");
			} else if (path.length == 2 && path[1].equals("user")) {
				send(exchange, 200, "<user><login>" + xml(account.user) + "</login><teamforge-login>"
						+ xml(account.teamforgeLogin) + "</teamforge-login></user>");
			} else if (path.length == 2 && path[1].equals("projects") && method.equals("GET")) {
				StringBuilder body = new StringBuilder("<projects>");
				for (Project project : projects.values()) {
					if (project.organizationId == organizationId) {
						body.append(xml(project));
					}
				}
				send(exchange, 200, body.append("</projects>").toString());
			} else if (path.length == 2 && path[1].equals("projects") && method.equals("POST")) {
				String shortName = form.getOrDefault("short_name", "");
				String longName = form.getOrDefault("long_name", "");
				if (!shortName.matches("[a-z][a-z0-9]*") || longName.trim().isEmpty()) {
					send(exchange, 422, "<error>Short name must be lowercase letters and digits, starting with a letter</error>");
				} else if (findProject(shortName) != null) {
					send(exchange, 422, "<error>Short name has already been taken</error>");
				} else {
					send(exchange, 201, xml(addProject(account.organization, shortName, longName)));
				}
			} else if (path.length == 4 && path[1].equals("projects") && path[3].equals("services")) {
				// A non-numeric id throws NumberFormatException, which the catch below turns into
				// a 400.
				Project project = projects.get(Integer.valueOf(path[2]));
				if (project == null || project.organizationId != organizationId) {
					send(exchange, 404, "<error>No such project</error>");
				} else if (method.equals("POST")) {
					String type = form.getOrDefault("type", "");
					if (!type.matches("svn|git|teamforge")) {
						send(exchange, 422, "<error>Unknown service type " + xml(type) + "</error>");
					} else if (project.services.stream().anyMatch(s -> s.type.equals(type))) {
						send(exchange, 422, "<error>The project already has a " + type + " service</error>");
					} else {
						send(exchange, 201, xml(addService(project, type)));
					}
				} else {
					StringBuilder body = new StringBuilder("<services>");
					for (Service service : project.services) {
						body.append(xml(service));
					}
					send(exchange, 200, body.append("</services>").toString());
				}
			} else if (path.length == 3 && path[1].equals("services")) {
				Service service = services.get(Integer.valueOf(path[2]));
				if (service == null || service.project.organizationId != organizationId) {
					send(exchange, 404, "<error>No such service</error>");
				} else {
					send(exchange, 200, xml(service));
				}
			} else {
				send(exchange, 404, "<error>Not found</error>");
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "<error>" + xml(String.valueOf(e.getMessage())) + "</error>");
		}
	}

	private String xml(Project project) {
		StringBuilder types = new StringBuilder();
		for (Service service : project.services) {
			types.append("<service-type>").append(xml(service.type)).append("</service-type>");
		}
		return "<project><id>" + project.id + "</id><long-name>" + xml(project.longName) + "</long-name><short-name>"
				+ xml(project.shortName) + "</short-name><description>" + xml(project.description)
				+ "</description><organization-id>" + project.organizationId + "</organization-id><services>" + types
				+ "</services></project>";
	}

	/**
	 * URLs are made from the project's short name and this server's address. Each read of a pending
	 * teamforge service counts down to its ready URL.
	 */
	private String xml(Service service) {
		String base = getUrl();
		String shortName = service.project.shortName;
		String url, https = null, ssh = null, name;
		switch (service.type) {
		case "svn":
			name = "Subversion";
			url = base + "/svn/" + shortName;
			https = url;
			break;
		case "git":
			name = "Git";
			url = base + "/git/" + shortName + ".git";
			https = url;
			ssh = "ssh://git@127.0.0.1/" + shortName + ".git";
			break;
		case "teamforge":
			name = "TeamForge";
			url = service.pendingReads > 0 ? base + "/sf/sfmain/do/createProject/" + shortName
					: base + "/sf/projects/" + shortName;
			// Each time a teamforge service is written out, one pending read is used up, including
			// in the 201 reply that creates it and in service lists. With --teamforge-pending 2,
			// the first two give the createProject URL and later ones give the projects URL.
			service.pendingReads = Math.max(0, service.pendingReads - 1);
			break;
		default:
			name = service.type.toUpperCase();
			url = base + "/" + service.type + "/" + shortName;
		}
		return "<service><id>" + service.id + "</id><type>" + xml(service.type) + "</type><name>" + name
				+ "</name><url>" + xml(url) + "</url>" + (https == null ? "" : "<https-url>" + xml(https) + "</https-url>")
				+ (ssh == null ? "" : "<ssh-url>" + xml(ssh) + "</ssh-url>") + "<browse-url>" + base + "/projects/"
				+ shortName + "/" + service.type + "</browse-url><administer-url>" + base + "/projects/" + shortName
				+ "/services/" + service.id + "</administer-url></service>";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			// A pair needs a non-empty name before '=', and a repeated name keeps its last value.
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private void send(HttpExchange exchange, int status, String body) throws IOException {
		if (log) {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
