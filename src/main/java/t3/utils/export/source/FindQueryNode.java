/*
 * Exposes a find query on one collection as an export source. The filter, projection and sort are
 * kept as shell text, along with skip, limit, the disk-use flag and collation. buildQuery turns
 * the stored fields into a NamespaceKey. toExportItems adds keyset paging and the maxLimit cap,
 * and createResult applies the column layout's row limit. toMap and fromMap store each field
 * separately, and isValid checks the three text parts with QueryValidator.
 */
package t3.utils.export.source;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.config.TableLimits;
import t3.eldanex.gui.layout.ColumnLayout;
import t3.eldanex.gui.layout.ExportMode;
import app.utils.CollationFormatter;
import app.utils.Feature;
import app.utils.PathUtils;
import app.utils.QueryStringBuilder;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.mongo.ShellValueConverter;
import t3.utils.mongo.data.paging.PagingCursor;
import t3.utils.transfer.data.source.CollectionDataSource;
import t3.utils.transfer.data.source.DataSource;
import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.serial.bson.printer.BsonPrinter;
import t3.utils.query.spec.NamespaceKey;
import t3.utils.validation.QueryValidator;
import t3.utils.validation.ValidationException;

public class FindQueryNode extends ExportContext {

  private String query;
  private String projection;
  private String sort;
  private int skip;
  /**
   * Zero or less means no limit: toExportItems and createResult both treat such a value as unset.
   */
  private int limit;
  private boolean allowDiskUse;
  /**
   * Collation text is formatted by CollationFormatter only for getQueryString; buildQuery does not
   * pass this value or allowDiskUse to the NamespaceKey.
   */
  private String collation;

  public FindQueryNode(UUID uuid, String databaseName, String collectionName,
                       String query, String projection, String sort, int skip, int limit,
                       boolean allowDiskUse, String collation) {
    super(uuid, databaseName, collectionName);
    this.query = query;
    this.projection = projection;
    this.sort = sort;
    this.skip = skip;
    this.limit = limit;
    this.allowDiskUse = allowDiskUse;
    this.collation = collation;
  }

  @Override
  public boolean isQueryable() {
    return true;
  }

  @Override
  public boolean isIndexed() {
    return true;
  }

  @Override
  public String getQueryString() {
    return QueryStringBuilder.build(
        collectionName, getQuery(), getProjection(), getSort(),
        getSkip(), getLimit(), isAllowDiskUse(),
        CollationFormatter.format(getCollation()));
  }

  @Override
  public String getPrettyText() throws Exception {
    // Only the filter text is parsed and printed, and projection and sort are left out; a parse
    // error propagates to the caller.
    DocumentRoot root = new ShellInterpreter().parse(getQuery(), true);
    return new BsonPrinter(false).format(root).text;
  }

  @Override
  public String getDatabaseName() {
    return databaseName;
  }

  @Override
  public String getCollectionName() {
    return collectionName;
  }

  public String getQuery() {
    return query;
  }

  public String getProjection() {
    return projection;
  }

  public String getSort() {
    return sort;
  }

  public int getSkip() {
    return skip;
  }

  public int getLimit() {
    return limit;
  }

  public boolean isAllowDiskUse() {
    return allowDiskUse;
  }

  public String getCollation() {
    return collation;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public void setProjection(String projection) {
    this.projection = projection;
  }

  public void setSort(String sort) {
    this.sort = sort;
  }

  public void setSkip(int skip) {
    this.skip = skip;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public void setAllowDiskUse(boolean allowDiskUse) {
    this.allowDiskUse = allowDiskUse;
  }

  public void setCollation(String collation) {
    this.collation = collation;
  }

  @Override
  public String getDescription() {
    // Unlike the aggregation node, runs of tabs are removed rather than turned into a space.
    return getQueryString()
        .replace("\n", "")
        .replaceAll("(\t)+", "");
  }

  @Override
  public String getQualifiedLabel() {
    return super.getQualifiedLabel() + " > " + "Find query";
  }

  @Override
  public StyledString getStyledLabel() {
    return super.getStyledLabel().append(" > " + "Find query");
  }

  @Override
  public String getSourceName() {
    return "Find Query";
  }

  @Override
  public String getDetailedDescription() {
    return "Result of the specified find query";
  }

  @Override
  public Path resolveExportPath(String basePath) {
    ConnectionInfo connectionInfo = getConnectionInfo();
    // Without ConnectionInfo the folder is named "unspecified", giving
    // connection/database/collection/find_query under basePath.
    String connection = resolveSegment(connectionInfo == null ? "unspecified" : connectionInfo.getName(), basePath);
    String collection = resolveSegment(collectionName, basePath);
    return Paths.get(
        PathUtils.childPath(connection, basePath), PathUtils.childPath(databaseName, basePath),
        PathUtils.childPath(collection, basePath), "find_query");
  }

  @Override
  public Path resolveParentPath(String basePath) {
    ConnectionInfo connectionInfo = getConnectionInfo();
    // The parent is just the connection folder, and here the name is not passed through
    // resolveSegment.
    String connection = connectionInfo == null ? "unspecified" : connectionInfo.getName();
    return Paths.get(PathUtils.childPath(connection, basePath));
  }


  @Override
  public boolean isLeaf() {
    return true;
  }

  private CollectionDataSource createResultSet(Connection2 connection,
                                               boolean inlineMedia, NamespaceKey namespaceKey, boolean fullResultSet) {
    CollectionDataSource collectionDataSource = new CollectionDataSource(connection, namespaceKey, inlineMedia, fullResultSet);
    return collectionDataSource;
  }

  private NamespaceKey buildDefaultQuery() throws Exception {
    return buildQuery(query);
  }

  /**
   * The filter text comes from the argument, while projection, skip, sort and limit always come
   * from the fields, which lets toExportItems swap in a paging filter and keep everything else.
   */
  private NamespaceKey buildQuery(String queryMatch) throws Exception {
    NamespaceKey namespaceKey = NamespaceKey.create(getDatabaseName(), getCollectionName());
    namespaceKey.setQueryAndProjection(queryMatch, projection);
    namespaceKey.setSkip(skip);
    namespaceKey.setSort(sort);
    namespaceKey.setLimit(limit);
    return namespaceKey;
  }

  @Override
  public List<Pair<String, DataSource>> toExportItems(ExportRequest request) throws Exception {
    NamespaceKey namespaceKey = buildDefaultQuery();

    String sortField = request.getSortField();
    PagingCursor pagingCursor = request.getPagingCursor();
    if (request.isSorted() && !Strings.isNullOrEmpty(sortField)) {
      // Keyset paging applies only when the cursor belongs to the same sort field and holds a
      // value; the cursor value is spliced into shell text and must be a valid shell literal.
      if (pagingCursor != null && sortField.equals(pagingCursor.getSortField()) && pagingCursor.hasCursorValue()) {
        Document filter = namespaceKey.getFilter();
        Document match;
        if (filter.isEmpty()) {
          DocumentRoot parsed = new ShellInterpreter().parse("{ $gt :" + pagingCursor.getCursorValue() + " }", false);
          Document document = ShellValueConverter.convert(parsed);
          match = new Document(sortField, document);
        } else {
          DocumentRoot parsed = new ShellInterpreter().parse("{ $gt :" + pagingCursor.getCursorValue() + " }", false);
          Document document = ShellValueConverter.convert(parsed);
          // With a filter {status: "A"}, sort field "age" and cursor value 30, the result is
          // {$and: [{age: {$gt: 30}}, {status: "A"}]}.
          match = new Document("$and", Arrays.asList(new Document(sortField, document), filter));
        }
        // The match is turned back into JSON text so buildQuery can rebuild the key with the
        // stored projection, sort and limit.
        namespaceKey = buildQuery(match.toJson());
        // The $gt filter already starts after the last row read, so keeping the stored skip would
        // drop that many more rows.
        namespaceKey.setSkip(0);
      }
      // The sort is applied after any rebuild, so the rebuilt key still sorts ascending on the
      // paging field.
      namespaceKey.sortBy(new Document(sortField, 1));
    }

    // Logged before the limit cap below, so the log shows the uncapped limit.
    Logger.debug("find query: " + namespaceKey.describe());
    if (request.isLimited()) {
      // An unlimited query gets maxLimit, and any other limit is cut down to maxLimit if it is
      // larger.
      if (namespaceKey.getLimit() == 0) {
        namespaceKey.setLimit(TableLimits.maxLimit);
      } else {
        namespaceKey.setLimit(Math.min(namespaceKey.getLimit(), TableLimits.maxLimit));
      }
    }

    return Collections.singletonList(new Pair<>("", new CollectionDataSource(request.getConnection(), namespaceKey, request.isStreaming(), request.isIncludeMetadata())));
  }

  @Override
  public DataSource createResult(Connection2 connection, ColumnLayout columns) {
    CollectionDataSource dataSource = null;
    try {
      if (connection != null) {
        NamespaceKey queryKey = buildDefaultQuery();
        // With no stored limit, QUICK mode takes the layout's limit and other modes stay
        // unlimited; with a stored limit of 200 and a layout limit of 100, QUICK gives 100 and
        // FULL keeps 200.
        if (queryKey.getLimit() <= 0) {
          if (columns.getMode() == ExportMode.QUICK) {
            queryKey.setLimit(columns.getLimit());
          }
        } else {
          queryKey.setLimit(columns.getMode() == ExportMode.QUICK
              ? Math.min(queryKey.getLimit(), columns.getLimit())
              : queryKey.getLimit());
        }
        boolean fullResultSet = columns.getLimit() > 1000 || columns.getMode() == ExportMode.FULL;
        dataSource = createResultSet(connection, true, queryKey, fullResultSet);
      }
    } catch (Exception e) {
      // Any failure while building is logged and null is returned, the same as with no connection.
      Logger.error(e, "Failed to read schema");
    }
    return dataSource;
  }

  @Override
  public Map<String, Object> toMap() {
    Map<String, Object> map = super.toMap();
    map.put("type", ExportSourceType.FIND_QUERY.name());
    map.put("query", query);
    map.put("projection", projection);
    map.put("sort", sort);
    map.put("skip", skip);
    map.put("limit", limit);
    map.put("allowDiskUse", allowDiskUse);
    map.put("collation", collation);
    return map;
  }

  public static FindQueryNode fromMap(UUID uuid, Map<String, Object> map) {
    String databaseName = (String) map.get("databaseName");
    String collectionName = (String) map.get("collectionName");
    String query = (String) map.get("query");
    String projection = (String) map.get("projection");
    String sort = (String) map.get("sort");
    // These casts unbox stored Integers, so a missing skip or limit throws NullPointerException,
    // while a missing allowDiskUse falls back to false.
    int skip = (int) map.get("skip");
    int limit = (int) map.get("limit");
    boolean allowDiskUse = (boolean) map.getOrDefault("allowDiskUse", false);
    String collation = (String) map.get("collation");
    return new FindQueryNode(uuid, databaseName, collectionName, query, projection, sort, skip, limit, allowDiskUse, collation);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    FindQueryNode that = (FindQueryNode) o;
    // allowDiskUse and collation take no part in equality, and hashCode uses the same fields as
    // equals.
    return skip == that.skip &&
        limit == that.limit &&
        Objects.equals(query, that.query) &&
        Objects.equals(projection, that.projection) &&
        Objects.equals(sort, that.sort);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), query, projection, sort, skip, limit);
  }

  @Override
  public boolean isValid() {
    List<ValidationException> validationErrors = new ArrayList<>();
    // All three checks share one try, so validation stops at the first failure and the list holds
    // at most one error.
    try {
      QueryValidator.validateQuery(query);
      QueryValidator.validateProjection(projection);
      QueryValidator.validateSort(sort);
    } catch (ValidationException e) {
      validationErrors.add(e);
    }
    return validationErrors.isEmpty();
  }

  /** The query's result for an export run: the whole result, read while it is written. */
  @Override
  public List listEntries(ExportSession session) throws Exception {
    // The six-argument create leaves limited and includeMetadata false and sets no sort or cursor,
    // so only the stored skip and limit shape the result.
    return toExportItems(ExportRequest.create(session.getDatabaseConnection(), true, null, false, null, null));
  }

  @Override
  public boolean canExport() {
    return true;
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  public String getSubtitle() {
    return "Find query";
  }

  @Override
  public ExportSourceType getExportType() {
    return ExportSourceType.FIND_QUERY;
  }

  @Override
  public Feature getAppFeature() {
    return Feature.EXPORT_FIND_QUERY;
  }

}
