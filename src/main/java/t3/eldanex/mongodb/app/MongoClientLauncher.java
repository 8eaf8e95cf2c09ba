package t3.eldanex.mongodb.app;

import java.lang.reflect.InvocationTargetException;

/**
 * The program's entry point: records when the process started and hands over to
 * {@code AppStartup.run()}, which reads {@link #startTime} to log how long startup took.
 * <p>
 * The start sequence is reached by name while parts it uses are still outside the build (see
 * README.md); the launcher then says so and ends.
 */
public class MongoClientLauncher {

	public static long startTime;

	public static void main(String[] args) throws Throwable {
		startTime = System.currentTimeMillis();
		Class<?> startup;
		try {
			startup = Class.forName("t3.eldanex.mongodb.app.AppStartup");
		} catch (ClassNotFoundException e) {
			System.err.println("The start sequence (AppStartup) is not part of this build yet: see README.md.");
			System.exit(1);
			return;
		}
		try {
			startup.getMethod("run").invoke(null);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
