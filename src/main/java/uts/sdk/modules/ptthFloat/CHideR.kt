/*
 * When run, hides the inline bar, but only while cBarShown is true.
 */
package uts.sdk.modules.ptthFloat

class CHideR : Runnable {
	override fun run() {
		if (cBarShown) hideInlineBar();
	}
}
