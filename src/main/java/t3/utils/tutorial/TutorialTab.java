/*
 * Shows a tutorial as an HTML page in an embedded browser inside a tab. The constructor copies the
 * builder's settings, creates the browser and loads a bundled template with the theme stylesheet
 * and jQuery filled in. When loading completes, TutorialProgressListener joins the output of the
 * append methods into one script, and evaluateScript runs it later on the UI thread. Navigation
 * from the page comes back through TutorialLocationListener to openLink or handleLocation. The
 * "don't show again" choice the page reports is kept in dontShowAgain and saved through the
 * tutorial type when the tab is disposed.
 */
package t3.utils.tutorial;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import app.utils.BrowserFactory;
import app.utils.Platform2;
import t3.utils.state.ComponentState;
import t3.utils.gui.ClosableContent;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ActiveView;

public class TutorialTab extends ActiveView implements ClosableContent {
   Browser browser;
   private final TutorialType tutorialType;
   private final String title;
   private final String subtitle;
   private final String videoUrl;
   private final List steps;
   private final String origin;

   /**
    * Defaults to true, so a tab disposed before the page reports any checkbox change saves "don't
    * show again" as true; only handleLocation changes it.
    */
   private boolean dontShowAgain = true;

   public TutorialTabWebFactory createFactory() {
      return new TutorialTabWebFactory();
   }

   public static TutorialBuilder create(Composite composite, TutorialType tutorialType, String title) {
      return new TutorialBuilder(composite, tutorialType, title);
   }

   TutorialTab(TutorialBuilder builder) {
      super(builder.composite, SWT.NONE);

      this.tutorialType = builder.tutorialType;
      this.title = builder.title;
      this.subtitle = builder.subtitle;
      this.videoUrl = builder.videoUrl;
      this.steps = builder.steps;
      this.origin = builder.origin;

      setLayout(GridLayoutBuilder.create().build());
      // Uses the theme's quickstart background colour, falling back to the system white when the
      // theme has none.
      setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

      // The browser must exist before loadPage writes the template into it; the script that reads
      // the copied fields runs only after the page reports completion.
      browser = createBrowser();
      loadPage();

      // The preference is written once, at disposal, with whatever value the page last reported or
      // the default.
      addDisposeListener(e -> tutorialType.saveTutorialDontShowAgain(dontShowAgain));
   }

   @NotNull
   private Browser createBrowser() {
      // Assigns the field itself as well as returning it, so the constructor's assignment stores
      // the same object.
      browser = BrowserFactory.create(this);
      // stays hidden until the page script has been evaluated
      if (ThemeState.INSTANCE.isDarkTheme()) {
         // In dark theme the browser stays hidden until evaluateScript shows it.
         browser.setVisible(false);
      }
      if (Platform2.isWindows()) {
         // The two listeners work as a pair: a resize of this tab hides the browser, and the
         // browser's own resize shows it again.
         addControlListener(new TutorialHideOnResize(this));
         browser.addControlListener(new TutorialShowOnResize(this));
      }
      browser.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      browser.setJavascriptEnabled(true);
      // Cancelling every menu-detect event suppresses the browser's context menu.
      browser.addMenuDetectListener(menuDetectEvent -> menuDetectEvent.doit = false);
      browser.addProgressListener(new TutorialProgressListener(this));
      browser.addLocationListener(new TutorialLocationListener(this));

      return browser;
   }

   /**
    * Reads the UTF-8 template and replaces its {{STYLING}} and {{JQUERY}} placeholders with the
    * theme stylesheet and the bundled jQuery source before calling setText. Any failure, such as a
    * missing resource or unreadable jQuery, is logged and leaves the browser without content.
    */
   private void loadPage() {
      try (InputStream inputStream = TutorialTab.class.getResourceAsStream("/t3/eldanex/3ttutorial/index.html")) {
         String html = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
         Map map = new HashMap();
         map.put("STYLING", ThemeState.INSTANCE.getStylesheet());
         map.put("JQUERY", loadJquery());
         String loadedUrl = StringSubstitutor.replace(html, map, "{{", "}}");
         if (!SwtUtils.isNullOrDisposed(browser)) {
            browser.setText(loadedUrl);
         }
      } catch (Exception ex) {
         Logger.error(ex, "Unable to initialize tutorial page.");
      }
   }

   final void openLink(String href) {
      try {
         // Hands the address to the operating system's default handler; a failure is only logged,
         // so the tutorial stays open.
         Program.launch(href);
      } catch (Exception e) {
         Logger.error(e, "Failed to open a link from the tutorial page.");
      }
   }

   private void logBrowserError(Throwable throwable) {
      Logger.error(throwable, "interaction with the browser component has failed.");
   }

   private String loadJquery() throws IOException {
      try (InputStream inputStream = TutorialTab.class.getResourceAsStream("/t3/eldanex/quickstart/scripts/jquery.js")) {
         return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
      }
   }

   /**
    * Returns silently when this tab or its display is already disposed. Otherwise it queues the
    * script with asyncExec, so it runs later on the UI thread, and checks the browser again there
    * because it may be disposed by then. Exceptions from evaluation are logged, not thrown.
    */
   final void evaluateScript(String script) {
      if (isDisposed()) {
         return;
      }
      Display display = getDisplay();
      if (display.isDisposed()) {
         return;
      }
      Runnable runnable = () -> {
         try {
            if (SwtUtils.isNullOrDisposed(browser)) {
               return;
            }
            // The script runs only when the browser has text. In dark theme this is also the point
            // that makes the browser visible.
            if (StringUtils.isNotEmpty(browser.getText())) {
               browser.evaluate(script);
               if (ThemeState.INSTANCE.isDarkTheme()) {
                  browser.setVisible(true);
               }
            }
         } catch (Exception ex) {
            this.logBrowserError(ex);
         }
      };
      display.asyncExec(runnable);
   }

   private void appendOrigin(StringBuilder scriptBuilder) {
      scriptBuilder.append("setTutorialOrigin('" + Strings.nullToEmpty(origin) + "');");
   }

   final void appendTitle(StringBuilder scriptBuilder) {
      // escapeEcmaScript makes quotes, backslashes and line breaks safe inside the single-quoted
      // literal; a null title becomes ''.
      scriptBuilder.append("updateTitle('" + StringEscapeUtils.escapeEcmaScript(Strings.nullToEmpty(title)) + "');");
   }

   final void appendSubtitle(StringBuilder scriptBuilder) {
      scriptBuilder.append("updateSubtitle('" + StringEscapeUtils.escapeEcmaScript(Strings.nullToEmpty(subtitle)) + "');");
   }

   private void appendVideo(StringBuilder scriptBuilder) {
      // The URL goes in without quotes, so an empty or null URL yields updateTutorialVideo();.
      scriptBuilder.append("updateTutorialVideo(" + Strings.nullToEmpty(videoUrl) + ");");
   }

   /**
    * Builds one array literal, e.g. two steps give updateSteps([{title:'A', text:'B'},{title:'C',
    * text:'D'}]); and no steps give updateSteps([]);.
    */
   private void appendSteps(StringBuilder output) {
      StringBuilder scriptBuilder = new StringBuilder("updateSteps([");
      // Step text is escaped for JavaScript before being placed inside single quotes.
      Function<TutorialStep, String> rhsFunction = step -> "{title:'" + StringEscapeUtils.escapeEcmaScript(step.getTitle()) + "'" + ", text:'" + StringEscapeUtils.escapeEcmaScript(step.getDescription()) + "'}";
      scriptBuilder.append((String) steps.stream().map(rhsFunction).collect(Collectors.joining(",")));
      scriptBuilder.append("]);");
      output.append(scriptBuilder.toString());
   }

   final void appendButtonText(StringBuilder scriptBuilder) {
      scriptBuilder.append("updateButtonText('" + "Close" + "');");
   }

   final void appendCheckbox(StringBuilder scriptBuilder) {
      scriptBuilder.append(checkboxScript(dontShowAgain));
   }

   private String checkboxScript(boolean dontShowAgain) {
      // The boolean is concatenated as a bare literal, giving updateCheckbox(true); or
      // updateCheckbox(false);.
      return "updateCheckbox(" + dontShowAgain + ");";
   }

   /**
    * "getstarted" closes the tab. Any other path is split at "?", and the value is whatever
    * follows the last "=". For example, "dont-show-again?value=false" yields action
    * "dont-show-again" and value "false", so dontShowAgain becomes false. Boolean.parseBoolean
    * treats anything but a case-insensitive "true" as false, and actions other than
    * dont-show-again are parsed and then ignored.
    */
   final void handleLocation(String path) {
      if ("getstarted".equals(path))
         this.close(true);
      else {
         String[] actionAndParams = path.split("\\?");
         String action = actionAndParams[0];
         String value = actionAndParams[1].substring(actionAndParams[1].lastIndexOf("=") + 1);
         boolean isTrue = Boolean.parseBoolean(value);
         if ("dont-show-again".equals(action)) {
            dontShowAgain = isTrue;
         }
      }
   }

   @Override
   public boolean setFocus() {
      super.setFocus();
      // The browser receives focus after the composite, so keyboard input goes to the page.
      if (!SwtUtils.isNullOrDisposed(browser)) {
         browser.setFocus();
      }
      // Reports success whether or not the browser could take focus.
      return true;
   }

   public static TutorialStep createStep(String title, String description) {
      return new TutorialStep(title, description);
   }

   @Override
   public boolean close(boolean queryUser) {
      // Delegates to the tutorial type, which disposes the matching tab item; queryUser is not
      // consulted and the result is always true.
      tutorialType.dispose();
      return true;
   }

   @Override
   public boolean isClosable() {
      return false;
   }

   @Override
   public ComponentState createTutorialFactory() {
      // Each call returns a new TutorialTabWebFactory, which restores tutorial tabs from their tab
      // item's text.
      return this.createFactory();
   }

   /**
    * Once the page has loaded, fills it in: origin, title, subtitle, video, steps, button text
    * and the "don't show again" checkbox.
    */
   private static class TutorialProgressListener extends ProgressAdapter {
      private final TutorialTab tab;

      TutorialProgressListener(TutorialTab tab) {
         this.tab = tab;
      }

      @Override
      public void completed(ProgressEvent event) {
         // The append calls fix the order of statements in the single script that is evaluated, so
         // origin is set before title, subtitle, video, steps, button text and checkbox.
         StringBuilder script = new StringBuilder();
         tab.appendOrigin(script);
         tab.appendTitle(script);
         tab.appendSubtitle(script);
         tab.appendVideo(script);
         tab.appendSteps(script);
         tab.appendButtonText(script);
         tab.appendCheckbox(script);
         tab.evaluateScript(script.toString());
      }
   }
}
