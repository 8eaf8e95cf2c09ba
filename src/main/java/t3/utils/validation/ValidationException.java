/*
 * A checked error for invalid user input that can also say where the problem is: an optional
 * character offset, and which find input (query, projection or sort) it belongs to. Callers use
 * dispatch to route it to the handler of the matching field.
 */
package t3.utils.validation;

/**
 * Thrown when text the user typed (a query, projection, sort or pipeline) is not valid.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The inputs of a find query an error can be in. */
	public static final int QUERY = 0;
	public static final int PROJECTION = 1;
	public static final int SORT = 2;

	/**
	 * Defaults to QUERY, so an error never marked with forPart goes to the query handler in
	 * dispatch; any value other than PROJECTION or SORT goes there too.
	 */
	private int part = QUERY;

	/** Where in the input the error is, -1 when unknown. */
	private int errorOffset = -1;

	public ValidationException(String message) {
		super(message);
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ValidationException(String message, int errorOffset) {
		super(message);
		this.errorOffset = errorOffset;
	}

	public int getErrorOffset() {
		return errorOffset;
	}

	/** Marks the input ({@link #QUERY}, {@link #PROJECTION}, {@link #SORT}) the error is in. */
	public ValidationException forPart(int aPart) {
		// There is no range check: a value such as 7 is stored and later routed like QUERY.
		part = aPart;
		return this;
	}

	/** Hands the error to the handler of the input it is in. */
	public void dispatch(java.util.function.Consumer<ValidationException> onQuery,
			java.util.function.Consumer<ValidationException> onProjection,
			java.util.function.Consumer<ValidationException> onSort) {
		(part == PROJECTION ? onProjection : part == SORT ? onSort : onQuery).accept(this);
	}
}
