/* Stand-in for the update service's response; this stand-in never has an update to describe. */
package com.umeng.a;

public class f {
}
