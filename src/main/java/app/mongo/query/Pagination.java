/*
 * Immutable skip and limit of a find, both checked to be non-negative, with a test of whether a
 * page being filled has room for one more document.
 */
package app.mongo.query;

/**
 * Skip and limit of a find: the server skips {@code skip} documents and returns at most
 * {@code limit}.
 */
public final class Pagination {

	/** The page size used when none is given. */
	public static final int DEFAULT_LIMIT = 50;

	private final int skip;

	private final int limit;

	public Pagination(int skip, int limit) {
		if (skip < 0) {
			throw new IllegalArgumentException("skip must not be negative");
		}
		// A limit of 0 is allowed; with it, accepts is false for every count.
		if (limit < 0) {
			throw new IllegalArgumentException("limit must not be negative");
		}
		this.skip = skip;
		this.limit = limit;
	}

	/** No skip and the default page size. */
	public static Pagination defaults() {
		return new Pagination(0, DEFAULT_LIMIT);
	}

	public int getSkip() {
		return skip;
	}

	public int getLimit() {
		return limit;
	}

	/** True while a page holding {@code count} documents may take one more. */
	public boolean accepts(int count) {
		// With limit 50, a count of 49 gives true and a count of 50 gives false.
		return count < limit;
	}

	@Override
	public String toString() {
		return "skip=" + skip + ", limit=" + limit;
	}
}
