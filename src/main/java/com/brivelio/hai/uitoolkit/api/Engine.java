/*
 * Contract for the engine that drivers report to: notifications, page and home-page lookup,
 * configuration import and export through zip files, driver registration and loading state,
 * lifecycle control, and system time.
 */
package com.brivelio.hai.uitoolkit.api;

import android.content.Context;

import java.util.Map;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public interface Engine {

	String getHomePageGuid();

	void setHomePageGuid(String guid);

	void start(EngineStartModes mode);

	void orientationChange();

	void notify(EngineNotificationInt item);

	void notify(NotificationList list);

	void exportConfiguration(ZipFile export, ZipOutputStream masterXml);

	void importConfiguration(ZipFile ImportedZipFile);

	void reboot();

	void stop();

	boolean verifyDependency(String currentPage, Dependencies d);

	Map<String, String> getPageNames();

	Context getContext();

	void addDriver(Driver d);

	void removeDriver(Driver d);

	void driverLoadingNotification(Driver d, EnuDriverLoadingState stat);

	void handleSystemAction(Driver driver, String message);

	String getS(String key);

	void setSystemTime(int month, int year, int hour, int minutes, int seconds);

}
