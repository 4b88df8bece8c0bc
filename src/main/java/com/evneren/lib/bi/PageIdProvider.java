/*
 * Contract for objects that can report the identifier of their page as a string.
 */
package com.evneren.lib.bi;

public interface PageIdProvider
{
    String getPageId();
}
