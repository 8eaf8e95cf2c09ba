/*
 * Replaces Date fields with a random moment between two dates. The start defaults to the epoch and
 * the end defaults to the time the object was created. Values that are not dates pass through
 * unchanged.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Date;
import java.util.Random;

/** Replaces date values with a random date between a start and an end date. */
public class RandomDateInfo extends DMConfigurationInfo {

	private Date startDate = new Date(0);

	private Date endDate = new Date();

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Override
	public Object mask(Object original, Random random) {
		if (!(original instanceof Date)) {
			return original;
		}
		// The bounds are ordered, so swapped dates still work. The end itself is never picked, and
		// equal dates always give that exact date.
		long from = Math.min(startDate.getTime(), endDate.getTime());
		long to = Math.max(startDate.getTime(), endDate.getTime());
		return new Date(from + (long) (random.nextDouble() * (to - from)));
	}

	@Override
	public String getMethodName() {
		return "Random date";
	}
}
