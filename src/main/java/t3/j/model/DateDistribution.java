/*
 * Collects dates taken from incoming values into weekday, month, week-of-year and hour histograms,
 * keeps a capped sample of the dates themselves, and turns each histogram into relative
 * frequencies on request. Each addValue call runs the extractor, splits the date into calendar
 * fields with the default Calendar and increments one bucket in each histogram. copy hands the
 * current counts and dates to a DateSnapshot, and merge adds such a snapshot back in, so separate
 * instances can be combined. accept sends visitors to their DateDistribution overload.
 */
package t3.j.model;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.exception.NullArgumentException;

import t3.schema.analysis.state.DateSnapshot;
import t3.schema.analysis.state.Snapshot;

public class DateDistribution extends ModelElement {
   /**
    * Each histogram maps a Byte bucket to an Integer count; ConcurrentHashMap.compute updates one
    * key atomically.
    */
   private final Map weekdayCounts = new ConcurrentHashMap();
   private final Map monthCounts   = new ConcurrentHashMap();
   private final Map weekCounts    = new ConcurrentHashMap();
   private final Map hourCounts    = new ConcurrentHashMap();
   /**
    * Sample of added dates, held to MAX_DATES by addValue.
    */
   private final List dates        = new ArrayList();
   private final Random random     = new Random();

   /**
    * Must return a Date for every added value, because the result is cast to Date and passed to
    * Calendar.setTime.
    */
   Function dateExtractor;
   private String title;
   private static final int MAX_DATES = 5 * 1000;

   public DateDistribution( int id, Function dateExtractor ) {
      super( id );
      // A null extractor is rejected here, so addValue never has to check for it.
      if( null == dateExtractor )
         throw new NullArgumentException();
      this.dateExtractor = dateExtractor;
      // Applies the default title.
      this.setTitle( null );
   }

   /**
    * Updates the title
    * 
    * @param title the new title or null for the default ('Date Distribution')
    */
   public DateDistribution setTitle( String title ) {
      this.title = Optional.ofNullable( title ).orElse( "Date Distribution" );
      return this;
   }
   
   public String getTitle() {
      return title;
   }

   @Override
   public void addValue( Object value ) {
      Date date = (Date)dateExtractor.apply(value);
      // Calendar.getInstance uses the default time zone and locale, so the same instant can land
      // in different hour, weekday or week buckets on differently configured machines.
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);

      // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives buckets 0 (Sunday) to 6 (Saturday); a
      // Wednesday goes to bucket 3.
      this.weekdayCounts.compute((byte)(cal.get(Calendar.DAY_OF_WEEK) - 1), (BiFunction<Byte, Integer, Integer>)this::increment);
      // MONTH is already zero-based: January is 0 and December is 11.
      this.monthCounts.compute((byte)cal.get(Calendar.MONTH), (BiFunction<Byte, Integer, Integer>)this::increment);
      // WEEK_OF_YEAR starts at 1, so week buckets start at 0; the week number follows the locale's
      // week rules.
      this.weekCounts.compute((byte)(cal.get(Calendar.WEEK_OF_YEAR) - 1), (BiFunction<Byte, Integer, Integer>)this::increment);
      // HOUR_OF_DAY uses the 24-hour clock, giving buckets 0 to 23.
      this.hourCounts.compute((byte)cal.get(Calendar.HOUR_OF_DAY), (BiFunction<Byte, Integer, Integer>)this::increment);
      // keep a bounded random sample of the dates
      while( this.dates.size() >= MAX_DATES )
         this.dates.remove(this.random.nextInt(this.dates.size()));
      // The removal is a loop rather than a single call, so it also shrinks a list that merge grew
      // past MAX_DATES before the new date is appended.
      this.dates.add(date);
   }

   /**
    * Remapping function for compute: an absent key arrives as null and starts at 1; otherwise the
    * count grows by one.
    */
   private Integer increment( Byte key, Integer value ) {
      return Optional.ofNullable( value ).orElse( 0 ) + 1;
   }

   /**
    * Divides each count by the sum of all counts and widens the Byte keys to Integer. Counts {0:1,
    * 1:3} total 4 and become {0:0.25, 1:0.75}. An empty histogram yields an empty map, so the zero
    * total is never used as a divisor.
    */
   private Map toProbabilities( Map hist ) {
      double total = (double)hist.entrySet().stream().mapToLong( entry -> (Integer)((Map.Entry)entry).getValue() ).sum();
      return (Map)hist.entrySet().stream().collect( Collectors.toMap( entry -> (int)(byte)((Map.Entry)entry).getKey(),
         entry -> ((Integer)((Map.Entry)entry).getValue()).intValue() / total ) );
   }

   public Map getWeekdayDistribution() {
      return this.toProbabilities( this.weekdayCounts );
   }

   public Map getMonthDistribution() {
      return this.toProbabilities( this.monthCounts );
   }

   public Map getHourDistribution() {
      return this.toProbabilities( this.hourCounts );
   }

   public List getDates() {
      // Immutable copy, so callers see the sample as it was at call time.
      return ImmutableList.copyOf( this.dates );
   }

   public Map getWeekDistribution() {
      return this.toProbabilities( this.weekCounts );
   }

   public Optional<Date> getOldestDate() {
      // Searches only the retained sample, so once addValue has dropped entries this can be newer
      // than the oldest date ever added; empty if no dates were added.
      return this.dates.stream().min( (Comparator<Date>)Date::compareTo );
   }

   public Optional<Date> getNewestDate() {
      // Like getOldestDate, this covers only the retained sample.
      return this.dates.stream().max( (Comparator<Date>)Date::compareTo );
   }

   /**
    * Copies counts and dates into a new DateSnapshot, so later updates to this object do not
    * reach the copy.
    */
   @Override
   public Snapshot copy() {
      DateSnapshot datesModel = new DateSnapshot();
      super.copyStateTo( datesModel );
      // Keys and counts are Byte and Integer values, so copying the entries is enough to detach
      // the snapshot's histograms.
      datesModel.weekdayCounts.putAll( this.weekdayCounts );
      datesModel.hourCounts.putAll( this.hourCounts );
      datesModel.monthCounts.putAll( this.monthCounts );
      datesModel.weekCounts.putAll( this.weekCounts );
      datesModel.dates.addAll( this.dates );
      return datesModel;
   }

   @Override
   public boolean merge( Snapshot other ) {
      // When canMerge refuses, false is returned and nothing here is changed.
      if( !super.canMerge( other, DateSnapshot.class ) )
         return false;
      DateSnapshot model = (DateSnapshot)other;
      // Counts in matching buckets are summed and new buckets are inserted; weekday 3 with 2 here
      // and 5 in the snapshot becomes 7.
      model.weekdayCounts.forEach( ( k, v ) -> this.weekdayCounts.merge( k, v, (BiFunction<Integer, Integer, Integer>)Integer::sum ) );
      model.hourCounts.forEach( ( k, v ) -> this.hourCounts.merge( k, v, (BiFunction<Integer, Integer, Integer>)Integer::sum ) );
      model.monthCounts.forEach( ( k, v ) -> this.monthCounts.merge( k, v, (BiFunction<Integer, Integer, Integer>)Integer::sum ) );
      model.weekCounts.forEach( ( k, v ) -> this.weekCounts.merge( k, v, (BiFunction<Integer, Integer, Integer>)Integer::sum ) );
      // Dates are appended without trimming; the next addValue call brings the list back to
      // MAX_DATES.
      this.dates.addAll( model.dates );
      return true;
   }
   
   @Override
   public void accept( ModelVisitor visitor ) {
      visitor.visit(this);
   }
}
