/*
 * Exposes one aggregation pipeline on one collection as an export source. The node holds the
 * pipeline, options and variables, and getQueryString renders them as shell text. That text serves
 * as the description and is also what toMap stores, and fromMap rebuilds the node from it with
 * AggregateQueryParser. createAggregationQuery turns the stages into an AggregationSpec. Both
 * createResult, for display, and toExportItems, for export, start from that spec and then add
 * limits, sorting and paging before wrapping it in a CollectionDataSource.
 */
package t3.utils.export.source;

import com.google.common.base.Strings;
import com.mongodb.AggregationOptions;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.config.TableLimits;
import t3.eldanex.gui.aggregation.parser.AggregateQueryParser;
import t3.eldanex.gui.layout.ColumnLayout;
import t3.eldanex.gui.layout.ExportMode;
import app.utils.Feature;
import app.utils.PathUtils;
import app.utils.QueryStringBuilder;
import app.utils.connman.Connection2;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.mongo.ShellValueConverter;
import t3.utils.mongo.data.paging.PagingCursor;
import t3.utils.transfer.data.source.CollectionDataSource;
import t3.utils.transfer.data.source.DataSource;
import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.query.spec.AggregationSpec;
import t3.utils.validation.ValidationException;

public class AggregationQueryNode extends ExportContext implements DisplayableSource {

  /**
   * Raw list whose elements are treated as Documents, each key naming a stage; the constructor
   * makes it non-empty, but setPipeline can replace it with any list.
   */
  private List pipeline;
  private AggregationOptions options;
  private BsonValue variables;

  public AggregationQueryNode(AggregationSpec aggregationSpec) {
    this(
        aggregationSpec.getNamespaceKey().getUuid(),
        aggregationSpec.getDatabaseName(),
        aggregationSpec.getCollectionName(),
        aggregationSpec.getPipeline(),
        aggregationSpec.getAggregationOptions(),
        aggregationSpec.getVariables());
  }

  public AggregationQueryNode(UUID uuid, String databaseName, String collectionName,
                              List pipeline, AggregationOptions options, BsonValue variables) {
    super(uuid, databaseName, collectionName);
    // The pipeline argument must not be null, since isEmpty is called on it directly.
    if (!pipeline.isEmpty()) {
      this.pipeline = pipeline;
    } else {
      // an empty pipeline gets a single match-all stage
      this.pipeline = new ArrayList<>();
      this.pipeline.add(new Document("$match", new Document()));
    }
    this.options = options;
    this.variables = variables;
  }

  public AggregationQueryNode(UUID uuid, String databaseName, String collectionName,
                              List pipeline, AggregationOptions options) {
    // Variables default to null here.
    this(uuid, databaseName, collectionName, pipeline, options, null);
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
    // getDescription and toMap both reuse this rendering, so a change here changes both the
    // visible description and the stored form.
    return QueryStringBuilder.build(collectionName, pipeline, options, variables);
  }

  @Override
  public String getDatabaseName() {
    return databaseName;
  }

  @Override
  public String getCollectionName() {
    return collectionName;
  }

  public List getPipeline() {
    return pipeline;
  }

  public AggregationOptions getOptions() {
    return options;
  }

  public BsonValue getVariables() {
    return variables;
  }

  public void setPipeline(List pipeline) {
    this.pipeline = pipeline;
  }

  public void setOptions(AggregationOptions options) {
    this.options = options;
  }

  public void setVariables(BsonValue variables) {
    this.variables = variables;
  }

  @Override
  public String getDescription() {
    // Flattens the query text to one line: newlines are dropped and each run of tabs becomes one
    // space, so "\t\t$match" turns into " $match".
    return getQueryString()
        .replace("\n", "")
        .replaceAll("(\t)+", " ");
  }

  @Override
  public String getQualifiedLabel() {
    return super.getQualifiedLabel() + " > " + "Aggregation query";
  }

  @Override
  public StyledString getStyledLabel() {
    return super.getStyledLabel().append(" > " + "Aggregation query");
  }

  @Override
  public String getSourceName() {
    return "Aggregation Query";
  }

  @Override
  public String getDetailedDescription() {
    return "Result of the specified aggregation query";
  }

  @Override
  public Path resolveExportPath(String basePath) {
    // Connection and collection names pass through resolveSegment, but the database name goes in
    // as is, giving connection/database/collection/aggregation_query under basePath.
    String collection = resolveSegment(collectionName, basePath);
    return Paths.get(
        PathUtils.childPath(resolveSegment(getConnectionName(), basePath), basePath),
        PathUtils.childPath(databaseName, basePath),
        PathUtils.childPath(collection, basePath),
        "aggregation_query");
  }

  @Override
  public boolean isLeaf() {
    return true;
  }

  /**
   * Builds a fresh spec from the pipeline on every call, so edits made through setPipeline,
   * setOptions or setVariables apply to the next result.
   */
  private AggregationSpec createAggregationQuery() {
    AggregationSpec spec = AggregationSpec.create(getDatabaseName(), getCollectionName());
    for (Document doc : (List<Document>) pipeline) {
      for (String stage : doc.keySet()) {
        ShellInterpreter interpreter = new ShellInterpreter();
        try {
          // Document.getString casts the stage body, so a body held as text is parsed as shell
          // syntax, while a body already held as a Document fails the cast.
          DocumentRoot value = interpreter.parse(doc.getString(stage), false);
          spec.put(stage, ShellValueConverter.convert(value));
        } catch (Exception e) {
          // The catch also covers parse errors, so an unparsable text body or a non-text body is
          // stored unchanged.
          spec.put(stage, doc.get(stage));
        }
      }
    }
    // Options and variables are applied after all stages.
    spec.setOptions(options);
    spec.setVariables(variables);
    return spec;
  }

  private CollectionDataSource createResultSet(Connection2 connection,
                                               boolean inlineMedia, AggregationSpec aggregationSpec, boolean fullResultSet) {
    return new CollectionDataSource(connection, aggregationSpec, inlineMedia, fullResultSet);
  }

  @Override
  public DataSource createResult(Connection2 connection, ColumnLayout columns) {
    // Stays null when there is no connection.
    CollectionDataSource dataSource = null;
    if (connection != null) {
      AggregationSpec aggregationSpec = createAggregationQuery();
      // The full result set is used when the layout asks for more than 1000 rows or is in FULL
      // mode: a QUICK layout with limit 500 gives false, and one with limit 1500 gives true.
      boolean fullResultSet = columns.getLimit() > 1000 || columns.getMode() == ExportMode.FULL;
      dataSource = createResultSet(connection, true, aggregationSpec, fullResultSet);
      // Only QUICK mode caps the spec at the layout's row limit, and in other modes it runs
      // uncapped; dataSource.query is the spec passed in above, hence the cast.
      if (columns.getMode() == ExportMode.QUICK) {
        ((AggregationSpec) dataSource.query).setLimit(columns.getLimit());
      }
    }
    return dataSource;
  }

  @Override
  public Map<String, Object> toMap() {
    Map<String, Object> map = super.toMap();
    map.put("type", ExportSourceType.AGGREGATION_QUERY.name());
    // The pipeline is stored as query text, and fromMap parses it back with AggregateQueryParser.
    map.put("aggregationQuery", getQueryString());
    return map;
  }

  public static AggregationQueryNode fromMap(UUID uuid, Map<String, Object> map) {
    String databaseName = (String) map.get("databaseName");
    String collectionName = (String) map.get("collectionName");
    String aggregationQuery = (String) map.get("aggregationQuery");
    AggregationSpec spec = null;
    try {
      AggregateQueryParser node = new AggregateQueryParser(aggregationQuery);
      spec = node.parse();
    } catch (Exception e) {
      // Any parser failure is rethrown with the original as its cause, so a corrupt stored entry
      // surfaces as an IllegalArgumentException.
      throw new IllegalArgumentException("Could not parse stored aggregation query", e);
    }

    return new AggregationQueryNode(uuid, databaseName, collectionName, spec.getPipeline(), spec.getAggregationOptions(), spec.getVariables());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    AggregationQueryNode that = (AggregationQueryNode) o;
    // Variables take no part in equality, and hashCode hashes the same fields, so equal nodes hash
    // alike.
    return Objects.equals(pipeline, that.pipeline) && Objects.equals(options, that.options);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), pipeline, options);
  }

  @Override
  public List<Pair<String, DataSource>> toExportItems(ExportRequest request) throws ValidationException {
    AggregationSpec spec = createAggregationQuery();
    String sortField = request.getSortField();
    PagingCursor pagingCursor = request.getPagingCursor();
    if (request.isSorted() && !Strings.isNullOrEmpty(sortField)) {
      // The sort is always ascending on the requested field.
      spec.put("$sort", new Document(sortField, 1));
      if (pagingCursor != null && sortField.equals(pagingCursor.getSortField()) && pagingCursor.hasCursorValue()) {
        // The cursor value is spliced into shell text, so it must already be a valid shell
        // literal; for a sort field "age" and cursor value 30 the added stage is {$match: {age:
        // {$gt: 30}}}, which starts after the last row already read.
        DocumentRoot parsed = new ShellInterpreter().parse("{ $gt :" + pagingCursor.getCursorValue() + " }", false);
        Document document = ShellValueConverter.convert(parsed);
        spec.put("$match", new Document(sortField, document));
      }
    }

    // A limited request always gets maxLimit as its $limit.
    if (request.isLimited()) {
      spec.put("$limit", TableLimits.maxLimit);
    }
    Logger.debug("aggregate query: " + spec.describe());
    // One unnamed item is returned, and the request's streaming and metadata flags go straight to
    // the data source.
    return Collections.singletonList(new Pair<>("", new CollectionDataSource(request.getConnection(), spec, request.isStreaming(), request.isIncludeMetadata())));
  }

  /** The query's result for an export run: the whole result, read while it is written. */
  @Override
  public List listEntries(ExportSession session) throws Exception {
    // The six-argument create leaves limited and includeMetadata false and sets no sort field or
    // cursor.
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
    return "Aggregation query";
  }

  @Override
  public ExportSourceType getExportType() {
    return ExportSourceType.AGGREGATION_QUERY;
  }

  @Override
  public Feature getAppFeature() {
    return Feature.EXPORT_AGGREGATION_QUERY;
  }

}
