/*
 * Declares an empty marker interface with no members.
 */
package com.landalia.pluginmain.ad.nativeexpress;

public interface AdTag {
}
