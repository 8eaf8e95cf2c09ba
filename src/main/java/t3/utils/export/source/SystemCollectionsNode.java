/*
 * Covers the system collections of one database as a non-leaf export source. listCollections
 * filters the collection catalog for this database, and the base type decides how the listed
 * collections are used. toMap stores only the type tag on top of the base map, and fromMap
 * restores the node from the database name alone.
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

public class SystemCollectionsNode extends DatabaseExportSource {

  public SystemCollectionsNode(UUID uuid, String databaseName) {
    super(uuid, databaseName);
  }

  @Override
  public String getQualifiedLabel() {
    // Built from getDescription rather than from the base qualified label.
    return getDescription() + " > System Collections";
  }

  @Override
  public StyledString getStyledLabel() {
    return super.getStyledLabel().append(" > System Collections");
  }

  @Override
  public String getSourceName() {
    return "System Collections";
  }

  @Override
  public String getDetailedDescription() {
    return "All System collections from the specified database";
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Override
  protected List listCollections(Connection2 connection) {
    // Keeps an entry only if it is not a view, Connection2 reports it as a system namespace of
    // this database, and it has no reserved namespace.
    return CollectionCatalog.getInstance().getCollections(connection, getDatabaseName()).stream()
        .filter(collection -> collection.type != CollectionType.VIEW
            && Connection2.isSystemNamespace(getDatabaseName(), collection.name)
            && Connection2.getReservedNamespace(collection.name) == null
        )
        .collect(Collectors.toList());
  }

  @Override
  public Map<String, Object> toMap() {
    Map<String, Object> map = super.toMap();
    map.put("type", ExportSourceType.SYSTEM_COLLECTIONS_NODE.name());
    return map;
  }

  public static SystemCollectionsNode fromMap(UUID uuid, Map<String, Object> map) {
    // Only the database name is read, since that is the node's only state beyond the id.
    return new SystemCollectionsNode(uuid, (String) map.get("databaseName"));
  }

  @Override
  public String getSubtitle() {
    return "System Collections";
  }

  @Override
  public ExportSourceType getExportType() {
    return ExportSourceType.SYSTEM_COLLECTIONS_NODE;
  }
}
