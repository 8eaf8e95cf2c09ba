/*
 * Each call returns a new random UUID in its 36-character text form.
 */
package t3.utils.serial;

import java.util.UUID;

/**
 * Makes new ids for documents as UUID text.
 */
public class UuidGenerator {
	public String generate() {
		return UUID.randomUUID().toString();
	}
}
