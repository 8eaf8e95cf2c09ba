/*
 * Gives views two refresh entry points with no-op or forwarding defaults, so a view that only
 * overrides refresh reloads on every change notice, and overriding onRefresh lets it react to
 * particular sources.
 */
package app.utils;

/**
 * A view whose content can be brought up to date: on request ({@link #refresh()}, e.g. from the
 * Refresh button) or when something it shows has changed ({@link #onRefresh(Object)}).
 */
public interface Refreshable {

	/**
	 * Reloads what the view shows. Views that only react to change notices keep this no-op.
	 */
	default void refresh() {
	}

	/**
	 * Told that {@code source} (or, for null, something unspecified) has changed; by default the
	 * whole view is reloaded.
	 */
	default void onRefresh(Object source) {
		refresh();
	}
}
