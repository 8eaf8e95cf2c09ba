/*
 * Builds the editing pane for one aggregation pipeline stage: a horizontally scrolling operator
 * row (operator combo, an optional template combo, the stage title or a rename box, and a toolbar)
 * above a code editor that holds the stage's specification. Edits made in these widgets are
 * written into the StageEntry. The AggregationController is then marked dirty, asked to refresh
 * that stage and notified. An AggregationQueryRunner is created during construction, feeds the
 * editor's CompletionProcessor, is run by finishSetup and is closed when the pane is disposed. The
 * template combo's items follow the operator, and its selection follows whether the editor text
 * equals a template. The rename mode can be saved into an EditorState and restored through the
 * package-private constructor.
 */
package t3.eldanex.gui.aggregation;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.handlers.EditorToolbar;
import app.eldanex.gui.hints.binding.ToggleBinder;
import t3.eldanex.gui.notifications.MessageKeys;
import t3.eldanex.mongodb.aggregation.runner.AggregationQueryRunner;
import t3.eldanex.mongodb.aggregation.runner.CompletionProcessor;
import app.utils.DateFormatter;
import app.utils.ExternalLinks;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.connman.Connection2;
import t3.utils.editor.EditorMode;
import t3.utils.editor.code.CodeFormatter;
import t3.utils.editor.code.ComposITE;
import t3.utils.gui.ActionMenuItem;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutListeners;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;
import t3.utils.ad.store.IndentSettings;
import t3.utils.query.shell.connection.ConnectionSpec;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

/**
 * Represents a stage in an Aggregation Builder
 */
public class PipelinePreview extends Composite implements StatefulComponent {

   private static final String EDITOR_NAME = "AggregationStageEditor";

   /**
    * Receives every change made in this pane, and supplies the connection, database, collection
    * and stage list that templates, operators and queries depend on.
    */
   final AggregationController builder;
   /**
    * Stage edited by this pane; its operator, specification, name and template flag are written
    * here directly.
    */
   final StageEntry stage;

   private Composite editorComposite;
   private Composite operatorRow;
   private Composite operatorGroup;
   private Label stageLabel;
   /**
    * Package-private; the text listener also stores the "specificationHasBeenModified" flag on it
    * as widget data.
    */
   Combo operatorCombo;
   private Combo templateCombo;
   private ScrolledComposite operatorScroll;
   private Composite titleArea;
   private Composite renameArea;
   private ToolBar toolBar;
   private ToolItem renameItem;
   private ToolItem saveItem;
   private Text renameText;
   private ComposITE codeEditor;
   /**
    * Created in createContents, run by runQuery and closed by a dispose listener.
    */
   private AggregationQueryRunner queryRunner;
   /**
    * Exists only while the current operator has more than one template; every template method
    * first checks it for null or disposed.
    */
   private Composite templateArea;
   /**
    * Returned by ToggleBinder.bind; running it pushes the current hintsEnabled value onto the
    * auto-suggest toggle item.
    */
   private Runnable hintRunnable;
   private EditorToolbar hintBar;
   /**
    * Local copy of the hint setting read by the toggle binding; it changes only through
    * setHintsEnabled.
    */
   private boolean hintsEnabled;
   /**
    * Kept in a field so that setOperators can detach it while it empties the combo.
    */
   private ModifyListener operatorModifyListener;
   private CompletionProcessor completionProcessor;

   /**
    * Rebuilds a pane from an ArgumentMap (parent, controller and stage entry) without loading
    * operators, then reopens the rename box with the text that was being typed when createState
    * captured it.
    */
   PipelinePreview(EditorState state, ArgumentMap params) {
      this((Composite)params.get("parent"), (AggregationController)params.get("aggregationBuilder"), (StageEntry)params.get("stageEntry"), false);
      if ((Boolean)state.getOrDefault("renameStageInProgress", false)) {
         createRenameWidgets();
         this.renameText.setText((String)state.get("textBoxInput"));
      }
   }

   public PipelinePreview(Composite parent, AggregationController controller, StageEntry stageEntry, boolean reloadOperators) {
      super(parent, SWT.NONE);
      builder = controller;
      stage = stageEntry;
      setLayoutData(GridDataBuilder.create().grab(true, true).build());
      setLayout(GridLayoutBuilder.withDefaultSpacing().build());
      createContents(this);

      // Without reloadOperators the combo holds only the stage's operator text until
      // populateOperators or setOperators fills its list.
      if (reloadOperators)
         this.populateOperators();
   }

   /**
    * Runs finishSetup only after construction, so the first query starts once the editor,
    * listeners and completion processor exist.
    */
   public static PipelinePreview create(Composite parent, AggregationController controller, StageEntry stageEntry, boolean reloadOperators) {
      PipelinePreview stagePreviewPane = new PipelinePreview(parent, controller, stageEntry, reloadOperators);
      stagePreviewPane.finishSetup();
      return stagePreviewPane;
   }

   /**
    * Samples the documents entering the stage for completion, once the editor is built.
    */
   void finishSetup() {
      runQuery();
   }

   /**
    * Builds a new ConnectionSpec on each call from the controller's current connection and
    * database, so a connection or database changed since construction is the one queried.
    */
   public void runQuery() {
      if (this.queryRunner != null) {
         Connection2 k = this.builder.getConnection();
         String databaseName = this.builder.getDatabase();
         this.queryRunner.run(new ConnectionSpec(k, databaseName));
      }
   }

   /**
    * Order matters here: the operator row must exist before createStageLabel, which fills
    * titleArea and toolBar, and the query runner must exist before the completion processor, which
    * in turn must exist before createCodeEditor hands it to the editor.
    */
   private void createContents(Composite compositeParent) {
      editorComposite = new Composite(compositeParent, SWT.NONE);
      editorComposite.setLayout(GridLayoutBuilder.compact().setNumColumns(3).build());
      createOperatorRow(compositeParent);

      createStageLabel();
      ConnectionSpec connectionCreds = new ConnectionSpec(builder.getConnection(), builder.getDatabase());
      // The Pair supplier is evaluated on each run, so the stage's current index and the
      // controller's current stage list are used even after stages have been moved or added.
      queryRunner = new AggregationQueryRunner(connectionCreds, builder::getDatabase, builder::getCollection, () -> new Pair<>(stage.getIndex(), builder.stages));
      hintsEnabled = builder.isHintsEnabled();
      // The processor gets the hint setting only once here; later changes reach it through
      // setHintsEnabled.
      this.completionProcessor = new CompletionProcessor(queryRunner, builder.isHintsEnabled());

      addDisposeListener(evt -> {
         if (queryRunner != null) {
            queryRunner.close();
         }

      });
      Composite editorGroup = new Composite(compositeParent, SWT.NONE);
      editorGroup.setLayout(GridLayoutBuilder.compact().build());
      editorGroup.setLayoutData(GridDataBuilder.create().span(3, 1).grab(true, true).build());

      createCodeEditor(editorGroup);
      createHintBar(editorGroup);

      // Copies editor text into the stage only when it differs. Code that sets the stage's
      // specification first and the editor text second (replaceSpecification,
      // applyOperatorTemplate) therefore reaches this listener with equal values and causes no
      // second refresh.
      ITextListener textListener = new ITextListener() {
         public void textChanged(TextEvent event) {
            operatorCombo.setData("specificationHasBeenModified", true);
            String txt = codeEditor.getText();
            if (!Objects.equals(txt, stage.getSpecification())) {
               stage.setSpecification(txt);
               // Runs before the controller refresh, so the template combo already shows Custom or
               // the matching template when other panels redraw.
               syncTemplateSelection(txt);
               builder.setDirty(true);
               builder.refreshStage(stage.getIndex(), false);
               builder.notifyChanged();
            }
         }
      };
      codeEditor.getTextEditor().addTextListener(textListener);

      // Changing operator in combo box
      operatorModifyListener = evt -> {
         if (evt.getSource() instanceof Combo) {
            Combo cmb = (Combo)evt.getSource();
            // With the feature off, the combo text can still change but the stage keeps its old
            // operator. Text that already is the stage's operator changes nothing and is not checked.
            if (cmb.getText().equals(stage.getOperator()) || !FeatureFlags2.isEnabled(getShell(), Feature.AGGREGATION_EDITOR)) {
               return;
            }
            operatorTyped(cmb);
         }
      };
      operatorCombo.addModifyListener(operatorModifyListener);
      // Enter in the operator box is handled by OperatorEnterListener, separately from the
      // per-keystroke modify listener.
      operatorCombo.addKeyListener(new OperatorEnterListener(this));
      Menu contextMenu = codeEditor.getContextMenu();
      // The editor's context menu is disposed together with this pane.
      addDisposeListener(evt -> contextMenu.dispose());
      contextMenu.addMenuListener(new OperatorMenuListener(this, contextMenu));

      codeEditor.getTextEditor().getTextWidget().addFocusListener(new HostFocusListener(this));

      // Add key bindings
      ShortcutListeners.attachToText(codeEditor.getTextEditor().getTextWidget(), createKeyBindings());

      // Until the TypeScript engine reports ready, a warning is shown in the editor. It is cleared
      // asynchronously, and only if this pane is still alive when the engine becomes ready.
      if (!TypeScriptEngine.getInstance().isReady()) {
         codeEditor.showMessage(MessageKeys.TYPESCRIPTENGINE_WARMING_UP, "The services necessary for auto-completion and code formatting are still starting. These features will be unavailable until the services have started.");
         TypeScriptEngine.getInstance().runWhenReady(() -> SwtUtils.runAsyncIfAlive(this, () -> codeEditor.clearMessage(MessageKeys.TYPESCRIPTENGINE_WARMING_UP)));
      }

      this.setupHints();
   }

   /**
    * Takes the operator box's text as the stage's operator, once the feature check has passed.
    */
   void operatorTyped(Combo cmb) {
      // Prefixes a missing "$" once the text is longer than one character. For example "match"
      // becomes "$match" with the caret moved to offset 6, while "m" or an empty box is left as
      // typed.
      String orig = stage.getOperator();
      String opr = cmb.getText();
      if (!opr.startsWith("$") && opr.length() > 1) {
         opr = "$" + opr;
         cmb.setText(opr);
         cmb.setSelection(new Point(cmb.getText().length(), cmb.getText().length()));
      }
      // Nothing happens unless the operator really changed. updateTemplates runs before
      // applyOperatorTemplate so that the template combo exists when
      // resetSpecificationFromOperator selects its first entry, and syncTemplateSelection then
      // fixes the selection for the new text.
      if (!opr.equals(orig)) {
         stage.setOperator(opr);
         builder.setDirty(true);
         updateTemplates();
         applyOperatorTemplate(opr);
         syncTemplateSelection(stage.getSpecification());
         builder.refreshStage(stage.getIndex(), false);
         builder.notifyChanged();
         builder.refreshPanels();
         builder.stageList.stageViewer.refresh();
      }
   }

   private void createHintBar(Composite compositeParent) {
      hintBar = new EditorToolbar(compositeParent, codeEditor, 27);
   }

   private void createCodeEditor(Composite parent) {
      codeEditor = new ComposITE(parent, SWT.NONE, EditorMode.JAVA_JSON, 1030, this.completionProcessor);
      codeEditor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      codeEditor.getTextEditor().getTextWidget().setText(stage.getSpecification());
      // For a $match stage whose text is still the template description, the caret starts at the
      // operator's cursor position instead of offset 0.
      StageOperator parser = StageOperator.MATCH;
      if (parser.getOperatorName().equals(stage.getOperator()) && parser.isTemplateDescription(stage.getSpecification())) {
         moveCaretToCursor();
      }
   }

   /**
    * The row has four columns: the operator group, the title area, the rename area and the
    * toolbar. Only the toolbar grabs extra width.
    */
   private void createOperatorRow(Composite parent) {

      // H_SCROLL: the row is wider than the stage editor at the opening size; it scrolls to its end
      operatorScroll = new ScrolledComposite(parent, SWT.H_SCROLL);
      operatorScroll.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      operatorScroll.setExpandHorizontal(true);
      operatorScroll.setExpandVertical(true);
      operatorRow = new Composite(operatorScroll, SWT.NONE);
      operatorScroll.setContent(operatorRow);
      operatorRow.setLayout(GridLayoutBuilder.create().setSpacing(2, -1).setMargins(0, 0).setMargins(5, 5, 5, 6).setNumColumns(4).build());
      operatorRow.addPaintListener(evt -> SwtUtils.drawRowBorder(evt.gc, operatorRow, false, true, false, false));

      // Three columns: the label, the operator combo, and the template area when
      // createTemplateCombo adds it.
      operatorGroup = new Composite(operatorRow, SWT.NONE);
      operatorGroup.setLayout(GridLayoutBuilder.create().setSpacing(4, -1).setMargins(0, 0).setNumColumns(3).build());
      operatorGroup.setLayoutData(GridDataBuilder.create().grab(false, false).build());

      Label lbl = new Label(operatorGroup, SWT.NONE);
      lbl.setText("Operator:");
      lbl.setLayoutData(GridDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

      operatorCombo = new Combo(operatorGroup, SWT.DROP_DOWN);
      operatorCombo.setLayoutData(GridDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
      operatorCombo.setText(stage.getOperator());

      titleArea = new Composite(operatorRow, SWT.NONE);
      titleArea.setLayoutData(GridDataBuilder.create().grab(false, false).build());
      titleArea.setLayout(GridLayoutBuilder.create().setMargins(0, 0).build());

      renameArea = new Composite(operatorRow, SWT.NONE);
      renameArea.setLayoutData(GridDataBuilder.create().grab(false,false).build());
      renameArea.setLayout(GridLayoutBuilder.create().setMargins(0, 0).setMargins(10, 0, 0, 0).build());

      toolBar = (ToolBar)ToolBarFactory.widgetFactory10.createWidget(operatorRow);
      toolBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
   }

   /** Lays the operator row out again; it scrolls when it is wider than the stage editor. */
   private void layoutOperatorRow() {
      // Sets the scroll minimum to the row's preferred size, so the ScrolledComposite shows its
      // horizontal bar whenever the pane is narrower. Call this after any child of the row is
      // added, removed or resized.
      operatorScroll.setMinSize(operatorRow.computeSize(SWT.DEFAULT, SWT.DEFAULT));
      operatorRow.layout(true, true);
   }

   /**
    * Read-only, so only listed templates or the Empty and Custom entries can be chosen; it uses
    * the operator combo's font so both boxes match.
    */
   private void createTemplateCombo() {
      templateArea = new Composite(operatorGroup, SWT.NONE);
      templateArea.setLayout(GridLayoutBuilder.withDefaultSpacing().setMargins(5, 0).setNumColumns(2).build());
      templateArea.setLayoutData(GridDataBuilder.create().build());

      Label label = new Label(templateArea, SWT.NONE);
      label.setText("Template:");

      templateCombo = new Combo(templateArea, SWT.DROP_DOWN | SWT.READ_ONLY);
      templateCombo.setFont(operatorCombo.getFont());
      templateCombo.setLayout(GridLayoutBuilder.withDefaultSpacing().setMargins(0, 1).build());
      templateCombo.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
      templateCombo.addSelectionListener(new TemplateSelectionListener(this));
   }

   /**
    * Shows the combo only for more than one template. With none, one, or an unknown operator
    * (null) the area is disposed. Items are template names in list order, so combo index i is
    * template i once Empty and Custom are removed.
    */
   void updateTemplates() {
      List<OperatorTemplate> templates = this.getOperatorTemplates(this.stage.getOperator());
      if (templates != null && templates.size() > 1) {
         if (this.templateArea == null || this.templateArea.isDisposed()) {
            this.createTemplateCombo();
         }

         this.templateCombo.setItems(templates.stream().map(OperatorTemplate::getName).toArray(String[]::new));
         layoutOperatorRow();
      } else if (this.templateArea != null && !this.templateArea.isDisposed()) {
         this.templateArea.dispose();
         layoutOperatorRow();
      }
   }

   /**
    * Inserts the entry at index 0 if it is absent and selects index 0 either way, so Empty or
    * Custom shows as the current choice. This does nothing while no template combo exists.
    */
   private void addTemplateItem(String item) {
      if (this.templateArea != null && !this.templateArea.isDisposed()) {
         if (Arrays.stream(this.templateCombo.getItems()).noneMatch((s) -> {
            return s.equals(item);
         })) {
            this.templateCombo.add(item, 0);
         }

         this.templateCombo.select(0);
      }
   }

   /**
    * Removes the entry by its text if present; this does nothing while no template combo exists.
    */
   private void removeTemplateItem(String item) {
      if (this.templateArea != null && !this.templateArea.isDisposed()) {
         if (Arrays.stream(this.templateCombo.getItems()).anyMatch((s) -> {
            return s.equals(item);
         })) {
            this.templateCombo.remove(item);
         }

      }
   }

   /**
    * Without a combo it only sets the template flag to true on an exact match and never sets it to
    * false. With a combo, for templates [A, B] and text equal to B's value, Empty and Custom are
    * removed and index 1 is selected. Text matching neither gives [Custom, A, B] with Custom
    * selected.
    */
   private void syncTemplateSelection(String specification) {
      if (this.templateArea == null || this.templateArea.isDisposed()) {
         List<OperatorTemplate> opTemplates = this.getOperatorTemplates(this.stage.getOperator());
         if (opTemplates != null && opTemplates.stream().anyMatch((template) -> {
            return template.getValue().equals(specification);
         })) {
            this.stage.setSpecificationTemplate(true);
         }

      } else {
         // Empty or null text shows Empty but leaves the stage's template flag as it was.
         if (Strings.isNullOrEmpty(specification)) {
            this.addTemplateItem(DisplayMode.EMPTY.toString());
            this.removeTemplateItem(DisplayMode.CUSTOM.toString());
         } else {
            List<OperatorTemplate> opTemplates = this.getOperatorTemplates(this.stage.getOperator());
            if (opTemplates != null) {
               // The position in the template list is used directly as the combo index, after the
               // Empty and Custom entries have been removed.
               int idx = IntStream.range(0, opTemplates.size()).filter((i) -> {
                  return specification.equals(opTemplates.get(i).getValue());
               }).findFirst().orElse(-1);
               if (idx >= 0) {
                  this.removeTemplateItem(DisplayMode.EMPTY.toString());
                  this.removeTemplateItem(DisplayMode.CUSTOM.toString());
                  this.stage.setSpecificationTemplate(true);
                  this.templateCombo.select(idx);
               } else {
                  this.stage.setSpecificationTemplate(false);
                  this.removeTemplateItem(DisplayMode.EMPTY.toString());
                  this.addTemplateItem(DisplayMode.CUSTOM.toString());
               }
            }

         }
      }
   }

   /**
    * Asks for confirmation only when the current text is non-empty and not a template. Declining
    * puts Custom back and selects it, so the combo does not name a template that the editor does
    * not hold.
    */
   final void applyTemplate(String templateName) {
      if (!this.stage.isSpecificationTemplate() && !Strings.isNullOrEmpty(this.stage.getSpecification())) {
         if (MessageBoxes.askCustomLabelled(this.getShell(), "Overwrite Specification", "Would you like to overwrite the current code with the selected template? All unsaved changes will be lost.", "Overwrite")) {
            this.replaceSpecification(templateName);
         } else {
            this.addTemplateItem(DisplayMode.CUSTOM.toString());
         }
      } else {
         this.replaceSpecification(templateName);
      }

   }

   /**
    * The stage is updated before the editor text, so the text listener sees equal values and skips
    * its own refresh.
    */
   private void replaceSpecification(String template) {
      this.removeTemplateItem(DisplayMode.EMPTY.toString());
      this.removeTemplateItem(DisplayMode.CUSTOM.toString());
      this.stage.setSpecification(this.findTemplateSpecification(template));
      this.stage.setSpecificationTemplate(true);
      this.codeEditor.getTextEditor().getTextWidget().setText(this.stage.getSpecification());
      this.moveCaretToCursor();
   }

   /**
    * Looks up by template name; an unknown operator or name yields an empty string.
    */
   private String findTemplateSpecification(String template) {
      List<OperatorTemplate> opTemplates = this.getOperatorTemplates(this.stage.getOperator());
      return opTemplates != null ? (String)opTemplates.stream().filter((candidate) -> {
         return candidate.getName().equals(template);
      }).map(OperatorTemplate::getValue).findFirst().orElse("") : "";
   }

   /**
    * Templates depend on the server version, database and collection that the controller currently
    * reports.
    */
   private List<OperatorTemplate> getOperatorTemplates(String operator) {
      StageOperator func = StageOperator.fromOperatorName(operator);
      // Operators unknown to StageOperator return null, and every caller treats null as having no
      // templates.
      if (func == null) {
         return null;
      } else {
         return func.getOperatorSpecificationTemplates(this.builder.getConnection().getVersion(), this.builder.getDatabase(), this.builder.getCollection());
      }
   }

   /**
    * Uses the first template, or an empty string when the list is empty or the operator is
    * unknown. Index 0 is selected in the combo when one exists.
    */
   private void resetSpecificationFromOperator(final String operator) {
      List<OperatorTemplate> templates = this.getOperatorTemplates(operator);
      if (templates == null) {
         stage.setSpecification("");
      } else {
         OperatorTemplate specTemplate = templates.stream().findFirst().orElse(new OperatorTemplate("", ""));
         stage.setSpecification(specTemplate.getValue());
         if (this.templateArea != null && !this.templateArea.isDisposed()) {
            this.templateCombo.select(0);
         }

      }
   }

   /**
    * Reformats the whole editor text with the indent settings current at the time of the call.
    */
   void formatSpecification() {
      String text = codeEditor.getText();
      codeEditor.setText(CodeFormatter.format(text, IndentSettings.current().getIndentSpec()));
   }

   /**
    * A null or empty list leaves the combo untouched. The modify listener is detached during
    * removeAll so that clearing the text is not taken as a typed operator. The previous text is
    * restored afterward, either as free text or as a list selection. "Other..." is added as the
    * last item.
    */
   void setOperators(List<StageOperator> operators) {
      if (operators == null || operators.isEmpty()) {
         return;
      }

      String opr = operatorCombo.getText();
      operatorCombo.removeModifyListener(operatorModifyListener);
      operatorCombo.removeAll();
      operatorCombo.addModifyListener(operatorModifyListener);
      for (StageOperator s : operators) {
         operatorCombo.add(s.getOperatorName());
      }
      operatorCombo.add("Other...");
      operatorCombo.addSelectionListener(new LastItemDollarMenuAdapter(this));
      List<String> operatorList = Arrays.asList(operatorCombo.getItems());
      if (!operatorList.contains(opr)) {
         operatorCombo.setText(opr);
      } else {
         operatorCombo.select(operatorList.indexOf(opr));
      }

      layoutOperatorRow();
   }

   private void setupHints() {
      setupHintToggle();
      setupQuickReference();
   }

   /**
    * Runs the binding once so the toggle shows the initial state. A click asks the controller to
    * switch to the opposite of the local flag and refresh its view.
    */
   void setupHintToggle() {
      if (SwtUtils.isUsable(hintBar)) {
         hintBar.setAutoSuggestTooltip("Use Aggregation Editor to auto-suggest hints as you type");
         hintRunnable = ToggleBinder.bind(hintBar.getAutoSuggestItem(), () -> hintsEnabled);
         hintRunnable.run();
         hintBar.addAutoSuggestListener(SWT.Selection, event -> {
            builder.toggleHints(!hintsEnabled);
            builder.refreshView();
         });
      }
   }

   /**
    * Updates the processor and the local flag, then re-runs the binding so the toggle item
    * matches.
    */
   public void setHintsEnabled(boolean enabled) {
      completionProcessor.setEnabled(enabled);
      hintsEnabled = enabled;
      hintRunnable.run();
   }

   private void setupQuickReference() {
      if (SwtUtils.isUsable(hintBar)) {
         hintBar.setHelpTooltip("Operator Quick Reference");
         // Opens the quick-reference URL with the platform's default handler for it.
         hintBar.addHelpListener(SWT.Selection, event -> Program.launch(ExternalLinks.DocUrls.quickReferenceUrl()));
      }
   }

   /**
    * Produces text such as "Stage 3" or "Stage 3: Filter"; a null or empty name adds nothing. It
    * is skipped while the label is gone in rename mode.
    */
   void updateStageLabel() {
      if (!SwtUtils.isGone(this.stageLabel)) {
         StringBuilder stageLabelTextBuilder = (new StringBuilder("Stage ")).append(this.stage.stageNum);
         if (this.stage.getStageName() != null && !this.stage.getStageName().isEmpty()) {
            stageLabelTextBuilder.append(": ").append(this.stage.getStageName());
         }

         this.stageLabel.setText(stageLabelTextBuilder.toString());
      }
   }

   /**
    * Moves the caret only when the operator's cursor position is strictly inside the text. For
    * example, position 12 in a 10-character text leaves the caret where it is.
    */
   final void moveCaretToCursor() {
      StageOperator f = StageOperator.fromOperatorName(stage.getOperator());
      if (f == null) {
         return;
      }
      if (f.getCursorPosition() < codeEditor.getTextEditor().getTextWidget().getText().length()) {
         codeEditor.getTextEditor().getTextWidget().setCaretOffset(f.getCursorPosition());
      }
   }

   /**
    * Lists only operators compatible with the connection's version, database and collection, then
    * adds "Other..." last. Setting the stage's own operator text hits the modify listener's early
    * return, so it does not count as a change.
    */
   void populateOperators() {
      // Add aggregation operators
      for (StageOperator s : StageOperator.getCompatibleOperators(builder.getConnection().getVersion(), builder.getDatabase(), builder.getCollection())) {
         operatorCombo.add(s.getOperatorName());
      }
      operatorCombo.add("Other...");
      operatorCombo.addSelectionListener(new LastItemDollarAdapter(this));
      operatorCombo.setText(stage.getOperator());
      layoutOperatorRow();
      this.updateTemplates();
      this.syncTemplateSelection(this.stage.getSpecification());
   }

   public void focusEditor() {
      SwtUtils.runIfAlive(this.codeEditor, () -> {
         this.codeEditor.getTextEditor().getTextWidget().setFocus();
      });
   }

   public void focusOperator() {
      SwtUtils.runIfAlive(this.operatorCombo, () -> {
         this.operatorCombo.setFocus();
      });
   }

   /**
    * Only operators present in the combo list get a template; a free-typed operator keeps the
    * current text. Choice 0 is Overwrite, and any other result keeps the text. The editor is
    * rewritten from the stage in both cases, and when the text was kept this equals what was
    * already there.
    */
   private void applyOperatorTemplate(String newOperator) {
      if (Arrays.stream(this.operatorCombo.getItems()).anyMatch((s) -> {
         return s.equals(newOperator);
      })) {
         if (!stage.isSpecificationTemplate() && !StringUtils.trimToEmpty(stage.getSpecification()).isEmpty()) {
            int choice = MessageBoxes.showOptions(this.getShell(), "Overwrite Specification", "Would you like to overwrite the current code with the template of selected operator? All unsaved changes will be lost.", SWT.ICON_QUESTION, new String[]{"&Overwrite", "&Keep changes"}, 0);
            if (choice == 0) {
               resetSpecificationFromOperator(stage.getOperator());
               stage.setSpecificationTemplate(true);
            }
         } else {
            resetSpecificationFromOperator(stage.getOperator());
            stage.setSpecificationTemplate(true);
         }
         codeEditor.getTextEditor().getTextWidget().setText(stage.getSpecification());
         moveCaretToCursor();
      }

   }

   /**
    * Static so that it can build the menu with a null stage, in which case only the pipeline-wide
    * items appear. Move Up is enabled when stageNum is above 1 and Move Down when it is below the
    * stage count; for stage 3 of 3, only Up is enabled.
    */
   static void createContextMenu(Menu contextMenu, final AggregationController builder, final StageEntry stage) {
      ActionMenuItem runPipeline = new ActionMenuItem(contextMenu, SWT.NONE);
      runPipeline.setImage(IconFactory.image(IconName.Run));
      runPipeline.setText("&Run Full Pipeline");
      ShortcutUtils.setMenuAccelerator(runPipeline, ActionId.AGGREGATION_RUN_PIPELINE);
      runPipeline.setEnabled(true);
      runPipeline.addSelectionListener(new RefreshSelectionListener(builder));

      if (stage != null) {
         ActionMenuItem showInputToStage = new ActionMenuItem(contextMenu, SWT.NONE);
         showInputToStage.setImage(IconFactory.image(IconName.ShowInput));
         showInputToStage.setText("&Show Input To This Stage");
         ShortcutUtils.setMenuAccelerator(showInputToStage, ActionId.AGGREGATION_SHOW_INPUT_TO_STAGE);
         showInputToStage.setEnabled(stage.isEnabled());
         showInputToStage.addSelectionListener(new ShowStageInputListener(builder, stage));
         ActionMenuItem showOutputFromStage = new ActionMenuItem(contextMenu, SWT.NONE);
         showOutputFromStage.setImage(IconFactory.image(IconName.ShowOutput));
         showOutputFromStage.setText("&Show Output From This Stage");
         ShortcutUtils.setMenuAccelerator(showOutputFromStage, ActionId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE);
         showOutputFromStage.setEnabled(stage.isEnabled());
         showOutputFromStage.addSelectionListener(new ShowStageOutputListener(builder, stage));
      }
      new MenuItem(contextMenu, SWT.SEPARATOR);
      ActionMenuItem addStage = new ActionMenuItem(contextMenu, SWT.NONE);
      addStage.setImage(IconFactory.image(IconName.Add));
      addStage.setText("&Add New Stage");
      ShortcutUtils.setMenuAccelerator(addStage, ActionId.AGGREGATION_ADD_NEW_STAGE);
      addStage.setEnabled(true);
      addStage.addSelectionListener(new AddStageRequestListener(builder));

      if (stage != null) {
         ActionMenuItem addNewStageBefore = new ActionMenuItem(contextMenu, SWT.NONE);
         addNewStageBefore.setBold();
         addNewStageBefore.setText("Add New Stage &Before This Stage");
         addNewStageBefore.addSelectionListener(new AddStageBeforeListener(builder, stage));
         ActionMenuItem addNewStageAfter = new ActionMenuItem(contextMenu, SWT.NONE);
         addNewStageAfter.setBold();
         addNewStageAfter.setText("Add New Stage A&fter This Stage");
         addNewStageAfter.setEnabled(true);
         addNewStageAfter.addSelectionListener(new GoToNextStageAdapter(builder, stage));
         ActionMenuItem duplicateStage = new ActionMenuItem(contextMenu, SWT.NONE);
         duplicateStage.setImage(IconFactory.image(IconName.Duplicate));
         duplicateStage.setText("D&uplicate This Stage");
         duplicateStage.addSelectionListener(new StageDuplicateListener(builder, stage));
         ActionMenuItem deleteStage = new ActionMenuItem(contextMenu, SWT.NONE);
         deleteStage.setImage(IconFactory.image(IconName.Delete));
         deleteStage.setText("Dele&te This Stage");
         deleteStage.addSelectionListener(new StageDeleteAdapter(builder, stage));
         new MenuItem(contextMenu, SWT.SEPARATOR);
         ActionMenuItem moveStageUp = new ActionMenuItem(contextMenu, SWT.NONE);
         moveStageUp.setImage(IconFactory.image(IconName.MoveUp));
         moveStageUp.setText("&Move This Stage Up");
         ShortcutUtils.setMenuAccelerator(moveStageUp, ActionId.AGGREGATION_MOVE_STAGE_UP);
         moveStageUp.setEnabled(stage.stageNum > 1);
         moveStageUp.addSelectionListener(new MoveStageUpListener(builder.stageList));
         ActionMenuItem moveStageDown = new ActionMenuItem(contextMenu, SWT.NONE);
         moveStageDown.setImage(IconFactory.image(IconName.MoveDown));
         moveStageDown.setText("Move This Stage &Down");
         ShortcutUtils.setMenuAccelerator(moveStageDown, ActionId.AGGREGATION_MOVE_STAGE_DOWN);
         moveStageDown.setEnabled(stage.stageNum < builder.stages.size());
         moveStageDown.addListener(SWT.Selection, e -> builder.moveStageDown(stage));
      }

      new MenuItem(contextMenu, SWT.SEPARATOR);
      ActionMenuItem copyQuery = new ActionMenuItem(contextMenu, SWT.NONE);
      copyQuery.setImage(IconFactory.image(IconName.Copy));
      copyQuery.setText("Cop&y Aggregate Query");
      copyQuery.setEnabled(true);
      // refreshCodeTab runs first so that codeText holds the current pipeline before it is copied.
      copyQuery.addListener(SWT.Selection, e -> {
         builder.refreshCodeTab();
         app.utils.ClipboardUtils.copyToClipboard(builder.codeText.getText());
      });
      ActionMenuItem pasteQuery = new ActionMenuItem(contextMenu, SWT.NONE);
      pasteQuery.setImage(IconFactory.image(IconName.Paste));
      pasteQuery.setText("&Paste Aggregate Query");
      pasteQuery.setEnabled(true);
      // The clipboard contents are cast to String and handed to the controller to load as pipeline
      // text.
      pasteQuery.addListener(SWT.Selection, e -> builder.loadPipelineText((String) app.utils.ClipboardUtils.getContents()));
      builder.attachContextMenu(contextMenu);
   }

   /**
    * Focuses the editor before selecting, and does nothing once the editor is gone.
    */
   void selectRange(int start, int length) {
      if (!SwtUtils.isGone(this.codeEditor)) {
         this.codeEditor.setFocus();
         SwtUtils.selectRange(start, length, this.codeEditor.getTextEditor().getTextWidget());
      }

   }

   /**
    * Disposes the widgets of both title mode and rename mode, so either mode can be entered from
    * the other without duplicates. The containing titleArea and renameArea stay.
    */
   private void disposeRenameWidgets() {
      if (!SwtUtils.isGone(this.stageLabel)) {
         this.stageLabel.dispose();
      }

      if (!SwtUtils.isGone(this.renameItem)) {
         this.renameItem.dispose();
      }

      if (!SwtUtils.isGone(this.renameText)) {
         this.renameText.dispose();
      }

      if (!SwtUtils.isGone(this.saveItem)) {
         this.saveItem.dispose();
      }

   }

   /**
    * Reads the rename box, so it needs rename mode. A blank or all-space name is stored as null,
    * which makes the label show only "Stage n".
    */
   final void commitStageName() {
      String stageName = this.renameText.getText().trim();
      this.stage.setStageName(stageName.isEmpty() ? null : stageName);
      this.builder.updateStageLabels();
      this.builder.setDirty(true);
   }

   /**
    * Derives a bold font from the label's first FontData and disposes that font together with the
    * label. A rename button is added to the toolbar and the row is laid out again.
    */
   final void createStageLabel() {
      disposeRenameWidgets();
      this.stageLabel = new Label(this.titleArea, SWT.NONE);
      this.stageLabel.setLayoutData(GridDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).grab(false, true).build());
      FontData[] boldFontData = stageLabel.getFont().getFontData();
      if (boldFontData.length > 0) {
         FontData boldData = boldFontData[0];
         Font bold = new Font(Display.getDefault(), boldData.getName(), boldData.getHeight(), SWT.BOLD);
         stageLabel.setFont(bold);
         stageLabel.addDisposeListener(e -> bold.dispose());
      }
      updateStageLabel();

      renameItem = new ToolItem(toolBar, SWT.PUSH);
      renameItem.setImage(IconFactory.image(IconName.Edit));
      renameItem.setText("Rename stage");
      renameItem.addSelectionListener(new PopupHolder(this));
      layoutOperatorRow();
      updateRenameControls();
   }

   /**
    * The box is limited to 50 characters with a width hint of 100. Each inserted text passes
    * through DateFormatter.sanitize before it reaches the box, and Enter and the Save item are
    * handled by their own listeners.
    */
   final void createRenameWidgets() {
      disposeRenameWidgets();
      this.renameText = new Text(this.renameArea, SWT.BORDER);
      this.renameText.setLayoutData(GridDataBuilder.create().grab(false, false).widthHint(100,-1).build());
      this.renameText.setText(this.stage.getStageName() == null ? "" : this.stage.getStageName());
      this.renameText.setTextLimit(50);
      this.renameText.setFocus();
      this.renameText.addVerifyListener((e) -> {
         e.text = DateFormatter.sanitize(e.text);
      });
      this.renameText.addModifyListener((e) -> {
         this.updateRenameControls();
      });
      this.renameText.addKeyListener(new EnterKeyListener(this));
      this.saveItem = new ToolItem(this.toolBar, SWT.PUSH);
      this.saveItem.setImage(IconFactory.image(IconName.Save));
      this.saveItem.setText("Save");
      this.saveItem.addSelectionListener(new PreviewSelectionListener(this));
      layoutOperatorRow();
      this.updateRenameControls();
   }

   /**
    * In rename mode Save is enabled while the typed name differs from the stage's name. The row is
    * laid out again in either mode.
    */
   final void updateRenameControls() {
      if (!SwtUtils.isGone(this.saveItem) && !SwtUtils.isGone(this.renameText)) {
         this.saveItem.setEnabled(!this.renameText.getText().trim().equals(Objects.toString(this.stage.getStageName(), "")));
      }
      layoutOperatorRow();
   }

   /**
    * The two "in editor" input and output shortcuts trigger the same controller actions as their
    * plain counterparts.
    */
   private ShortcutTable createKeyBindings() {
      ShortcutTable keyBindings = new ShortcutTable();

      keyBindings.bind(ActionId.AGGREGATION_RUN_PIPELINE).action(() -> builder.runPipeline()) ;
      keyBindings.bind(ActionId.AGGREGATION_SHOW_INPUT_TO_STAGE).action(() ->  builder.showInputToStage(stage.getIndex()));
      keyBindings.bind(ActionId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE).action(() ->  builder.showOutputFromStage(stage.getIndex()));
      keyBindings.bind(ActionId.AGGREGATION_ADD_NEW_STAGE).action(() -> builder.addStage(true));
      keyBindings.bind(ActionId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR).action(() ->  builder.showOutputFromStage(stage.getIndex()));
      keyBindings.bind(ActionId.AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR).action(() -> builder.showInputToStage(stage.getIndex()));
      keyBindings.bind(ActionId.AGGREGATION_MOVE_STAGE_DOWN).action(() -> builder.moveStageDown(stage));
      keyBindings.bind(ActionId.AGGREGATION_MOVE_STAGE_UP).action( () -> builder.moveStageUp(stage));

      return keyBindings;
   }

   /**
    * Records only rename mode, under the same keys that the state constructor reads back; in title
    * mode the map is empty.
    */
   public EditorState createState() {
      EditorState map = new EditorState();
      if (!SwtUtils.isGone(renameText)) {
         map.put("renameStageInProgress", true);
         map.put("textBoxInput", this.renameText.getText());
      }

      return map;
   }

   @Override
   public ComponentState captureState() {
      return createState();
   }
}
