/*
 * Holds one project as parsed by CloudForgeRestClient.toProject. id, names, description and
 * organization are fixed at construction. The list of service types starts empty and grows only
 * through addServiceType, once for each service-type element in the answer.
 */
package com.galroto.codesion.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A CloudForge project and the types of its services.
 */
public class CloudForgeProject {

	private int id;
	private String longName;
	private String shortName;
	private String description;
	private int organizationId;
	private List<String> serviceTypes = new ArrayList<String>();

	public CloudForgeProject(int id, String longName, String shortName, String description, int organizationId) {
		this.id = id;
		this.longName = longName;
		this.shortName = shortName;
		this.description = description;
		this.organizationId = organizationId;
	}

	public int getId() {
		return id;
	}

	public String getLongName() {
		return longName;
	}

	public String getShortName() {
		return shortName;
	}

	public String getDescription() {
		return description;
	}

	public int getOrganizationId() {
		return organizationId;
	}

	/**
	 * Null and duplicate types are accepted and kept in the order they were added.
	 */
	public void addServiceType(String type) {
		serviceTypes.add(type);
	}
}
