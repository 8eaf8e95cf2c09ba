/*
 * Runnable subtype for callbacks that take no arguments and return nothing.
 */
package app.utils.connman;

@FunctionalInterface
public interface VoidCallback extends Runnable {}
