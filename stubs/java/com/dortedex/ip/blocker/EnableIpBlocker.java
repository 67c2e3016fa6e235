package com.dortedex.ip.blocker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's IP-blocker library, which is not served anywhere. A plain annotation
 * that switches nothing on, so the application class compiles and starts.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnableIpBlocker {
}
