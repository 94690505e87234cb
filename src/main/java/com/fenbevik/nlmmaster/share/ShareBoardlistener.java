/*
 * Callback for a share-board click; it receives the chosen platform object and its platform name.
 */
package com.fenbevik.nlmmaster.share;

public interface ShareBoardlistener {

	void onclick(SnsPlatform snsPlatform, String platform);
}
