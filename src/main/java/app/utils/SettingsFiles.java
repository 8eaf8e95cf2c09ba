/*
 * Offers one shared instance whose Gson and lock serve every read and write of settings files.
 * read and write take the same lock, so two writes never interleave on the temporary file.
 * Failures in either method are logged and reported as null or false instead of thrown.
 */
package app.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

/**
 * Reads and writes small settings files of the settings folder: a map of plain values (strings,
 * numbers, booleans, lists and nested maps) as JSON. Writes go through a temporary file, so a
 * crash never leaves a half-written file behind. Whole numbers are read back as {@code Long}.
 */
public final class SettingsFiles {

	private static final SettingsFiles INSTANCE = new SettingsFiles();

	private static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, Object>>() {
	}.getType();

	/**
	 * LONG_OR_DOUBLE reads 3 as Long 3 and 2.5 as Double 2.5, where Gson would otherwise return
	 * every number as Double; pretty printing keeps the files readable by hand.
	 */
	private final Gson gson = new GsonBuilder()
			.setPrettyPrinting()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.create();

	private SettingsFiles() {
	}

	public static SettingsFiles getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads a settings file.
	 *
	 * @return the map read, or null when the file does not exist or cannot be read
	 */
	public Map<String, Object> read(Path file) {
		// A missing path or a folder returns null without logging, the same answer as an
		// unreadable file.
		if (file == null || !Files.isRegularFile(file)) {
			return null;
		}
		synchronized (this) {
			try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				Map<String, Object> map = gson.fromJson(in, MAP_TYPE);
				// Gson returns null for an empty file, which becomes an empty map, so only a
				// missing or broken file yields null.
				return map == null ? new LinkedHashMap<>() : map;
			} catch (IOException | JsonParseException e) {
				Logger.error(e, "Could not read the settings file {}", file);
				return null;
			}
		}
	}

	/**
	 * Writes a settings file, creating its folder when needed.
	 *
	 * @return true when the file was written
	 */
	public boolean write(Path file, Map<?, ?> values) {
		synchronized (this) {
			try {
				Files.createDirectories(file.toAbsolutePath().getParent());
				// settings.json is first written as settings.json.tmp beside it, and the real file
				// is replaced only after the writer has closed, so a failed write leaves it
				// untouched.
				Path temp = file.resolveSibling(file.getFileName() + ".tmp");
				try (Writer out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
					gson.toJson(values, out);
				}
				try {
					// An atomic move replaces the file in one step; where the file system cannot
					// do that, a plain replacing move is used instead.
					Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
				} catch (AtomicMoveNotSupportedException e) {
					Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
				}
				return true;
			} catch (IOException | RuntimeException e) {
				Logger.error(e, "Could not write the settings file {}", file);
				return false;
			}
		}
	}
}
