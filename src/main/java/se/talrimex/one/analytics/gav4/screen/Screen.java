/*
 * Declares a public class with no fields and no methods of its own.
 */
package se.talrimex.one.analytics.gav4.screen;

public class Screen {
}
