package app.store.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import app.history.action.ActionId;
import app.history.store.BatchCursor;
import app.history.store.model.action.ActionColumn;
import app.history.store.model.action.Action2;

/**
 * Reads actions in batches from one open result set and owns the statement that produced it.
 */
class ActionCursor implements BatchCursor {
    final ResultSet resultSet;
    final PreparedStatement statement;
    final ActionDao dao;

    ActionCursor(ActionDao dao, ResultSet resultSet, PreparedStatement statement) {
        this.dao = dao;
        this.resultSet = resultSet;
        this.statement = statement;
    }

    @Override
    public boolean hasNext() throws SQLException {
        // isAfterLast and isBeforeFirst are both false on an empty result set, so a row must also be
        // pending or current. hasNext can still report true on the last row and the next batch can
        // come back empty.
        return resultSet.isBeforeFirst() || (resultSet.getRow() > 0 && !resultSet.isAfterLast());
    }

    @Override
    public List nextBatch(int batchSize) throws SQLException {
        var result = new ArrayList<Action2>();

        // batchSize is checked before next(), so no row is consumed and dropped once the batch is
        // full. A batch size of zero or less returns an empty list.
        while(batchSize-- > 0 && resultSet.next()) {
            long actionIdTemp = resultSet.getLong(ActionColumn.actionId.columnName());
            var documentIdRaw = resultSet.getBytes(ActionColumn.documentId.columnName());
            var time = resultSet.getString(ActionColumn.time.columnName());
            var data = resultSet.getBytes(ActionColumn.data.columnName());

            var actionId = ActionId.fromValue(actionIdTemp);
            var time2 = LocalDateTime.parse(time);
            var action = new Action2(actionId, documentIdRaw, time2, data);
            result.add(action);
        }
        return result;
    }

    @Override
    public void close() throws SQLException {
        // Closing the statement also closes its result set under JDBC.
        statement.close();
    }
}
