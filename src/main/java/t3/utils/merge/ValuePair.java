/*
 * Mutable holder for two untyped values plus a flag starting false.
 */
package t3.utils.merge;

public class ValuePair {
	public Object first;
	public Object second;
	public boolean flagged = false;
	
	public ValuePair() {

	}
	
	public ValuePair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}
}
