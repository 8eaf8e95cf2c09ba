/*
 * Turns a finished comparison into result tabs. For each configuration in the result, it looks up
 * the source and target connections by id, builds a comparison view and puts it in a new closable
 * tab labelled source→target. addComparisons forwards to addComparisonsAt with defaults, and
 * showWizard reopens the owner window's compare wizard. Failures are logged and shown in an error
 * dialog instead of being thrown.
 */
package app.eldanex.gui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.compare.ComparisonConfig;
import t3.compare.ui.ComparisonCallback;
import t3.compare.ui.ComparisonResult;
import t3.compare.ui.ComparisonView;
import app.utils.connman.Connection2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.widgets.tabs.TabParent;

class ComparisonResultHandler extends ComparisonCallback {
  final AppWindow owner;

  ComparisonResultHandler(AppWindow appWindow2) {
    owner = appWindow2;
  }

  @Override
  public void addComparisons(
      List sourceConnections,
      List targetConnections,
      ComparisonResult comparisonResult,
      ConnectionPicker dbPicker) {
    // With these defaults the tabs are shown, and the empty prefix keeps the timestamp out of the
    // label.
    addComparisonsAt(
        sourceConnections,
        targetConnections,
        comparisonResult,
        dbPicker,
        true,
        "",
        Instant.now());
  }

  @Override
  public void addComparisonsAt(
	      List sourceConnections,
	      List targetConnections,
      ComparisonResult comparisonResult,
      ConnectionPicker dbPicker,
      boolean createPickerEngagements,
      String labelPrefix,
      Instant instant) {
    // A null result creates no tabs and records no telemetry.
    if (comparisonResult == null) {
      return;
    }
    try {
      AiHelperTelemetry.INSTANCE.logRanComparisonInDataCompareAndSync(comparisonResult);
      for (ComparisonConfig comparisonConfig : (List<ComparisonConfig>) comparisonResult.getConfigs()) {
        TabParent tabParent = dbPicker.getTabParent();

        Connection2 sourceConnection = null;
        // The loop does not stop at a match, so with duplicate ids the last match wins. With no
        // match the connection stays null and is passed on as null.
        for (Connection2 candidate : (List<Connection2>) sourceConnections) {
          if (Objects.equals(candidate.getId(), comparisonConfig.getSourceConfig().getConnectionId())) {
            sourceConnection = candidate;
          }
        }
        Connection2 targetConnection = null;
        for (Connection2 candidate : (List<Connection2>) targetConnections) {
          if (Objects.equals(candidate.getId(), comparisonConfig.getTargetConfig().getConnectionId())) {
            targetConnection = candidate;
          }
        }
        ComparisonView view =
            ComparisonView.create(
                tabParent,
                comparisonConfig,
                "New comparison",
                sourceConnection,
                targetConnection,
                this);
        // The tab is created hidden and only shown below when createPickerEngagements is true.
        DocWriter docWriter = dbPicker.createTab(tabParent, false);
        docWriter.setShowClose(true);
        ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(instant, ZoneId.systemDefault());
        // The label is the source label, an arrow, then the target label. A non-empty prefix puts
        // "prefix@", the instant as an ISO local date-time in the system time zone, and a space in
        // front.
        docWriter.setStyledText(
            (labelPrefix.isEmpty()
                    ? new StyledString("")
                    : new StyledString(
                        labelPrefix
                            + "@"
                            + zonedDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                            + " "))
                .append(ConnectionLabels.format(
                    sourceConnection,
                    comparisonConfig.getSourceConfig().getDatabase(),
                    comparisonConfig.getSourceConfig().getCollection()))
                .append("→")
                .append(
                    ConnectionLabels.format(
                        targetConnection,
                        comparisonConfig.getTargetConfig().getDatabase(),
                        comparisonConfig.getTargetConfig().getCollection())));
        docWriter.setControl(view);
        if (createPickerEngagements) {
          dbPicker.showTab(docWriter);
        }
      }
    } catch (Exception e) {
      // An exception skips the remaining configurations; tabs added in earlier iterations are not
      // removed here.
      Logger.error(e);
      MessageBoxes.showError(AppWindow.getShell(), "Couldn't run comparison", e);
    }
  }

  @Override
  public void showWizard() {
    owner.openCompareWizard(AppWindow.getShell());
  }
}
