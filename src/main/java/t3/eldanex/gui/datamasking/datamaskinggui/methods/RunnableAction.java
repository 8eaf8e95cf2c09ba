/*
 * Plain callback with no arguments and no result, so lambdas and method references fit.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

/** Told by a technique editor when its size changed, so the panel around it lays out again. */
@FunctionalInterface
public interface RunnableAction {

	void run();
}
