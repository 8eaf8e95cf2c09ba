/*
 * Builds display labels for an export source as a path of the form connection > database >
 * collection. It has a plain version and a styled one. The name and decoration getters all
 * delegate to the wrapped source.
 */
package t3.eldanex.gui.scriptjob;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import app.eldanex.gui.StyledLabels;
import app.utils.export.LabelSource;
import t3.utils.export.source.ExportSource;

/**
 * The source is fixed at construction. ScriptJobUnit makes a new label whenever its source
 * changes.
 */
public class SourceLabel implements LabelSource {
	private final ExportSource aby;

	public SourceLabel(ExportSource source) {
		this.aby = source;
	}

	/**
	 * Segments are added only while non-blank. The collection is shown only if a database is
	 * shown, so "local", "db" and "items" give "local > db > items", while a blank database gives
	 * just "local".
	 */
	@Override
	public String describe() {
		StringBuilder builder = new StringBuilder(getConnectionName());
		if (StringUtils.isNotBlank(getDatabaseName())) {
			builder.append(" > ");
			builder.append(getDatabaseName());
			if (StringUtils.isNotBlank(getCollectionName())) {
				builder.append(" > ");
				builder.append(getCollectionName());
			}
		}
		return builder.toString();
	}

	/**
	 * Follows the same nesting rules as describe. Here each database and collection name is styled
	 * with its source's decoration, while the connection name stays unstyled.
	 */
	@Override
	public StyledString getStyledDescription() {
		StyledString builder = new StyledString(getConnectionName());
		if (StringUtils.isNotBlank(getDatabaseName())) {
			builder.append(" > ");
			builder.append(StyledLabels.styledName(getDatabaseName(), getDatabaseDecoration()));
			if (StringUtils.isNotBlank(getCollectionName())) {
				builder.append(" > ");
				builder.append(StyledLabels.styledName(getCollectionName(), getCollectionDecoration()));
			}
		}
		return builder;
	}

	@Override
	public String getDatabaseName() {
		return aby.getDatabaseName();
	}

	@Override
	public String getCollectionName() {
		return aby.getCollectionName();
	}

	@Override
	public String getDatabaseDecoration() {
		return aby.getDatabaseDecoration();
	}

	@Override
	public String getCollectionDecoration() {
		return  aby.getCollectionDecoration();
	}

	@Override
	public String getConnectionName() {
		return aby.getConnectionName();
	}

}
