/*
 * Declares an empty final class that has no fields or methods.
 */
package com.dev.assistivetouch;

public final class AppHelper {

}
