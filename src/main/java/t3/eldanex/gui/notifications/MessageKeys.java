/*
 * Holds only constants; the private constructor keeps the class from being instantiated.
 */
package t3.eldanex.gui.notifications;

/**
 * Keys of the messages an editor shows above its text and clears again by the same key.
 */
public final class MessageKeys {

	/** Completion and formatting wait for the script engine to start. */
	public static final String TYPESCRIPTENGINE_WARMING_UP = "typeScriptEngineWarmingUp";

	private MessageKeys() {
	}
}
