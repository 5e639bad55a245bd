package com.galratix.asdk.api.ui;

import java.util.Map;

/**
 * A command the page's JavaScript runs through the "dmm" interface.
 */
interface JavascriptInterfaceCommand {

	/**
	 * @param action the command's name
	 * @param params the JSON the page passed, decoded
	 */
	void execute(String action, Map<String, Object> params);
}
