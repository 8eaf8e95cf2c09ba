/*
 * Masks dates by replacing each one with a single configured date, which is the epoch until set.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Date;
import java.util.Random;

/** Replaces date values with a fixed date. */
public class FixedDateInfo extends DMConfigurationInfo {

	private Date date = new Date(0);

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public Object mask(Object original, Random random) {
		// A new Date is made per value, so masked values never share the setting's object; values
		// that are not dates pass through.
		return original instanceof Date ? new Date(date.getTime()) : original;
	}

	@Override
	public String getMethodName() {
		return "Fixed date";
	}
}
