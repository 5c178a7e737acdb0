/*
 * Declares a public class with no fields or methods.
 */
package com.zenvivel.hgame.sdk.browser;

public class HGameJsInterface {
}
