/*
 * Holds one shared EmptyValue instance; the private constructor prevents instantiation.
 */
package app.eldanex.gui;

class EmptyHolder {
	
	private EmptyHolder() {		
	}
	
	static final EmptyValue EMPTY = new EmptyValue();
}
