/*
 * Serializable holder for the portal app's rule endpoint, read from the map's "rule" key; a
 * missing key leaves it null.
 */
package com.galratix.asdk.core;

import java.io.Serializable;
import java.util.Map;

public class PortalAppEndpointConfig implements Serializable {
	private static final long serialVersionUID = -669921201590956735L;

	private String rule;

	public PortalAppEndpointConfig(Map<String, String> properties) {
		rule = properties.get("rule");
	}

	public String getRule() {
		return rule;
	}
}
