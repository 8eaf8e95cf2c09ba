package app.mongo.tools;

import java.util.List;

import app.mongo.query.DatabaseInfo;
import app.utils.connman.Connection2;

/**
 * The databases read from one connection, with the connection itself (for the per-database
 * collection counts) and whether those counts were asked for.
 */
record DatabaseListing(List<DatabaseInfo> databases, Connection2 connection, boolean includeCollectionCounts) {
}
