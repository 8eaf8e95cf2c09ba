/*
 * Supplies a flat, childless list of field entries to a tree viewer. It keeps only the entries
 * whose name contains the owner's filter text, ignoring case.
 */
package t3.compare.settings;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FieldFilterContentProvider implements ITreeContentProvider
{
  /**
   * Reused across calls: each filtering pass clears it and refills it.
   */
  private List filteredItems;

  final ComparePanel owner;


  FieldFilterContentProvider(ComparePanel owner)
  {
    this.owner = owner;

    filteredItems = new ArrayList();
  }

  private List filterByName(List<FieldEntry> list)
  {
    // With no filter text, or empty text, the input list is returned unchanged.
    if (!owner.filter.getText().isPresent() || Strings.isNullOrEmpty(owner.filter.getText().get()))
    {
      return list;
    }

    filteredItems.clear();

    for (FieldEntry item : list)
    {
      // For example, the filter text na keeps fields named Name and fullName.
      if (StringUtils.containsIgnoreCase(item.getFieldName(), owner.filter.getText().get()))
      {
        filteredItems.add(item);
      }
    }

    return filteredItems;
  }


  @Override
  public Object[] getElements(Object o)
  {
    // Any input that is not a List gives no rows.
    return (o instanceof List) ? filterByName((List) o).toArray() : new Object[0];
  }

  @Override
  public Object[] getChildren(Object o)
  {
    return new Object[0];
  }

  @Override
  public Object getParent(Object o)
  {
    return null;
  }

  @Override
  public boolean hasChildren(Object o)
  {
    return false;
  }

  @Override
  public void dispose()
  {
    // do nothing
  }

  @Override
  public void inputChanged(Viewer viewer, Object o, Object o1)
  {
    // do nothing
  }
}
