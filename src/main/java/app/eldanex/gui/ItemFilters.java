package app.eldanex.gui;

import java.util.List;

import app.utils.connman.ExportGuard;
import t3.utils.tree.TreeNode;

/**
 * Helper predicates on connection tree nodes
 */
public class ItemFilters {

   /**
    * Returns true if the given node has a connection _and_ that connection's read-only lock is enabled.
    */
   public static boolean isEnabled( TreeNode node ) {
      // A node with no connection counts as disabled.
      return null == node.getConnection() || null == node.getConnection().getInfo() ? false : node.getConnection().getInfo().isReadOnly();
   }

   /**
    * Returns false for an empty list; elements must be TreeNode or the cast in isEnabled
    * fails.
    */
   public static boolean anyEnabled( List<? extends TreeNode> nodes ) {
      return nodes.stream().anyMatch( ItemFilters::isEnabled );
   }

   /**
    * Returns true if the given node has a handle _and_ its connection is accepted by {@link ExportGuard#canCopy}.<br/>
    * Returns false if the given node has no handle.
    */
   public static boolean isConnected( TreeNode node ) {
      return null == node.getConnection() ? false : ExportGuard.canCopy( node.getConnection().getInfo() );
   }

   /**
    * Returns false for an empty list; elements must be TreeNode.
    */
   public static boolean anyConnected( List<? extends TreeNode> nodes ) {
      return nodes.stream().anyMatch( ItemFilters::isConnected );
   }

   /**
    * Returns true if any node's connection does not allow copying its data (see {@link #isConnected}).
    */
   public static boolean anyRestricted( List<? extends TreeNode> nodes ) {
      return nodes.stream().anyMatch( node -> !isConnected( node ) );
   }

   /**
    * Returns true if any node has no open connection.
    */
   public static boolean anyDisconnected( List<? extends TreeNode> nodes ) {
      return nodes.stream().anyMatch( node -> null == node.getConnection() || !node.getConnection().isConnected() );
   }

}
