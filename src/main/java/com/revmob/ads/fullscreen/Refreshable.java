/*
 * Lets a view re-apply its content to the current layout on request.
 */
package com.revmob.ads.fullscreen;

public interface Refreshable {

	void refreshLayout();

}
