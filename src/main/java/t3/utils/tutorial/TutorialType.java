/*
 * Lists the available tutorials and manages their tabs and stored "don't show again" preferences.
 * getInAppTutorial reads the tutorial's preference and a feature flag. It then calls
 * createInAppTutorialTab, which finds or creates a tab item, builds a TutorialTab with this
 * tutorial's content when the item has no live control, and brings it to the front. findTab
 * locates a tutorial's tab by control type and text, which dispose relies on.
 * getTutorialTabControl rebuilds a tab from the same text. saveTutorialDontShowAgain writes the
 * user's choice back to the matching preference.
 */
package t3.utils.tutorial;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.utils.FeatureFlags;
import t3.utils.store.AppPreferences;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.swt.tabs.DocWriter;

public enum TutorialType {
   /**
    * Each display name becomes the tab text, e.g. RESCHEMA shows "Reschema tutorial". The page
    * heading comes from the title passed in the matching create method.
    */
   AGGREGATION("Aggregation tutorial"), DATA_MASKING("Data Masking tutorial"), MIGRATION_TO_SQL("Migration to SQL tutorial"), MIGRATION_FROM_SQL("Migration from SQL tutorial"), RESCHEMA("Reschema tutorial");

   /**
    * Tab text and lookup key at once: getTutorialTabControl and findTab both match on it, so each
    * constant needs a distinct value.
    */
   final String type;

   TutorialType(String type) {
      this.type = type;
   }

   /**
    * Reverse lookup from a tab item's text to the tutorial content, e.g. "Data Masking tutorial"
    * builds the data masking tab. An unmatched text returns null without building anything.
    */
   public static TutorialTab getTutorialTabControl(DocWriter tabItem) {
      String tabItemType = tabItem.getText();
      if (AGGREGATION.type.equals(tabItemType)) return AGGREGATION.createAggregationTutorialTab(tabItem);
      else if (DATA_MASKING.type.equals(tabItemType)) return DATA_MASKING.createDataMaskingTutorialTab(tabItem);
      else if (MIGRATION_TO_SQL.type.equals(tabItemType)) return MIGRATION_TO_SQL.createMigrationToSqlTutorialTab(tabItem);
      else if (MIGRATION_FROM_SQL.type.equals(tabItemType)) return MIGRATION_FROM_SQL.createMigrationFromSqlTutorialTab(tabItem);
      else if (RESCHEMA.type.equals(tabItemType)) return RESCHEMA.createReschemaTutorialTab(tabItem);
      else return null;
   }

   public void getInAppTutorial(ViewTabFolder connection) {
      // A switch expression over the enum without a default must cover every constant, so adding a
      // tutorial will not compile until its preference read is added here.
      boolean dontShowAgain = switch (this) {
         case AGGREGATION -> AppPreferences.getInstance().isAggregationTutorialDontShowAgain();
         case DATA_MASKING -> AppPreferences.getInstance().isDataMaskingTutorialDontShowAgain();
         case MIGRATION_TO_SQL -> AppPreferences.getInstance().isMigrationToSqlTutorialDontShowAgain();
         case MIGRATION_FROM_SQL -> AppPreferences.getInstance().isMigrationFromSqlTutorialDontShowAgain();
         case RESCHEMA -> AppPreferences.getInstance().isReschemaTutorialDontShowAgain();
      };

      // The tab opens only when the automation accessibility flag is off and the user has not
      // chosen "don't show again"; either condition alone suppresses it.
      if (!FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled() && !dontShowAgain) {
         createInAppTutorialTab(connection);
      }
   }

   /** The same for the document area of the window (shell); a shell without one shows nothing. */
   public void getInAppTutorial(Shell shell) {
      // A shell with no picker shows nothing; otherwise the picker's tab folder is passed to the
      // folder overload.
      ConnectionPicker picker = ConnectionPicker.forShell(shell);
      if (picker != null) {
         getInAppTutorial(picker.getTabFolder());
      }
   }

   public void createInAppTutorialTab(ViewTabFolder connection) {
      // Either reuses the item findTab returns or creates a new one in the given folder's
      // container.
      DocWriter tabItem = getTabItem(connection);

      // A new TutorialTab is built only when the item's control is null or disposed; an
      // already-open tutorial is only brought forward.
      if (SwtUtils.isNullOrDisposed(tabItem.getTabControl())) {
         // Same exhaustiveness as in getInAppTutorial: every constant must map to one of the
         // create methods.
         TutorialTab tutorialTab = switch (this) {
            case AGGREGATION -> createAggregationTutorialTab(tabItem);
            case DATA_MASKING -> createDataMaskingTutorialTab(tabItem);
            case MIGRATION_TO_SQL -> createMigrationToSqlTutorialTab(tabItem);
            case MIGRATION_FROM_SQL -> createMigrationFromSqlTutorialTab(tabItem);
            case RESCHEMA -> createReschemaTutorialTab(tabItem);
         };
         tabItem.setControl(tutorialTab);
         // Setting the text to the display name is what lets findTab and getTutorialTabControl
         // recognise this item later.
         tabItem.setText(this.type);
         // initialize runs only after the control and text are in place on the tab item.
         tutorialTab.initialize();
      }

      // Focus and activation run through runInUiThread; every caller is on the UI thread already.
      SwtUtils.runInUiThread(() -> {
         tabItem.bringToFront();
         // Activates the container of the item's parent view, which makes the tutorial the active
         // view in the main window.
         AppWindow.getInstance().activate(tabItem.getParentView().getTabContainer());
      });
   }

   /**
    * findTab searches through AppWindow rather than through the given folder, so an open tutorial
    * is reused wherever it is. Only when none is found is a new item created in the folder.
    */
   private DocWriter getTabItem(ViewTabFolder connection) {
      DocWriter tabItem = findTab();
      if (tabItem == null) {
         tabItem = connection.getTabContainer().createTabItem(connection, false);
         // New tutorial items show a close button, even though TutorialTab itself reports
         // isClosable as false.
         tabItem.setShowClose(true);
      }
      return tabItem;
   }

   public void dispose() {
      // Disposes whatever tab findTab locates for this tutorial; TutorialTab.close reaches this
      // method when the page sends getstarted.
      findTab().dispose();
   }

   public DocWriter findTab() {
      // An item matches only if its control is a TutorialTab and its text equals this constant's
      // display name; items with the same text but another control are skipped.
      return AppWindow.getInstance().findTabItem(item -> item.getTabControl() instanceof TutorialTab && type.equals(item.getText()));
   }

   /**
    * Writes the same preference that getInAppTutorial reads for this constant, so true here
    * suppresses the next automatic showing of this tutorial.
    */
   public void saveTutorialDontShowAgain(boolean tutorialDontShowAgain) {
      switch (this) {
         case AGGREGATION -> AppPreferences.getInstance().setAggregationTutorialDontShowAgain(tutorialDontShowAgain);
         case DATA_MASKING -> AppPreferences.getInstance().setDataMaskingTutorialDontShowAgain(tutorialDontShowAgain);
         case MIGRATION_TO_SQL -> AppPreferences.getInstance().setMigrationToSqlTutorialDontShowAgain(tutorialDontShowAgain);
         case MIGRATION_FROM_SQL -> AppPreferences.getInstance().setMigrationFromSqlTutorialDontShowAgain(tutorialDontShowAgain);
         case RESCHEMA -> AppPreferences.getInstance().setReschemaTutorialDontShowAgain(tutorialDontShowAgain);
      }
   }

   /**
    * Aggregation content: five steps and origin "aggregate", which appendOrigin passes to
    * setTutorialOrigin on the page. Step descriptions carry HTML anchor markup; if followed, those
    * links pass through TutorialLocationListener like any other navigation.
    */
   private TutorialTab createAggregationTutorialTab(DocWriter tabItem) {
      return TutorialTab.create(tabItem.getParentView(), this, "Aggregation Editor")
         .setSubtitle("Combine data in a processing pipeline to extract insight:")
         .setVideoUrl("")
         .setSteps(TutorialTab.createStep("Select a source collection:", "Choose a collection in the Connection Tree and open Aggregate either from the toolbar or by right-clicking for Open Aggregation Editor. DocuDesk will open a new Aggregation Editor with an empty pipeline. You can now <a href=\"https://vendor-site.example/knowledge-base/articles/build-mongodb-aggregation-queries/?utm_source=aggregation&utm_medium=tutorial&utm_campaign=inapp\">build a MongoDB aggregation query</a>."),
            TutorialTab.createStep("Add a pipeline stage:", "Click on the + to add a stage to the pipeline. Select the stage operator on the drop down menu. The editor will change to a template of an appropriate stage configuration. Complete the configuration as needed. For example, for a $match operator, enter \"{ fieldname: value }\" to match a particular value. Read more about operator configuration in <a href=\"https://vendor-site.example/knowledge-base/articles/mongodb-aggregation-operators-stages/?utm_source=aggregation-editor&utm_medium=link&utm_campaign=inapp&utm_content=operator-quick-reference\">Supported MongoDB Aggregation Operators and Stages</a>."),
            TutorialTab.createStep("Compare input and output to the stage:", "Using the two views below the stage editor, you can view the incoming records to the stage in \"Stage Input\" and the result of applying the stage to them in \"Stage Output\". If you change the stage configuration, you will be prompted to refresh these views."),
            TutorialTab.createStep("Continue adding stages:", "Once you are happy with a pipeline stage, repeat the process by clicking on the +. The stage will be added to the end of the pipeline. You can also clone existing stages and rearrange the stages order in the pipeline."),
            TutorialTab.createStep("Use the resulting aggregation:", "When you have aggregated your data as needed, you can generate Query Code, use Visual Explain to check the aggregation’s performance, and save the aggregation to disk for later use. Aggregations, on their own, can write new collections and update data.  They can also be used as a source query for Exporting and, in turn, be scheduled as part of a task."))
         .setOrigin("aggregate")
         .build();
   }

   /**
    * Builder setters may come in any order because build copies all fields at once; this one sets
    * steps first, then origin, subtitle and video. It holds six steps with origin "dataMasking".
    */
   private TutorialTab createDataMaskingTutorialTab(DocWriter tabItem) {
      return TutorialTab.create(tabItem.getParentView(), this, "Data Masking")
         .setSteps(TutorialTab.createStep("Select a source collection:", "Choose a collection in the Connection Tree and open Data Masking either from the toolbar or by right-click. DocuDesk will automatically create its corresponding data masking unit in the Overview tab. If no connections are active when Data Masking is triggered, click on \"Select source connection\" in the Overview tab."),
            TutorialTab.createStep("Add more data masking units:", "Each data masking unit corresponds to a collection to be obfuscated. Click on the Overview tab to view any automatically-created units from Step 1. To add more units, click on \"Add unit\" or drag and drop collections from the Connection Tree. Each unit will open in a separate Data Masking Unit tab."),
            TutorialTab.createStep("Apply a data masking method to each field:", "Open a Data Masking unit, right-click on a field, and choose Edit Mask – or click on the button in the toolbar – to <a href=\"https://vendor-site.example/knowledge-base/articles/mongodb-data-masking-tool/?utm_source=data-masking&utm_medium=tutorial&utm_campaign=inapp#apply-data-masking-techniques-to-fields\">apply a data masking technique to that field</a>. Repeat as needed until you have masked the entire collection."),
            TutorialTab.createStep("Choose a target collection or overwrite the source:", "By default, the masked copy will be saved as a new target collection named \"«source_collection_name»_masked\". You can also select a different target collection or choose to overwrite the source collection."),
            TutorialTab.createStep("Preview masked documents:", "The JSON Preview tab dynamically updates as you make changes. Double-check that your documents look correct and make adjustments as needed."),
            TutorialTab.createStep("Run Data Masking – or save it as a task for future reuse:", "Click on \"Run all units\" to run all units or on \"Run enabled units\" to run the enabled units in the Overview tab. Alternatively, save the data masking job as a task that you can later run on-demand or schedule."))
         .setOrigin("dataMasking")
         .setSubtitle("Protect sensitive data by masking collections in just a few steps:")
         .setVideoUrl("")
         .build();
   }

   /**
    * MongoDB-to-SQL content: five steps with origin "sqlMigration".
    */
   private TutorialTab createMigrationToSqlTutorialTab(DocWriter tabItem) {
      return TutorialTab.create(tabItem.getParentView(), this, "Migrate from MongoDB to SQL")
         .setSubtitle("Export MongoDB collections to SQL tables or files in just a few steps:")
         .setVideoUrl("")
         .setSteps(TutorialTab.createStep("Choose your MongoDB migration source and SQL target destination:", "Select a MongoDB source connection and your SQL target server or folder."),
            TutorialTab.createStep("Add one or more export units:", "Click on \"Add export units\" and choose as many as you need. Each export unit corresponds to a MongoDB collection or view to be exported to SQL."),
            TutorialTab.createStep("Map MongoDB fields to SQL columns:", "Select an export unit and click on “Mappings” – or double-click on any unit – to <a href=\"https://vendor-site.example/knowledge-base/articles/mongodb-to-sql-migration/?utm_source=mongodb-to-sql-migration&utm_medium=tutorial&utm_campaign=inapp#mappings\">configure how documents should be mapped to SQL tables</a> before exporting."),
            TutorialTab.createStep("Preview SQL tables and statements:", "Click on the SQL Table Preview or SQL Statement Preview tabs to double-check that your migration looks correct and make mapping adjustments as needed."),
            TutorialTab.createStep("Run your migration – or save it as a task for future reuse:", "Run selected export units or the entire migration. Alternatively, save the migration as a task that you can later run on-demand or schedule."))
         .setOrigin("sqlMigration")
         .build();
   }

   /**
    * SQL-to-MongoDB content: five steps with the same origin "sqlMigration" as the reverse
    * migration, so the page receives identical origins for both migration tutorials.
    */
   private TutorialTab createMigrationFromSqlTutorialTab(DocWriter tabItem) {
      return TutorialTab.create(tabItem.getParentView(), this, "Migrate from SQL to MongoDB")
         .setSubtitle("Import SQL tables to MongoDB collections in just a few steps:")
         .setVideoUrl("")
         .setSteps(TutorialTab.createStep("Choose your SQL migration source and MongoDB target destination:", "Connect to your source SQL server and your target MongoDB connection."),
            TutorialTab.createStep("Add one or more import units:", "Click on \"Add import units\" and select as many as you need. Each import unit corresponds to a SQL table or a custom SQL query to be imported to a MongoDB collection.<br><i>Warning: The use of destructive statements at this step can lead to data loss</i>."),
            TutorialTab.createStep("Map SQL columns to MongoDB fields:", "Choose an import unit and click on \"Mappings\" – or double-click on any unit – to <a href=\"https://vendor-site.example/knowledge-base/articles/sql-to-mongodb-migration/?utm_source=sql-to-mongodb-migration&utm_medium=tutorial&utm_campaign=inapp#relationships-between-datasets\">configure how the source SQL columns should be mapped to MongoDB fields</a> before importing."),
            TutorialTab.createStep("Preview MongoDB documents:", "The JSON output preview panel updates as you make changes to mappings, so you can double-check your MongoDB document’s schema is correct before migration."),
            TutorialTab.createStep("Run your migration – or save it as a task for future reuse:", "Run selected export units or the entire migration. Alternatively, save the migration as a task that you can later run on-demand or schedule."))
         .setOrigin("sqlMigration")
         .build();
   }

   /**
    * Reschema content: six steps with origin "reschema".
    */
   private TutorialTab createReschemaTutorialTab(DocWriter tabItem) {
      // The title and step texts use &#39; instead of an apostrophe, because TutorialTab places
      // them inside single-quoted JavaScript strings without escaping.
      return TutorialTab.create(tabItem.getParentView(), this, "Update your collection&#39;s schema")
         .setSubtitle("Move existing collections or views to a new schema in just a few steps:")
         .setVideoUrl("")
         .setSteps(TutorialTab.createStep("Add a Reschema unit:", "Each Reschema unit corresponds to a source collection whose schema you&#39;ll modify. Add as many units as you need. The easiest way is to drag and drop collections from the Connection Tree."),
            TutorialTab.createStep("Select a scan method:", "Choose Quick to scan the first 200 documents, Full to scan the entire collection, or Custom for granular control."),
            TutorialTab.createStep("Configure the source collection:", "Need documents from other collections? <a href=\"https://vendor-site.example/knowledge-base/articles/mongodb-schema/?utm_source=reschema&utm_medium=tutorial&utm_campaign=inapp#merge-collections\">Merge them with your chosen source collection</a> until you have all the raw source data you need."),
            TutorialTab.createStep("Add a target collection:", "The target collection is where you&#39;ll apply the new schema to. Choose an existing collection or create a new one directly from the toolbar."),
            TutorialTab.createStep("Configure the new schema:", "This is where the transformation happens. Select the fields to be included in the new schema. Add or remove fields, move them up or down, embed fields, flatten objects and arrays, change field types, or extract fields to a new collection. <a href=\"https://vendor-site.example/knowledge-base/articles/mongodb-schema/?utm_source=reschema&utm_medium=tutorial&utm_campaign=inapp\">Repeat as needed.</a> Changes should appear in the Preview tab below as you go."),
            TutorialTab.createStep("Run Reschema:", "Once ready, click on Run in the toolbar. Your target collection should be created or updated with the new schema."))
         .setOrigin("reschema")
         .build();
   }
}
