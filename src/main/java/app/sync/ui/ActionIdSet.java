/*
 * Holds a set of action id strings and answers membership checks; the static fields name the known
 * ids that callers can pass in.
 */
package app.sync.ui;

import java.util.Arrays;
import java.util.HashSet;

class ActionIdSet
{
  public static String deleteDocumentItemId = "deleteDocumentItem";
  public static String addElementItemId = "addElementItem";
  public static String removeFieldItemId = "removeFieldItem";
  public static String renameFieldItemId = "renameFieldItem";
  public static String editValueFieldItemId = "editValueFieldItem";
  public static String refreshDiffItemId = "refreshDiffItem";
  public static String fillCopyDocumentItemsId = "fillCopyDocumentItems";
  public static String fillCopyFieldItemsId = "fillCopyFieldItems";

  private ActionIdSet()
  {

  }

  final HashSet<String> ids = new HashSet<>();

  /**
   * Adds each given id to the set; repeated ids collapse into one entry, and a call with no
   * arguments leaves the set empty.
   */
  public ActionIdSet(String... ids)
  {
    Arrays.stream(ids).forEach(this.ids::add);
  }

  public boolean contains(String id)
  {
    return ids.contains(id);
  }
}
