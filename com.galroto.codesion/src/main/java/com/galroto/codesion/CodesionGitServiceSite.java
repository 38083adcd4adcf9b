/*
 * Service node for a git service that can be cloned. Its HTTP clone URL is the service URL, its
 * SSH URL comes from the service, and name and email are null.
 */
package com.galroto.codesion;

import com.galroto.codesion.model.CloudForgeService;
import com.galroto.desktop.IGitRepository;

public class CodesionGitServiceSite extends CodesionServiceSite implements IGitRepository {

	public CodesionGitServiceSite(CloudForgeService serviceResponse) {
		super(serviceResponse);
	}

	public String getHttpCloneUrl() {
		return getSiteUrl();
	}
	
	public String getSshCloneUrl() {
		return getService().getSshUrl();
	}
	
	public String getName() {
		return null;
	}
	
	public String getEmail() {
		return null;
	}
}
