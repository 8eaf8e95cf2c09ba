/*
 * Iterates over a SQL table as BSON documents, with one row of look-ahead. hasNext opens the
 * statement lazily, advances the result set and converts the next row; next then hands that
 * document out. The statement, and the result set tied to it, stay open until close, which also
 * ends the iteration.
 */
package t3.utils.sampling.sql.job;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.NoSuchElementException;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.export.model.RowConverter;
import t3.utils.export.options.ErrorMode;
import t3.utils.sampling.sql.request.MaskingSettings;
import t3.utils.transfer.data.source.DataSource;

/**
 * The rows of a SQL table as documents. The query runs on the first {@link #hasNext()}. With
 * {@link ErrorMode#SKIP}, rows whose values cannot be converted are left out.
 */
public class SqlTableSource implements DataSource {

    private final MaskingSettings settings;
    private final RowConverter converter;
    private Statement statement;
    private ResultSet rows;
    /**
     * The converted row waiting for next; null when none has been read ahead.
     */
    private Document ahead;
    /**
     * Set once the result set runs out or close is called; after that, hasNext does not touch the
     * database again.
     */
    private boolean finished;

    public SqlTableSource(MaskingSettings settings) {
        this.settings = settings;
        this.converter = new RowConverter(settings.getMappings(), settings.getOptions());
    }

    @Override
    public boolean hasNext() {
        // Repeated hasNext calls return the same pending row without moving the cursor, and a row
        // read ahead is still returned after close.
        if (ahead != null) {
            return true;
        }
        if (finished) {
            return false;
        }
        try {
            if (rows == null) {
                statement = settings.getConnection().getJdbcConnection().createStatement();
                // A limit of 0 or less reads every row. Otherwise the driver stops after that many
                // rows, so a limit of 100 yields at most 100 documents, and fewer when rows are
                // skipped.
                if (settings.getLimit() > 0) {
                    statement.setMaxRows(settings.getLimit());
                }
                rows = statement.executeQuery(RowConverter.selectAll(settings.getConnection().getJdbcConnection(),
                        settings.getCatalog(), settings.getSchema(), settings.getTable()));
            }
            // In SKIP mode, rows whose conversion throws IllegalArgumentException are passed over,
            // so one hasNext may move across several rows. In any other mode the exception reaches
            // the caller.
            while (rows.next()) {
                try {
                    ahead = converter.toDocument(rows);
                    return true;
                } catch (IllegalArgumentException e) {
                    if (settings.getOptions().getErrorMode() != ErrorMode.SKIP) {
                        throw e;
                    }
                    Logger.debug(e, "Row of {} skipped", getName());
                }
            }
            finished = true;
            return false;
        } catch (SQLException e) {
            // hasNext cannot declare SQLException, so it is rethrown unchecked with the same
            // message.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public Document next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Document next = ahead;
        // Clearing the pending row makes the following hasNext read a new one.
        ahead = null;
        return next;
    }

    @Override
    public void close() {
        // Closing the statement also closes its current result set under JDBC, and finished keeps
        // hasNext from using it afterwards.
        finished = true;
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            Logger.debug(e, "Closing the query of {} failed", getName());
        }
    }

    @Override
    public String getName() {
        return settings.getTable();
    }
}
