/*
 * Stores the start time in milliseconds since the epoch before any other start-up work, so the
 * measured time covers all of it.
 */
package t3.eldanex.mongodb.app;

/**
 * The program's entry point: records when the process started and hands over to
 * {@link AppStartup#run()}, which reads {@link #startTime} to log how long startup took.
 */
public class MongoClientLauncher {

	public static long startTime;

	public static void main(String[] args) {
		startTime = System.currentTimeMillis();
		AppStartup.run();
	}
}
