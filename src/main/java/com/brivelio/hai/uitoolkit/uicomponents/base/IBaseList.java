/*
 * Parent container that also accepts an HPanel as its template.
 */
package com.brivelio.hai.uitoolkit.uicomponents.base;

import com.brivelio.hai.uitoolkit.uicomponents.HPanel;

public interface IBaseList extends IBaseParent {
	public void setTemplate(HPanel value);
}
