/*
 * A named test of whether a string matches a given key.
 */
package app.utils.connman;

public interface NameMatcher {

  String getName();

  boolean matches(String first, String key);
}
