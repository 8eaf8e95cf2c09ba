/*
 * Mutable holder for one document. The constructor goes through the setter, so both paths reject
 * null and getDocument cannot return null.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Preconditions;

import dbdoc.utils.document.DocumentEventListener;

/**
 * Contains wrapper around document.
 */
public class DocumentWrapper {

  /** Current document. */
  private DocumentEventListener document;



  public DocumentWrapper(DocumentEventListener document) {
    setDocument(document);
  }

  public DocumentEventListener getDocument() {
    return document;
  }

  public void setDocument(final DocumentEventListener document) {
    // The check comes before the assignment, so a failed call keeps the previous document.
    Preconditions.checkNotNull(document);
    this.document = document;
  }
}
