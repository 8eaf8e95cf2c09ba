/*
 * Holds one copy entry's settings: source collection, export target and clash modes, two database
 * references with their connections, and name, enabled, selected and locked flags. copyState
 * builds a new instance for the same owner and assigns each field by reference, and clone
 * delegates to it, so a copy shares the referenced objects while later setter calls on either
 * instance leave the other unchanged.
 */
package app.eldanex.gui;

import app.utils.connman.Connection2;
import app.utils.export.DocumentClashMode;
import app.utils.export.TargetMode;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseRef;

/**
 * Cloneable holder of the source, export and connection settings of a copy controller
 */
public class SettingsState implements Cloneable {
   private CollectionRef source;
   private TargetMode exportSource;
   private DocumentClashMode exportOptions;
   String name;
   private boolean enabled;
   boolean selected;
   boolean locked;
   private DatabaseRef primary;
   private Connection2 connectionA;
   private DatabaseRef secondary;
   private Connection2 connectionB;
   /**
    * Final and passed on unchanged by copyState, so every copy stays tied to the same controller.
    */
   final CollectionCopyController owner;

   SettingsState( CollectionCopyController owner ) {
      this.owner = owner;
      // Set to false explicitly; the other booleans default to false and object fields stay null
      // until set.
      this.selected = false;
   }

   public boolean isLocked() {
      return locked;
   }

   public void setLocked( boolean locked ) {
      this.locked = locked;
   }

   public void setSource( CollectionRef source ) {
      this.source = source;
   }

   public CollectionRef getSource() {
      return source;
   }

   public TargetMode getExportSource() {
      return exportSource;
   }

   public void setExportSource( TargetMode exportSource ) {
      this.exportSource = exportSource;
   }

   public DocumentClashMode getExportOptions() {
      return exportOptions;
   }

   public void setExportOptions( DocumentClashMode exportOptions ) {
      this.exportOptions = exportOptions;
   }

   public String getName() {
      return name;
   }

   public void setName( String name ) {
      this.name = name;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled( boolean enabled ) {
      this.enabled = enabled;
   }

   public boolean isSelected() {
      return selected;
   }

   public void setSelected( boolean selected ) {
      this.selected = selected;
   }

   public void setPrimary( DatabaseRef primary ) {
      this.primary = primary;
   }

   public DatabaseRef getPrimary() {
      return primary;
   }

   public void setConnectionA( Connection2 connectionA ) {
      this.connectionA = connectionA;
   }

   public Connection2 getConnectionA() {
      return connectionA;
   }

   public void setSecondary( DatabaseRef secondary ) {
      this.secondary = secondary;
   }

   public DatabaseRef getSecondary() {
      return secondary;
   }

   public void setConnectionB( Connection2 connectionB ) {
      this.connectionB = connectionB;
   }

   /**
    * Writes the same field as setPrimary, so a later call to either replaces the value set by the
    * other.
    */
   public void setPrimaryAlias( DatabaseRef primary ) {
      this.primary = primary;
   }

   public Connection2 getConnectionB() {
      return connectionB;
   }

   /**
    * Eleven setters copy every field except owner, which the constructor takes; a new field must
    * be added here too or copies will lack it.
    */
   protected SettingsState copyState() {
      SettingsState settingsState = new SettingsState( owner );

      settingsState.setExportSource( getExportSource() );
      settingsState.setExportOptions( getExportOptions() );
      settingsState.setName( getName() );
      settingsState.setEnabled( isEnabled() );
      settingsState.setSelected( isSelected() );
      settingsState.setPrimary( getPrimary() );
      settingsState.setSource( getSource() );
      settingsState.setConnectionA( getConnectionA() );
      settingsState.setConnectionB( getConnectionB() );
      settingsState.setSecondary( getSecondary() );
      settingsState.setLocked( isLocked() );

      return settingsState;
   }

   @Override
   protected Object clone() throws CloneNotSupportedException {
      return copyState();
   }
}
