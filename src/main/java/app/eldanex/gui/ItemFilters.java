package app.eldanex.gui;

import java.util.List;

import app.utils.connman.ExportGuard;
import t3.utils.model.ConnectionNode;

/**
 * Helper predicates on connection tree nodes
 */
public class ItemFilters {

   /**
    * Returns true if the given node has a handle _and_ the handle's connection is ready.
    */
   public static boolean isEnabled( ConnectionNode node ) {
      // A node with no handle counts as disabled, so handle-less nodes never reach
      // getConnection().
      return null == node.getHandle() ? false : node.getHandle().getConnection().isReady();
   }

   /**
    * Returns false for an empty list; elements must be ConnectionNode or the cast in isEnabled
    * fails.
    */
   public static boolean anyEnabled( List nodes ) {
      return nodes.stream().anyMatch( ItemFilters::isEnabled );
   }

   /**
    * Returns true if the given node has a handle _and_ its connection is accepted by {@link ExportGuard#canCopy}.<br/>
    * Returns false if the given node has no handle.
    */
   public static boolean isConnected( ConnectionNode node ) {
      return null == node.getHandle() ? false : ExportGuard.canCopy( node.getHandle().getConnection() );
   }

   /**
    * Returns false for an empty list; elements must be ConnectionNode.
    */
   public static boolean anyConnected( List nodes ) {
      return nodes.stream().anyMatch( ItemFilters::isConnected );
   }

}
