/*
 * Holds a width, a height and a fill flag for each axis; clone returns a new instance that copies
 * all four fields.
 */
package com.brivelio.hai.uitoolkit.properties;

public class HSize
{
	public int w;
	public int h;
	public boolean fillWidth = false;
	public boolean fillHeigth = false;

	public HSize(int _w, int _h)
	{
		w = _w;
		h = _h;
	}

	public HSize(int _w, int _h, boolean fw, boolean fh)
	{
		fillWidth = fw;
		fillHeigth = fh;
		w = _w;
		h = _h;
	}

	@Override
	public HSize clone()
	{
		HSize s =  new HSize(w, h, this.fillWidth, this.fillHeigth);
		return s;
	}
}
