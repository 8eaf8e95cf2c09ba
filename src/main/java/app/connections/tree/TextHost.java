package app.connections.tree;

/**
 * The owner that a text check reports to.
 */
interface TextHost {
}
