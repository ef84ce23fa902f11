/*
 * Plain holder for one camera's connection settings; type stays null until assigned.
 */
package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

public class Camera{
	public String networkAddress;
	public int cameraNumber;
	public EnuCameraViewType type;
	public String username;
	public String password;
	public boolean isBrivelioDoorstation = false;
}
