/*
 * Carries a date statistic's calendar bucket counts and its sampled dates as raw, mutable
 * collections. The fields are final but start empty and are filled in place.
 */
package t3.schema.analysis.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A copy of a date distribution: its calendar counts and its sample of dates.
 */
public class DateSnapshot extends Snapshot {
   public final Map weekdayCounts = new HashMap();
   public final Map hourCounts    = new HashMap();
   public final Map monthCounts   = new HashMap();
   public final Map weekCounts    = new HashMap();
   public final List dates        = new ArrayList();
}
