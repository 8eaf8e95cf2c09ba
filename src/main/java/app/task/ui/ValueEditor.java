/*
 * The contract for one option of the schedule editor: turning its fields into a Schedule, filling
 * them back in, and labelling them.
 */
package app.task.ui;

import app.task.Schedule;

/**
 * One option of the schedule editor: makes the schedule from its fields, shows a schedule in them
 * and sets the text of its label.
 */
abstract class ValueEditor {

	abstract Schedule createValue();

	abstract void setValue(Schedule value);

	abstract void setLabelText(String text);
}
