/*
 * Serializable holder for the social API endpoint, host and scheme, copied from a properties map
 * when constructed.
 */
package com.galratix.asdk.core;

import com.galratix.asdk.api.DmmSdk;

import java.io.Serializable;
import java.util.Map;

public final class SocialApiEndpointConfig implements Serializable {
	private static final long serialVersionUID = -6622842389289778982L;

	private String endpoint;

	private String host;

	private String scheme;

	public SocialApiEndpointConfig(Map<String, String> properties) {
		endpoint = properties.get("endpoint");
		host = properties.get("host");
		scheme = properties.get("scheme");
		// A missing or empty scheme becomes http in sandbox mode and https otherwise,
		// guest_sandbox included; development mode is only looked up in this case.
		if (scheme == null || "".equals(scheme)) {
			if ("sandbox".equals(DmmSdk.getSettings()
					.getDevelopmentMode())) {
				scheme = "http";
			} else {
				scheme = "https";
			}
		}
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getHost() {
		return host;
	}

	public String getScheme() {
		return scheme;
	}
}
