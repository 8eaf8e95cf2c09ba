package app.utils.docsview;

/**
 * Server access of the background tasks of the sync (compare) view; works like
 * {@link ConnectionHelper}.
 */
class BackgroundConnection extends ConnectionHelper {
}
