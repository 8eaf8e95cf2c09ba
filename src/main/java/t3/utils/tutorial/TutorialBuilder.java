/*
 * Holds the settings for one tutorial page and hands them to TutorialTab's constructor through
 * build(), which copies every field. The composite, tutorial type and title are fixed when the
 * builder is created. Subtitle, video URL, steps and origin are optional and set through chained
 * setters.
 */
package t3.utils.tutorial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TutorialBuilder {

   final Composite composite;
   final TutorialType tutorialType;
   final String title;

   String subtitle;
   String videoUrl;
   /**
    * Starts as an empty list, so a tab built without setSteps renders an empty step array and
    * never sees a null list.
    */
   List steps = new ArrayList<TutorialStep>();
   String origin;

   TutorialBuilder(Composite composite, TutorialType tutorialType, String title) {
      this.composite = composite;
      this.tutorialType = tutorialType;
      this.title = title;
   }

   public TutorialBuilder setSubtitle(String subtitle) {
      this.subtitle = subtitle;
      return this;
   }

   public TutorialBuilder setVideoUrl(String videoUrl) {
      this.videoUrl = videoUrl;
      return this;
   }

   /**
    * Replaces any earlier steps instead of appending, and stores the unmodifiable list that
    * Stream.toList returns; calling it with no arguments gives an empty list.
    */
   public TutorialBuilder setSteps(TutorialStep... steps) {
      this.steps = Arrays.stream(steps).toList();
      return this;
   }

   public TutorialBuilder setOrigin(String origin) {
      this.origin = origin;
      return this;
   }

   public TutorialTab build() {
      return new TutorialTab(this);
   }

}
