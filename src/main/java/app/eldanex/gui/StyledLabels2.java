package app.eldanex.gui;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.StyledString;

import t3.handle.HandleSource;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionHandle;

/**
 * Builds {@link StyledString} labels for connection-scoped object names.
 */
public final class StyledLabels2 {

    /**
     * Static helpers only; never instantiated.
     */
    private StyledLabels2() {
    }

    /**
     * Styled representation of a connection-scoped object name.
     *
     * @param connectionHandle handle of the host connection; may be null.
     * @param objectName       object name.
     * @return                 styled string.
     */
    public static StyledString styledFor(final ConnectionHandle connectionHandle, final String objectName) {
        // The connection handle, which may be null, is passed through to styleKey together with
        // the name. How the style is chosen is left to ConnectionHandle.
        return toStyled(objectName, ConnectionHandle.styleKey(connectionHandle, objectName));
    }

    /**
     * Same as {@link #styledFor(ConnectionHandle, String)}, for a {@link HandleSource}.
     */
    public static StyledString styledForWith(final HandleSource source, final String objectName) {
        return toStyled(objectName, ConnectionHandle.styleKeyFrom(source, objectName));
    }

    /**
     * @param connection host connection. May be null.
     * @return           styled string.
     */
    public static StyledString styledForNullable(final Connection2 connection,
                                                 final String objectName) {
        // A null connection becomes a null handle, so the result matches styledFor(null,
        // objectName).
        return styledFor(connection == null ? null : connection.getHandle(), objectName);
    }

    /**
     * Two-element variant: outer (host) name and inner (child) name.
     *
     * @param connectionHandle handle of the host connection; may be null.
     * @param outerName        outer element.
     * @param innerName        inner element.
     * @return                 styled string.
     */
    public static StyledString styledPair(final ConnectionHandle connectionHandle,
                                          final String outerName,
                                          final String innerName) {
        // Only innerName becomes the visible text. outerName only affects the style key.
        return toStyled(innerName, ConnectionHandle.pairStyleKey(connectionHandle, outerName, innerName));
    }

    /**
     * Same as {@link #styledPair(ConnectionHandle, String, String)}, for a {@link HandleSource}.
     */
    public static StyledString styledPairWith(final HandleSource source, final String outerName,
                                              final String innerName) {
        return toStyled(innerName, ConnectionHandle.pairStyleKeyFrom(source, outerName, innerName));
    }

    /**
     * Same as {@link #styledPair(ConnectionHandle, String, String)}, taking a
     * {@link Connection2} that may be null.
     */
    public static StyledString styledPairNullable(final Connection2 connection,
                                                  final String outerName,
                                                  final String innerName) {
        return styledPair(connection == null ? null : connection.getHandle(), outerName, innerName);
    }

    /**
     * Two-element variant that depends on the tab kind. For a null kind or
     * {@link TabKind#COLLECTION} this is {@link #styledPairNullable(Connection2, String, String)}.
     *
     * @param connection host connection; may be null.
     * @param outerName  outer-element text.
     * @param innerName  inner-element text.
     * @param kind       tab kind; may be null.
     * @return           styled string.
     */
    public static StyledString styledByType(final Connection2 connection,
                                            final String outerName,
                                            final String innerName,
                                            final TabKind kind) {
        // COLLECTION and a missing kind use the ordinary pair style. Every other kind gets a style
        // key based on its type.
        if (kind == null || kind == TabKind.COLLECTION) {
            return styledPairNullable(connection, outerName, innerName);
        }
        return toStyled(innerName, Connection2.styleKeyByType(connection, outerName, innerName, kind));
    }

    /**
     * Same as {@link #styledForNullable(Connection2, String)}: the styled label of a database.
     */
    public static StyledString databaseName(final Connection2 connection, final String databaseName) {
        return styledForNullable(connection, databaseName);
    }

    /**
     * Same as {@link #styledByType(Connection2, String, String, TabKind)}: the styled label of a
     * collection, view or bucket of the database.
     */
    public static StyledString collectionName(final Connection2 connection, final String databaseName,
                                              final String collectionName, final TabKind kind) {
        return styledByType(connection, databaseName, collectionName, kind);
    }

    /**
     * Maps each scope level of the connection to its rendered label and returns the
     * inverse map (level to label).
     */
    public static BiMap<String, String> inverseLabels(final Connection2 connection) {
        final Map<String, String> tm = new TreeMap<>();
        // The connection must not be null; unlike the Nullable variants, this method has no null
        // check.
        for (final String level : (List<String>) connection.getScopeLevels()) {
            final StyledString styled = styledFor(connection.getHandle(), level);
            tm.put(styled.getString(), level);
        }
        return HashBiMap.create(tm).inverse();
    }

    private static StyledString toStyled(String text, String styler) {
        final StyledString result = StyledLabels.styledName(text, styler);
        return result;
    }
}
