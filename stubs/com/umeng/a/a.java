/* Stand-in for the update service's status listener. */
package com.umeng.a;

public interface a {
	void a(int status);
}
