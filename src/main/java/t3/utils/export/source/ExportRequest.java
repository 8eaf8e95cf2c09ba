/*
 * Carries the settings for one call to a query node's toExportItems and never changes once built.
 * The settings are the connection, streaming, file name, the row cap, metadata, the sort field and
 * the paging cursor. Instances come only from the two create overloads.
 */
package t3.utils.export.source;

import t3.utils.connman.session.DatabaseConnection;
import t3.utils.mongo.data.paging.PagingCursor;

public class ExportRequest {

  private final DatabaseConnection connection;
  private final boolean streaming;
  private final String fileName;
  /**
   * When true, the query nodes cap results at TableLimits.maxLimit.
   */
  private final boolean limited;
  private final boolean includeMetadata;
  private final boolean sorted;
  /**
   * Read only when sorted is true and the field is non-empty.
   */
  private final String sortField;
  /**
   * Applied only when its own sort field equals sortField and it holds a value.
   */
  private final PagingCursor pagingCursor;

  private ExportRequest(DatabaseConnection connection, boolean streaming, String fileName, boolean limited,
                        boolean includeMetadata, boolean sorted, String sortField, PagingCursor pagingCursor) {
    this.connection = connection;
    this.streaming = streaming;
    this.fileName = fileName;
    this.limited = limited;
    this.includeMetadata = includeMetadata;
    this.sorted = sorted;
    this.sortField = sortField;
    this.pagingCursor = pagingCursor;
  }

  /**
   * Leaves limited and includeMetadata false.
   */
  public static ExportRequest create(DatabaseConnection connection, boolean streaming, String fileName,
                                     boolean sorted, String sortField, PagingCursor pagingCursor) {
    return new ExportRequest(connection, streaming, fileName, false, false, sorted, sortField, pagingCursor);
  }

  /**
   * Sets every field explicitly.
   */
  public static ExportRequest create(DatabaseConnection connection, boolean streaming, String fileName,
                                     boolean limited, boolean includeMetadata, boolean sorted, String sortField, PagingCursor pagingCursor) {
    return new ExportRequest(connection, streaming, fileName, limited, includeMetadata, sorted, sortField, pagingCursor);
  }

  public DatabaseConnection getConnection() {
    return connection;
  }

  public boolean isStreaming() {
    return streaming;
  }

  public String getFileName() {
    return fileName;
  }

  public boolean isLimited() {
    return limited;
  }

  public boolean isIncludeMetadata() {
    return includeMetadata;
  }

  public boolean isSorted() {
    return sorted;
  }

  public String getSortField() {
    return sortField;
  }

  public PagingCursor getPagingCursor() {
    return pagingCursor;
  }
}
