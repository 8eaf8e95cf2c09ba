/*
 * Writes documents into a tree of ColumnSets. Each ColumnSet names a table, its columns with their
 * types for the SqlFormat, and child sets for arrays. write runs three passes in a fixed order:
 * create makes or widens every table in the tree, delete removes the rows with the documents' _id
 * values, and insert adds the rows that ColumnSet.rows gives for each document. Because of this
 * order, every column exists before an insert uses it, and a document written earlier loses its
 * old rows before the new ones arrive.
 */
package t3.utils.sqlexport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.sqlnosql.SqlFormat;
import t3.utils.sqlexport.columns.ColumnSet;

/**
 * Writes documents into SQL tables as their column model says: creates the tables that do not
 * exist yet and inserts the rows (replacing those of the same _id), the values as parameters.
 */
public final class SqlTableWriter {

	private final Connection sql;

	private final String schema;

	private final SqlFormat format;

	private final String quote;

	public SqlTableWriter(Connection sql, String schema, SqlFormat format) throws SQLException {
		this.sql = sql;
		// A blank schema counts as none: the metadata lookups then pass a null schema and table
		// names are written unqualified.
		this.schema = schema == null || schema.isBlank() ? null : schema;
		this.format = format;
		String q = sql.getMetaData().getIdentifierQuoteString();
		// With no quote string, or a blank one, identifiers are left unquoted.
		this.quote = q == null || q.isBlank() ? "" : q.trim();
	}

	/**
	 * Writes the documents into the table of the column set and the tables of its arrays. The
	 * rows of a document already there (same _id) are overwritten, as the migration from SQL
	 * overwrites documents with the same _id.
	 *
	 * @return the number of rows inserted
	 */
	public long write(ColumnSet columns, List<Document> documents) throws SQLException {
		create(columns);
		delete(columns, documents);
		long rows = 0;
		for (Document document : documents) {
			// insert binds each row's values by position, so they must follow the order of that
			// ColumnSet's getColumns.
			for (Map.Entry<ColumnSet, List<Object[]>> table : columns.rows(document).entrySet()) {
				rows += insert(table.getKey(), table.getValue());
			}
		}
		return rows;
	}

	private void create(ColumnSet columns) throws SQLException {
		boolean exists;
		// A table counts as existing when the metadata lookup on the connection's catalog and the
		// schema returns any row.
		try (ResultSet rs = sql.getMetaData().getTables(sql.getCatalog(), schema, columns.getTableName(), null)) {
			exists = rs.next();
		}
		if (!exists) {
			// Columns are declared in getColumns order with the type getType gives for the format;
			// with a double-quote driver, columns a and b of table t give CREATE TABLE "t" ("a" …,
			// "b" …).
			String definition = columns.getColumns().stream().map(c -> quote(c) + " " + columns.getType(c, format))
					.collect(Collectors.joining(", "));
			try (Statement statement = sql.createStatement()) {
				statement.execute("CREATE TABLE " + table(columns) + " (" + definition + ")");
			}
		} else {
			// a field the documents gained since an earlier run gets its column
			List<String> known = new java.util.ArrayList<>();
			try (ResultSet rs = sql.getMetaData().getColumns(sql.getCatalog(), schema, columns.getTableName(), null)) {
				while (rs.next()) {
					known.add(rs.getString("COLUMN_NAME"));
				}
			}
			try (Statement statement = sql.createStatement()) {
				for (String column : columns.getColumns()) {
					// Only missing columns are added: existing columns keep their type even if
					// getType now gives another, and columns the documents no longer have are
					// kept.
					if (!known.contains(column)) {
						statement.execute("ALTER TABLE " + table(columns) + " ADD COLUMN " + quote(column) + " " + columns.getType(column, format));
					}
				}
			}
		}
		// Children are created after their parent, recursively through the whole tree.
		for (ColumnSet child : columns.getChildren()) {
			create(child);
		}
	}

	/** Removes the rows with the documents' _id from the table and the tables of its arrays. */
	private void delete(ColumnSet columns, List<Document> documents) throws SQLException {
		// One batched DELETE per table; the _id is bound as its String.valueOf form, so the stored
		// _id column must hold values in that same form.
		try (PreparedStatement statement = sql.prepareStatement("DELETE FROM " + table(columns) + " WHERE " + quote("_id") + " = ?")) {
			for (Document document : documents) {
				statement.setString(1, String.valueOf(document.get("_id")));
				statement.addBatch();
			}
			statement.executeBatch();
		}
		// Child tables are cleared by the same _id values.
		for (ColumnSet child : columns.getChildren()) {
			delete(child, documents);
		}
	}

	private int insert(ColumnSet columns, List<Object[]> rows) throws SQLException {
		List<String> names = columns.getColumns();
		// The statement text is built on every call, once per table for each document, and that
		// table's rows go out as one batch.
		String sqlText = "INSERT INTO " + table(columns) + " (" + names.stream().map(this::quote).collect(Collectors.joining(", "))
				+ ") VALUES (" + names.stream().map(c -> "?").collect(Collectors.joining(", ")) + ")";
		try (PreparedStatement statement = sql.prepareStatement(sqlText)) {
			for (Object[] row : rows) {
				for (int i = 0; i < row.length; i++) {
					statement.setObject(i + 1, row[i]);
				}
				statement.addBatch();
			}
			statement.executeBatch();
		}
		// Returns the number of rows sent, not the update counts the batch reports.
		return rows.size();
	}

	private String table(ColumnSet columns) {
		// When a schema was given, the name is qualified as "schema"."table" (shown with a
		// double-quote driver).
		return (schema == null ? "" : quote(schema) + ".") + quote(columns.getTableName());
	}

	private String quote(String identifier) {
		return quote + (quote.isEmpty() ? identifier : identifier.replace(quote, quote + quote)) + quote;
	}
}
