/*
 * Contract for items that show a title, a target description and a path.
 */
package t3.eldanex.gui.scriptjob;

import org.eclipse.jface.viewers.StyledString;

public interface Labeled {
	String getTitle();
	StyledString getStyledTitle();
	String getTargetDescription();

	String getPath();

}
