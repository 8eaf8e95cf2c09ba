package app.mongo.tools;

import java.util.List;

import app.utils.connman.Connection2;
import t3.utils.connman.catalog.CollectionInfo;

/**
 * The collections read from one database, with the connection (for the per-collection stats)
 * and whether those stats were asked for.
 */
record CollectionListing(List<CollectionInfo> collections, Connection2 connection, String database,
		boolean includeStats) {
}
