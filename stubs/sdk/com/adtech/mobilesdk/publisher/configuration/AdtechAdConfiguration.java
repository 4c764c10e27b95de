// Stand-in for the ADTECH mobile SDK (not served): an ad request's settings, kept as given.
package com.adtech.mobilesdk.publisher.configuration;

import com.adtech.mobilesdk.publisher.model.PlacementType;

/**
 * The settings are only kept; nothing here reads them, while the real SDK builds its ad requests
 * from them.
 */
public class AdtechAdConfiguration {
    private final String appName;
    private String alias;
    private String domain;
    private int networkId;
    private int subnetworkId;
    private boolean imageBannerResize;
    private PlacementType placementType;
    private String schema;
    private boolean hideAfterRefreshInterval;

    public AdtechAdConfiguration(String appName) {
        this.appName = appName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setSubnetworkId(int subnetworkId) {
        this.subnetworkId = subnetworkId;
    }

    public void enableImageBannerResize(boolean enable) {
        this.imageBannerResize = enable;
    }

    public void setPlacementType(PlacementType placementType) {
        this.placementType = placementType;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setHideAfterRefreshInterval(boolean hide) {
        this.hideAfterRefreshInterval = hide;
    }
}
