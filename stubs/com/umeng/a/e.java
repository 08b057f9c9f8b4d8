/* Stand-in for the update service's result listener: status and response. */
package com.umeng.a;

public interface e {
	void a(int status, f response);
}
