package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.swt.SwtUtils;

/**
 * Tab folder that keeps each tab's control in the order of its tabs, so a tab can be
 * selected by its control.
 */
public class ExtendedTabFolder extends CTabFolder {
    
	/**
	 * Entries are added in addTab and removed by the tab item's dispose listener, so only controls
	 * of live tabs stay here.
	 */
	private final List controls = new ArrayList();
	

	private ExtendedTabFolder(Composite parent, int style) {
		super(parent, style);
	}
	
	
	public ExtendedTabFolder(Composite parent, boolean isAlternativeToolbar) {
		this(parent, SWT.NONE);
		// createRenderer runs inside the constructor, so an override must not read fields of its
		// own subclass; those are not set yet.
		setRenderer(createRenderer(isAlternativeToolbar));
	}	
	
	
	protected CTabFolderRenderer createRenderer(boolean isAlternativeToolbar) {
		return new ExtendedTabFolderRenderer(this, isAlternativeToolbar);
	}
	
	
	public CTabItem addTab(String label, String toolTip, Composite c, boolean showClose, Object data, int index) {
		// Registered before the item exists so that the size check below already counts this tab.
		// An index out of range adds at the end, as createTabItem does.
		controls.add(index < 0 || index > controls.size() ? controls.size() : index, c);
		CTabItem item = SwtUtils.createTabItem(this, SWT.NONE, index);		
		item.addDisposeListener((event) -> controls.remove(c));
		item.setText(label);
		if (toolTip != null) 
			item.setToolTipText(toolTip);		
		if (showClose) 
			item.setShowClose(true);
		if (data != null) 
			item.setData(data);		
		item.setControl(c);
		
		if (controls.size() == 1) // Automatically select this new tab, if it is the first one
			setSelection(0);
		
		return item;
	}
	
	
	public CTabItem addTab(String label, Composite c) { return addTab(label, null, c, false, null, getItemCount()); }
	public CTabItem addTab(String label, Composite c, boolean showClose) { return addTab(label, null, c, showClose, null, getItemCount()); }
	public CTabItem addTab(String label, String toolTip, Composite c) { return addTab(label, toolTip, c, false, null, getItemCount()); }
	public CTabItem addTab(String label, Composite c, Object data) { return addTab(label, null, c, false, data, getItemCount()); }
	public CTabItem addTab(String label, Composite c, int index) { return addTab(label, null, c, false, null, index); }
	public CTabItem addTab(String label, Composite c, boolean showClose, int index) { return addTab(label, null, c, showClose, null, index); }
	public CTabItem addTab(String label, String toolTip, Composite c, int index) { return addTab(label, toolTip, c, false, null, index); }
	public CTabItem addTab(String label, Composite c, Object data, int index) { return addTab(label, null, c, false, data, index); }
	

	/**
	 * indexOf gives -1 for a control that was never added through addTab.
	 */
	public void selectControl(Control c) {
		setSelection(controls.indexOf(c));
	}
	
	
	/**
	 * Returns the live list, not a copy; changes here change what selectControl sees.
	 */
	protected List getControls() {
		return controls;
	}
}
