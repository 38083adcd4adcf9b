package com.galroto.ee;

import com.galroto.desktop.GalroToSite;

/**
 * Stand-in for the host: a TeamForge project.
 */
public class ProjectSite extends GalroToSite {

	private SourceForgeSite teamForgeSite;
	private boolean hideSourceCode;

	public SourceForgeSite getSourceForgeSite() {
		return teamForgeSite;
	}

	public void setTeamForgeSite(SourceForgeSite teamForgeSite) {
		this.teamForgeSite = teamForgeSite;
	}

	public boolean isHideSourceCode() {
		return hideSourceCode;
	}

	public void setHideSourceCode(boolean hideSourceCode) {
		this.hideSourceCode = hideSourceCode;
	}

	public void setDescriptors() {
	}
}
