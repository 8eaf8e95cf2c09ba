package app.task.ui;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import app.utils.swt.widgets.TabItemWrapper;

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

   public TaskModel build() {
      // Arguments follow the TaskModel constructor, not field order. For example, onDiscard comes
      // before onSave, and canRun sits between two description-type suppliers. Swapping two raw
      // Suppliers or Runnables still compiles but silently mixes up behaviour.
      return new TaskModel(taskId, parentId, name, kind, enabledCheck, descriptionSupplier, canRun,
            titleSupplier, itemsSupplier, canSave, canClose, shell, actionHandler, mapper, consumer,
            onRun, onClose, isDirty, progressHandler, validator, onDiscard, onSave, onCancel);
   }
}
