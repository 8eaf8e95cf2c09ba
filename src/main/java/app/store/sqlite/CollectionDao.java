/*
 * Maintains one SQLite table, collection_name_mapping, that maps a collection name to a generated
 * collection id and a summary id derived from it. createTable must run first; insert creates the
 * ids, findByName and listAll read them back, and renameCollection and deleteByName change rows by
 * name. The table has no uniqueness constraint, so one name can occur in several rows: findByName
 * returns the first, and listAll keeps one entry per name because CollectionEntry equality uses
 * the name alone.
 */
package app.store.sqlite;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Optional;

import org.apache.commons.lang3.RandomStringUtils;

import app.history.store.access.connection.ConnectionProvider;
import app.history.store.model.CollectionColumn;
import app.history.store.model.CollectionMapping;

public class CollectionDao {
    /**
     * The table name is a fixed public constant, so every method and any outside caller address
     * the same table.
     */
    public static final String mappingTableName = "collection_name_mapping";

    private final ConnectionProvider database;

    public CollectionDao(ConnectionProvider database) {
        this.database = database;
    }

    /**
     * Only collection_name is bound. The first matching row becomes a CollectionMapping built with
     * the name that was passed in, and no match gives an empty Optional.
     */
    public Optional findByName(String collectionName) throws SQLException {
        String sql = "SELECT collection_id, collection_summary_id FROM $table_name WHERE collection_name=?"
                .replace("$table_name", mappingTableName);
        var connection = database.getConnection();
        try(var statement = connection.prepareStatement(sql)) {
            statement.setString(1, collectionName);

            var rs = statement.executeQuery();

            while(rs.next()) {
                String collectionId = rs.getString(CollectionColumn.collectionId.columnName());
                String collectionSummaryId = rs.getString(CollectionColumn.collectionSummaryId.columnName());
                var collection = new CollectionMapping(collectionName, collectionId, collectionSummaryId);
                return Optional.of(collection);
            }

            return Optional.empty();
        }
    }

    /**
     * Repeat calls do nothing once the table exists. With no key declared, inserting the same name
     * twice adds two rows.
     */
    public void createTable() throws SQLException {
        String sql = "CREATE TABLE IF NOT EXISTS $table_name (collection_name TEXT, collection_id TEXT, collection_summary_id TEXT)"
                .replace("$table_name", mappingTableName);

        var connection = database.getConnection();
        try(var statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * RandomStringUtils.random(16, true, false) yields 16 random letters and no digits; a
     * generated id X gives the summary id X_summary. Nothing checks the id against ids already
     * stored.
     */
    public void insert(String collectionName) throws SQLException {
        String sql = "INSERT INTO $table_name (collection_name, collection_id, collection_summary_id) VALUES(?, ?, ?)"
                .replace("$table_name", mappingTableName);

        var connection = database.getConnection();
        try(var statement = connection.prepareStatement(sql)) {
            var randomString = RandomStringUtils.random(16, true, false);
            statement.setString(1, collectionName);
            statement.setString(2, randomString);
            statement.setString(3, randomString + "_summary");
            statement.execute();
        }
    }

    /**
     * Returns the number of rows renamed, which is 0 when no row has the current name; nothing
     * checks whether the new name is already in use.
     */
    public int renameCollection(String currentCollectionName, String newCollectionName) throws SQLException {
        String sql = "UPDATE $table_name SET collection_name=? WHERE collection_name=?"
                .replace("$table_name", mappingTableName);

        var connection = database.getConnection();
        try(var statement = connection.prepareStatement(sql)) {
            statement.setString(1, newCollectionName);
            statement.setString(2, currentCollectionName);
            return statement.executeUpdate();
        }
    }

    /**
     * The table name is a constant, so it is placed in the SQL as a literal instead of being bound
     * as a parameter.
     */
    public boolean tableExists() throws SQLException {
        String tableExistsQuery = "SELECT name FROM sqlite_schema WHERE type='table' AND name='$table_name';"
                .replace("$table_name", mappingTableName);
        var connection = database.getConnection();

        try(var statement = connection.createStatement()) {
            var rs = statement.executeQuery(tableExistsQuery);

            while(rs.next()) {
                var foundTableName = rs.getString("name");
                return foundTableName.equals(mappingTableName);
            }
            return false;
        }
    }

    /**
     * Rows with the same name are equal as CollectionEntry objects, and HashSet.add does not
     * replace an existing element, so the first row read for each name is the one kept.
     */
    public HashSet listAll() throws SQLException {
        String query = "SELECT collection_name, collection_id, collection_summary_id FROM " + mappingTableName + ";";

        var connection = database.getConnection();
        var collectionNames = new HashSet<CollectionEntry>();

        try(var statement = connection.createStatement()) {
            var rs = statement.executeQuery(query);
            while(rs.next()) {
                String collectionName = rs.getString(CollectionColumn.collectionName.columnName());
                String collectionId = rs.getString(CollectionColumn.collectionId.columnName());
                String collectionSummaryId = rs.getString(CollectionColumn.collectionSummaryId.columnName());
                var entry = new CollectionEntry(collectionName, collectionId, collectionSummaryId);
                collectionNames.add(entry);
            }
            return collectionNames;
        }
    }

    /**
     * Removes every row with that name. The row count is discarded, so deleting a missing name
     * passes silently.
     */
    public void deleteByName(String collectionName) throws SQLException {
        String sql = "DELETE FROM $table_name WHERE collection_name=?"
                .replace("$table_name", mappingTableName);

        var connection = database.getConnection();
        try(var statement = connection.prepareStatement(sql)) {
            statement.setString(1, collectionName);
            statement.executeUpdate();
        }
    }
}
