package app.task.ui;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.tabs.TabItemWrapper;

/**
 * Fluent builder for TaskModel; every setter returns this. Fields without a default stay null
 * unless set.
 */
public class TaskBuilder {

   private UUID                               taskId;

   private UUID                               parentId;

   private String                             name;

   private AppAction                          kind;

   private Supplier                      descriptionSupplier;

   private Supplier                      titleSupplier;

   /**
    * Defaults: items are a new empty list, the enabled, run, save and close checks return true,
    * isDirty returns false, and onClose does nothing.
    */
   private Supplier                      itemsSupplier       = ArrayList::new;

   private Shell                              shell;

   private BiFunction                    actionHandler;

   private Consumer                      consumer;

   private Runnable                          onRun;

   private Supplier                      enabledCheck        = () -> true;

   /**
    * The mapper and progress handler are null unless set.
    */
   private Function                      mapper              = null;

   private Runnable                          onClose             = () -> {
   };

   private Supplier                      canRun              = () -> true;

   private Supplier                      canSave             = () -> true;

   private Supplier                      canClose            = () -> true;

   private Supplier                      isDirty             = () -> false;

   private TabItemWrapper                     progressHandler     = null;

   /**
    * By default every value is accepted.
    */
   private Function                     validator           = value -> true;

   private Runnable                          onSave;

   private Runnable                          onDiscard;

   private Runnable                          onCancel;

   /**
    * The problems that keep the task from running (a list of messages); none unless set.
    */
   private Supplier                      problems;

   private Supplier                      selectionProblems;

   private Supplier                      runConfirmation;

   private Supplier                      runSelectedConfirmation;

   private Runnable                          onRunSelected;

   private Function                      selectionFactory;

   private Runnable                          onExport;

   private Supplier                      onImport;

   private Function                      closeCheck;

   public TaskBuilder setTaskId(UUID taskId) {
      this.taskId = taskId;
      return this;
   }

   public TaskBuilder setParentId(UUID parentId) {
      this.parentId = parentId;
      return this;
   }

   public TaskBuilder setName(String name) {
      this.name = name;
      return this;
   }

   public TaskBuilder setDescriptionSupplier(Supplier descriptionSupplier) {
      this.descriptionSupplier = descriptionSupplier;
      return this;
   }

   public TaskBuilder setKind(AppAction kind) {
      this.kind = kind;
      return this;
   }

   public TaskBuilder setTitleSupplier(Supplier titleSupplier) {
      this.titleSupplier = titleSupplier;
      return this;
   }

   /**
    * One supplier serves as both description and title.
    */
   public TaskBuilder setDescriptionAndTitle(Supplier supplier) {
      setDescriptionSupplier(supplier).setTitleSupplier(supplier);
      return this;
   }

   public TaskBuilder setShell(Shell shell) {
      this.shell = shell;
      return this;
   }

   public TaskBuilder setActionHandler(BiFunction actionHandler) {
      this.actionHandler = actionHandler;
      return this;
   }

   public TaskBuilder setConsumer(Consumer consumer) {
      this.consumer = consumer;
      return this;
   }

   public TaskBuilder setOnRun(Runnable onRun) {
      this.onRun = onRun;
      return this;
   }

   public TaskBuilder setEnabledCheck(Supplier enabledCheck) {
      this.enabledCheck = enabledCheck;
      return this;
   }

   public TaskBuilder setMapper(Function mapper) {
      this.mapper = mapper;
      return this;
   }

   public TaskBuilder setOnClose(Runnable onClose) {
      this.onClose = onClose;
      return this;
   }

   public TaskBuilder setCanRun(Supplier canRun) {
      this.canRun = canRun;
      return this;
   }

   public TaskBuilder setCanSave(Supplier canSave) {
      this.canSave = canSave;
      return this;
   }

   public TaskBuilder setIsDirty(Supplier isDirty) {
      this.isDirty = isDirty;
      return this;
   }

   public TaskBuilder setItemsSupplier(Supplier itemsSupplier) {
      this.itemsSupplier = itemsSupplier;
      return this;
   }

   public TaskBuilder setCanClose(Supplier canClose) {
      this.canClose = canClose;
      return this;
   }

   public TaskBuilder setProgressHandler(TabItemWrapper progressHandler) {
      this.progressHandler = progressHandler;
      return this;
   }

   public TaskBuilder setValidator(Function validator) {
      this.validator = validator;
      return this;
   }

   public TaskBuilder setOnSave(Runnable onSave) {
      this.onSave = onSave;
      return this;
   }

   public TaskBuilder setOnDiscard(Runnable onDiscard) {
      this.onDiscard = onDiscard;
      return this;
   }

   public TaskBuilder setOnCancel(Runnable onCancel) {
      this.onCancel = onCancel;
      return this;
   }

   /**
    * Sets what reports the problems that keep the task from running (a list of messages).
    */
   public TaskBuilder setProblems(Supplier problems) {
      this.problems = problems;
      return this;
   }

   // The same setters under the names the task tabs use.

   public TaskBuilder id(UUID taskId) {
      return setTaskId(taskId);
   }

   public TaskBuilder withId(UUID taskId) {
      return setTaskId(taskId);
   }

   public TaskBuilder taskId(UUID taskId) {
      return setTaskId(taskId);
   }

   public TaskBuilder name(String name) {
      return setName(name);
   }

   public TaskBuilder withName(String name) {
      return setName(name);
   }

   public TaskBuilder taskName(String name) {
      return setName(name);
   }

   /** Same as {@link #setParentId(UUID)}. */
   public TaskBuilder withParentId(UUID parentId) {
      return setParentId(parentId);
   }

   /** Same as {@link #setParentId(UUID)}. */
   public TaskBuilder referenceId(UUID parentId) {
      return setParentId(parentId);
   }

   /** Same as {@link #setParentId(UUID)}. */
   public TaskBuilder taskTypeId(UUID parentId) {
      return setParentId(parentId);
   }

   /** Same as {@link #setParentId(UUID)}. */
   public TaskBuilder withConnectionId(UUID parentId) {
      return setParentId(parentId);
   }

   public TaskBuilder type(AppAction kind) {
      return setKind(kind);
   }

   public TaskBuilder action(AppAction kind) {
      return setKind(kind);
   }

   public TaskBuilder withAction(AppAction kind) {
      return setKind(kind);
   }

   public TaskBuilder withAppAction(AppAction kind) {
      return setKind(kind);
   }

   public TaskBuilder shell(Shell shell) {
      return setShell(shell);
   }

   public TaskBuilder withShell(Shell shell) {
      return setShell(shell);
   }

   /** Same as {@link #setProblems(Supplier)}. */
   public TaskBuilder validation(Supplier problems) {
      return setProblems(problems);
   }

   /** Same as {@link #setProblems(Supplier)}. */
   public TaskBuilder validator(Supplier problems) {
      return setProblems(problems);
   }

   /** Same as {@link #setProblems(Supplier)}. */
   public TaskBuilder withProblems(Supplier problems) {
      return setProblems(problems);
   }

   /** Same as {@link #setItemsSupplier(Supplier)}: the units of the task. */
   public TaskBuilder withUnits(Supplier units) {
      return setItemsSupplier(units);
   }

   /** Same as {@link #setItemsSupplier(Supplier)}: the units of the task. */
   public TaskBuilder withFieldDescriptions(Supplier units) {
      return setItemsSupplier(units);
   }

   /** Same as {@link #setActionHandler(BiFunction)}: builds the task to save from (name, new task). */
   public TaskBuilder taskFactory(BiFunction factory) {
      return setActionHandler(factory);
   }

   /** Same as {@link #setActionHandler(BiFunction)}. */
   public TaskBuilder withFactory(BiFunction factory) {
      return setActionHandler(factory);
   }

   /** Same as {@link #setActionHandler(BiFunction)}. */
   public TaskBuilder withCreator(BiFunction factory) {
      return setActionHandler(factory);
   }

   /** Same as {@link #setActionHandler(BiFunction)}. */
   public TaskBuilder onSave(BiFunction factory) {
      return setActionHandler(factory);
   }

   /** Same as {@link #setConsumer(Consumer)}: told about the task after it was saved. */
   public TaskBuilder onSaved(Consumer consumer) {
      return setConsumer(consumer);
   }

   /** Same as {@link #setConsumer(Consumer)}. */
   public TaskBuilder onCreated(Consumer consumer) {
      return setConsumer(consumer);
   }

   public TaskBuilder onRun(Runnable onRun) {
      return setOnRun(onRun);
   }

   /** Same as {@link #setIsDirty(Supplier)}. */
   public TaskBuilder whenDirty(Supplier isDirty) {
      return setIsDirty(isDirty);
   }

   /** Same as {@link #setIsDirty(Supplier)}. */
   public TaskBuilder unsavedChanges(Supplier isDirty) {
      return setIsDirty(isDirty);
   }

   /** Same as {@link #setProgressHandler(TabItemWrapper)}. */
   public TaskBuilder withTabItem(TabItemWrapper tabItem) {
      return setProgressHandler(tabItem);
   }

   /** Same as {@link #setProgressHandler(TabItemWrapper)}. */
   public TaskBuilder tabItem(TabItemWrapper tabItem) {
      return setProgressHandler(tabItem);
   }

   /** Sets what reports the problems that keep the selected units from running. */
   public TaskBuilder selectionValidation(Supplier selectionProblems) {
      this.selectionProblems = selectionProblems;
      return this;
   }

   /** Sets what is asked before a run (true to go ahead). */
   public TaskBuilder runConfirmation(Supplier runConfirmation) {
      this.runConfirmation = runConfirmation;
      return this;
   }

   /** Sets what is asked before a run of the selected units (true to go ahead). */
   public TaskBuilder runSelectedConfirmation(Supplier runSelectedConfirmation) {
      this.runSelectedConfirmation = runSelectedConfirmation;
      return this;
   }

   /** Sets what runs only the selected units. */
   public TaskBuilder onRunSelected(Runnable onRunSelected) {
      this.onRunSelected = onRunSelected;
      return this;
   }

   /** Sets what builds a task of the selected units only, from its name. */
   public TaskBuilder onSaveSelection(Function selectionFactory) {
      this.selectionFactory = selectionFactory;
      return this;
   }

   /** Sets the tab's own "save to disk". */
   public TaskBuilder onExport(Runnable onExport) {
      this.onExport = onExport;
      return this;
   }

   /** Sets the tab's own "open from disk" (true when something was loaded). */
   public TaskBuilder onImport(Supplier onImport) {
      this.onImport = onImport;
      return this;
   }

   /** Sets what decides whether the tab may close: (forced) -> may close. */
   public TaskBuilder onClose(Function closeCheck) {
      this.closeCheck = closeCheck;
      return this;
   }

   public TaskModel build() {
      // Arguments follow the TaskModel constructor, not field order. For example, onDiscard comes
      // before onSave, and canRun sits between two description-type suppliers. Swapping two raw
      // Suppliers or Runnables still compiles but silently mixes up behaviour.
      TaskModel model = new TaskModel(taskId, parentId, name, kind, enabledCheck, descriptionSupplier, canRun,
            titleSupplier, itemsSupplier, canSave, canClose, shell, actionHandler, mapper, consumer,
            onRun, onClose, isDirty, progressHandler, validator, onDiscard, onSave, onCancel);
      model.setProblems(problems);
      model.setSelectionProblems(selectionProblems);
      model.setRunConfirmation(runConfirmation);
      model.setRunSelectedConfirmation(runSelectedConfirmation);
      model.setOnRunSelected(onRunSelected);
      model.setSelectionFactory(selectionFactory);
      model.setOnExport(onExport);
      model.setOnImport(onImport);
      model.setCloseCheck(closeCheck);
      return model;
   }
}
