/*
 * Declares one method returning a string meant for display to people.
 */
package dbdoc.utils.document;

@FunctionalInterface
public interface HumanReadable {

	public String getHumanReadableDisplayString();
	
}
