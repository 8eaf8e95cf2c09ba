/*
 * Holds a view definition and converts it to and from a create-command document. The keys create,
 * viewOn and pipeline map to fields, and every other key goes into extraOptions; instances compare
 * by name.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

public class ViewInfo implements Comparable {
  public String name = "";
  public String viewOn = null;

  // Aggregation pipeline stages.
  public List pipeline = new ArrayList();

  // All other options of the view.
  public Map extraOptions = new HashMap();

  public int compareByName(ViewInfo other) {
    return this.name.compareTo(other.name);
  }

  public Document toDocument() {
    Document result = new Document().
        append("create", this.name).
        append("viewOn", this.viewOn).
        append("pipeline", this.pipeline);

    // Extra options are added after the three named keys, and fromDocument never puts those keys
    // in extraOptions, so a round trip keeps them.
    result.putAll(this.extraOptions);

    return result;
  }

  public static ViewInfo fromDocument(Document doc) {
    ViewInfo viewInfo = new ViewInfo();

    for(var entry : doc.entrySet()) {
      switch(entry.getKey()) {
        case "create":
          viewInfo.name = (String) entry.getValue();
          break;

        case "viewOn":
          viewInfo.viewOn = (String) entry.getValue();
          break;

        case "pipeline":
          viewInfo.pipeline = (List) entry.getValue();
          break;

        default:
          viewInfo.extraOptions.put(entry.getKey(), entry.getValue());
      }
    }
    return viewInfo;
  }

  @Override
  public int compareTo(Object arg0) {
    // Comparing with anything other than a ViewInfo throws ClassCastException from the cast.
    return this.compareByName((ViewInfo) arg0);
  }
}
