package com.galroto.codesion.tests;

import static com.galroto.codesion.tests.UI.ui;

import cloudforge.stub.CloudForgeServer;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.CodesionSiteProvider;

import java.util.Properties;

/**
 * Accounts on the server replacement and sites stored through the plug-in's provider, each with
 * names of its own.
 */
public class Fixture {

	private static int count;

	public final String user;
	public final String password = "secret";
	public final String organization;

	public Fixture() {
		count++;
		user = "user" + count;
		organization = "org" + count;
		server().addAccount(user, password, organization, "tf-" + user);
	}

	public static CloudForgeServer server() {
		return TestApplication.server;
	}

	public CloudForgeServer.Project project(String shortName, String longName, String... serviceTypes) {
		CloudForgeServer.Project project = server().addProject(organization, shortName, longName);
		for (String type : serviceTypes) {
			server().addService(project, type);
		}
		return project;
	}

	public Properties properties(String name, String password) {
		Properties props = new Properties();
		props.setProperty("description", name);
		props.setProperty("user", user);
		props.setProperty("password", password);
		props.setProperty("organization", organization);
		props.setProperty("savePassword", "true");
		return props;
	}

	/** Stores a site with the right password, as the New Site wizard's Finish does. */
	public CodesionSite site(String name) {
		return (CodesionSite) ui(() -> CodesionSiteProvider.getInstance().addSite2(properties(name, password)));
	}
}
