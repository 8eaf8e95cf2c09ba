/*
 * Deprecated Handle subtype with no extra methods, used by the rate limiter.
 */
package t3.utils.tasks;

@Deprecated
public interface LegacyHandle extends Handle {

}
