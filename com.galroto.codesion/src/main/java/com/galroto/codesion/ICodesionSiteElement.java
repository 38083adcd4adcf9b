package com.galroto.codesion;

import com.galroto.codesion.api.CloudForgeRestClient;

/**
 *
 * This interface allows an object to get the CodesionSite
 * object that this CodesionProjectSite is part of
 *
 */
public interface ICodesionSiteElement {

    CodesionSite getCodesionSite();

    /**
     * Declared to throw, so callers must handle a failed connection.
     */
    CloudForgeRestClient getCloudForgeClient() throws Exception;

}
