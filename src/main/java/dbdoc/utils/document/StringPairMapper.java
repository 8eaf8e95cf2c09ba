/*
 * Maps two strings to one object; it can be given as a lambda.
 */
package dbdoc.utils.document;

@FunctionalInterface
interface StringPairMapper {
	public Object apply(String str1, String str2);
}
