/*
 * Holds the maintenance message from the platform's maintenance configuration map, taking whatever
 * the map returns for the "message" key.
 */
package com.galratix.asdk.core;

import java.io.Serializable;
import java.util.Map;

public final class MaintenanceConfig implements Serializable {
	private static final long serialVersionUID = 5630718243520468187L;

	private String message;

	public MaintenanceConfig(Map<String, String> properties) {
		message = properties.get("message");
	}

	public String getMessage() {
		return message;
	}
}
