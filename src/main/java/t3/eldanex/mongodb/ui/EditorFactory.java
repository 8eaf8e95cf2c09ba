/*
 * Functional interface that builds a FieldEditorBase for a given FieldType inside a parent
 * Composite, so a lambda can supply it.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editor.widget.FieldEditorBase;
import dbdoc.utils.document.FieldType;

@FunctionalInterface
public interface EditorFactory
{
  public abstract FieldEditorBase getEditor(FieldType paramFieldType, Composite paramComposite);
}
