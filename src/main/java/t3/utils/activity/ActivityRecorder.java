/*
 * Formats one action as a tab-separated line with an ISO offset timestamp and appends it to the
 * activity log file, creating its folder first.
 */
package t3.utils.activity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * Appends one tab-separated line per user action to {@code activity.log} in the settings folder:
 * time, where, what it acted on, the action and whether it went through.
 */
public final class ActivityRecorder {

	public static final String FILE_NAME = "activity.log";

	private ActivityRecorder() {
	}

	/**
	 * Synchronized so lines from concurrent callers in this process are appended whole, one after
	 * another.
	 */
	public static synchronized void record(ZonedDateTime time, String source, String subject, String action, boolean success) {
		String line = String.join("\t", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(time), clean(source), clean(subject),
				clean(action), success ? "ok" : "failed") + System.lineSeparator();
		Path file = AppPaths.resolve(FILE_NAME);
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			Logger.warn(e, "Could not write the activity log");
		}
	}

	private static String clean(String text) {
		// Tabs and line breaks become spaces, so a subject holding a tab still yields one line of
		// five columns; null becomes empty.
		return text == null ? "" : text.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
	}
}
