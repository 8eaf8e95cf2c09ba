/*
 * A single no-argument callback, passed as a method reference such as this::commit.
 */
package t3.eldanex.mongodb.ui;

/**
 * A task run by an action of the query builder, e.g. when its button is pressed.
 */
@FunctionalInterface
interface PanelAction
{
  void run();
}
