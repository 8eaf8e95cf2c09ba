/*
 * Covers the views of one database as a non-leaf export source. listCollections filters the
 * collection catalog down to entries typed as views, and the base type decides how they are used.
 * toMap adds only the type tag, and fromMap rebuilds the node from the database name alone.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import t3.utils.connman.catalog.CollectionCatalog;
import t3.utils.connman.catalog.CollectionType;

public class ViewsNode extends DatabaseExportSource {

  public ViewsNode(UUID uuid, String databaseName) {
    super(uuid, databaseName);
  }

  @Override
  public String getQualifiedLabel() {
    // Built from getDescription rather than from the base qualified label.
    return getDescription() + " > Views";
  }

  @Override
  public StyledString getStyledLabel() {
    return super.getStyledLabel().append(" > Views");
  }

  @Override
  public String getSourceName() {
    return "Views";
  }

  @Override
  public String getDetailedDescription() {
    return "All views from the specified database";
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Override
  protected List listCollections(Connection2 connection) {
    // Views are the entries the system-collections node excludes by type.
    return CollectionCatalog.getInstance().getCollections(connection, getDatabaseName()).stream()
        .filter(collection -> collection.type == CollectionType.VIEW)
        .collect(Collectors.toList());
  }

  @Override
  public Map<String, Object> toMap() {
    Map<String, Object> map = super.toMap();
    map.put("type", ExportSourceType.VIEWS_NODE.name());
    return map;
  }

  public static ViewsNode fromMap(UUID uuid, Map<String, Object> map) {
    // Only the database name is read, since that is the node's only state beyond the id.
    return new ViewsNode(uuid, (String) map.get("databaseName"));
  }

  @Override
  public String getSubtitle() {
    return "Views";
  }

  @Override
  public ExportSourceType getExportType() {
    return ExportSourceType.VIEWS_NODE;
  }
}
