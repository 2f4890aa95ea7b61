/*
 * Stand-in for the COM connector library's exception, which no registry serves: the native
 * library that links Java to Outlook could not be loaded. The stand-in keeps Outlook's store on
 * disk and loads no native library, so it never raises this.
 */
package com.moyosoft.connector.exception;

public class LibraryNotFoundException extends RuntimeException
{
}
