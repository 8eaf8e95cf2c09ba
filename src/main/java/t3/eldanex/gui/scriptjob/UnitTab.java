/*
 * Joins a script job unit to its tab index and its SWT tab. It supplies the unit's labels to
 * anything that uses the Labeled contract.
 */
package t3.eldanex.gui.scriptjob;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

public class UnitTab implements Labeled {
	/**
	 * The tab index
	 */
	private int acb;
	/**
	 * The script unit
	 */
	private ScriptJobUnit YG;
	/**
	 * The tab which this wraps
	 */
	private CTabItem acc;

	/**
	 * The tab is not set here; getTab returns null until setTab is called.
	 */
	public UnitTab(int index, ScriptJobUnit unit) {
		this.acb = index;
		this.YG = unit;
	}

	@Override
	public String getTitle() {
		return YG.getSourceLabel().describe();
	}

	@Override
	public StyledString getStyledTitle() {
		return YG.getSource().getStyledTitle();
	}

	/**
	 * With no target the result is empty. With an invalid target it is the error text, which may
	 * be empty. Otherwise it is the container description.
	 */
	@Override
	public String getTargetDescription() {
		if (YG.getTarget() == null) {
			return "";
		} else if (!YG.getTarget().isValid()) {
			return YG.getTarget().getErrorMessage();
		} else {
			return YG.getTarget().describe();
		}
	}

	/**
	 * Gives the same source label text as getTitle.
	 */
	@Override
	public String getPath() {
		return YG.getSourceLabel().describe();
	}

	public int getIndex() {
		return acb;
	}

	public CTabItem getTab() {
		return acc;
	}

	public void setIndex(int index) {
		this.acb = index;
	}

	public void setTab(CTabItem tab) {
		this.acc = tab;
	}

	public ScriptJobUnit getUnit() {
		return YG;
	}

}
