package t3.utils.serial.bson;

import java.util.List;

import app.utils.DumpOption;
import dbdoc.utils.document.DocumentEventListener;

/**
 * <p> A common base class for serializers of values that contain other
 * values.</p>
 */
public abstract class ContainerSerializer extends BsonValueSerializer
{
	protected final SchemaPrefetcher elementWriter;

	ContainerSerializer(
			final SchemaPrefetcher aElementWriter )
	{
		elementWriter = aElementWriter;
	}

	/**
	 * Write the elements of a list, separated by commas and new lines.
	 *
	 * @param aBuilder the output sink
	 * @param aDumpOption cut-off constraints
	 * @param aChildren the elements to serialize
	 * @param aChildrenSize the number of elements shown when the output is cut off
	 */
	protected void writeElements(
			final StringBuilder aBuilder,
			final DumpOption aDumpOption,
			final List aChildren,
			final int aChildrenSize )
	{
		int lIndex = 0;

		// Only this exact option limits the output. Any other option, including null, writes every
		// element.
		final boolean lShouldCutOff =
				DumpOption.CUT_OFF_BINARY_BLOBS_OBJECTS_ARRAYS == aDumpOption;

		// This is an unchecked cast: an element that is not a DocumentEventListener throws
		// ClassCastException.
		for ( final DocumentEventListener lNextChild : (List<DocumentEventListener>) aChildren )
		{
			// If the output has been limited, skip the element.
			if ( lShouldCutOff && aChildrenSize <= lIndex )
			{
				// Keep counting so the summary below can report the total
				// number of elements.

				++lIndex;

				continue;
			}

			// Separate the individual elements with commas and new lines.
			if ( 0 < lIndex )
			{
				append( aBuilder, "," );
				newline( aBuilder );
			}

			indent( aBuilder );

			// Write out the next element.
			elementWriter.writeValue(
					lNextChild,
					aBuilder,
					aDumpOption );

			++lIndex;
		}

		// After the loop lIndex equals the list size. The strict less-than means a list of exactly
		// aChildrenSize elements gets no summary. Example: 5 elements with a limit of 3 write 3,
		// then "only 3 out of 5".
		if ( lShouldCutOff && aChildrenSize < lIndex )
		{
			// Add a comment indicating how many of the entries in the list
			// were clipped.
			append( aBuilder,
					String.format(
							" // only %s out of %s elements shown",
							aChildrenSize,
							lIndex ) );

			indent( aBuilder );
		}
	}
}
