package app.mongo.query;

/**
 * One database of a server: its name, its size on disk in bytes (-1 when not known yet) and
 * whether it is known to be empty.
 */
public record DatabaseInfo(String name, long sizeOnDisk, boolean empty) {
}
