package t3.utils.model;

/**
 * A node of the tree a migration unit list is built from.
 */
public interface MappingNode {
}
