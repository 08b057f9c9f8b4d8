/* Stand-in for the ad mediation's configuration interface: the one member the app implements. */
package com.adwhirl;

public interface h {
	String a();
}
