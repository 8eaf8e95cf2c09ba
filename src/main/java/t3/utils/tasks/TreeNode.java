/*
 * Node of a display tree holding any data, a styled label, an image and an expansion flag. Passing
 * a parent to the constructor links the node into that parent's children, so a tree is built by
 * constructors alone. getTask finds the progress task behind a node, whether the node holds the
 * task itself or a TaskLabel.
 */
package t3.utils.tasks;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class TreeNode {

  final List children = new ArrayList<>();
  final TreeNode parent;
  final Object data;
  StyledString styledText = new StyledString("");
  Image image = null;
  boolean expanded = true;

  public TreeNode(Object data) {
    this(null, data);
  }

  public TreeNode(TreeNode parent, Object data) {
    this.parent = parent;
    this.data = data;
    // Calling addChild again for this node would list it twice.
    if (parent != null)
      this.parent.addChild(this);
  }

  public void setText(String text) {
    this.styledText = new StyledString(text);
  }

  public void setStyledText(StyledString styledString) {
    this.styledText = styledString;
  }

  public StyledString getStyledText() {
    return styledText;
  }

  public void setImage(Image image) {
    this.image = image;
  }

  public Image getImage() {
    return image;
  }

  public void addChild(TreeNode child) {
    this.children.add(child);
  }

  public boolean hasChildren() {
    return !children.isEmpty();
  }

  public Object getData() {
    return data;
  }

  public TreeNode[] getChildren() {
    // Returns a fresh array, so changing the array leaves the node's children untouched.
    return (TreeNode[]) children.toArray(new TreeNode[0]);
  }

  public TreeNode getParent() {
    return parent;
  }

  public ProgressTask getTask () {
    if (data instanceof ProgressTask) return (ProgressTask) data;
    if (data instanceof TaskLabel) return ((TaskLabel) data).getTask();
    return null;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  public boolean isExpanded() {
    // A node without children always reports collapsed, whatever its flag says.
    return hasChildren() && expanded;
  }
}
