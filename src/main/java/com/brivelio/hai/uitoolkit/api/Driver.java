/*
 * Contract a driver implements for the engine: identity, dependency checks, list queries, keypad
 * input, commands, configuration streams, start and stop, and its loading state.
 */
package com.brivelio.hai.uitoolkit.api;

import java.io.InputStream;

public interface Driver {

	String getTypeId();

	boolean verifyDependency(Dependency d);

	String getListId(String id);

	int getListCount(String id);

	int getAuthConfig();

	DriverListItem getListItem(String id, int item);

	void refreshItem(String ObjectId, String Property);

	void keypadActive(String keypadAddress, String Param);

	void keypadKeyPress(String Presser, String keypadAddress, String key);

	void doCommand(DriverCommandInt commandData);

	void setEngine(Engine engine);

	String getBanner(String objectId);

	void start(String mode);

	void stop();

	void setConfiguration(InputStream url);

	InputStream getConfiguration(InputStream os);

	EnuDriverLoadingState getDriverState();

}
