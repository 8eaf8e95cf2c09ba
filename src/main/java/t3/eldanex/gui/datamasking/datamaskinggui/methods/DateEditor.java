/*
 * Edits either a fixed date or a random-date range, depending on the key given; RANDOM_DATE adds a
 * second date control. writeTo and readFrom tell the two cases apart by the type of the config
 * entry, and they convert between the widgets' year, month and day and a Date.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

import t3.task.FormRows;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FixedDateInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.InitialOperatorSelectionListener;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RandomDateInfo;

/** Editor of the fixed date dates are replaced with, or of the range of random dates. */
class DateEditor extends MethodEditorBase {

	DateTime fromDate;

	/**
	 * Created only for RANDOM_DATE; for a fixed date it stays null, which initListeners checks.
	 */
	DateTime toDate;

	DateEditor(Composite parent, RunnableAction resize, InitialOperatorSelectionListener key) {
		super(parent, resize, true);
		infoKey = key;
		boolean range = key == InitialOperatorSelectionListener.RANDOM_DATE;
		FormRows.addLabeledControl(this, range ? "From:" : "Date:", composite -> fromDate = new DateTime(composite, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER));
		if (range) {
			FormRows.addLabeledControl(this, "To:", composite -> toDate = new DateTime(composite, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER));
		}
	}

	@Override
	protected void writeTo(MaskingConfig config) {
		super.writeTo(config);
		Object info = config.getInfos().get(infoKey);
		// Any entry that is not a FixedDateInfo is treated as a RandomDateInfo, which needs toDate
		// to exist.
		if (info instanceof FixedDateInfo) {
			((FixedDateInfo) info).setDate(get(fromDate));
		} else {
			((RandomDateInfo) info).setStartDate(get(fromDate));
			((RandomDateInfo) info).setEndDate(get(toDate));
		}
	}

	@Override
	protected void readFrom(MaskingConfig config) {
		super.readFrom(config);
		Object info = config.getInfos().get(infoKey);
		if (info instanceof FixedDateInfo) {
			set(fromDate, ((FixedDateInfo) info).getDate());
		} else {
			set(fromDate, ((RandomDateInfo) info).getStartDate());
			set(toDate, ((RandomDateInfo) info).getEndDate());
		}
	}

	@Override
	protected void initListeners() {
		fromDate.addSelectionListener(new ButtonActionListener(this));
		if (toDate != null) {
			toDate.addSelectionListener(new ButtonActionListener(this));
		}
		description.setText(toDate == null ? "This method replaces each date with the date given."
				: "This method replaces each date with a random date between the two dates.");
	}

	/**
	 * Builds a Date at local midnight on the chosen day: clear() zeroes the time fields first, so
	 * picking 5 March gives 5 March 00:00:00.000 whatever the current time. DateTime and Calendar
	 * both count months from 0, so the month passes through unchanged.
	 */
	private static Date get(DateTime widget) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(widget.getYear(), widget.getMonth(), widget.getDay());
		return calendar.getTime();
	}

	/**
	 * Only year, month and day are taken from the date; its time of day is dropped.
	 */
	private static void set(DateTime widget, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		widget.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}
}
