package t3.utils.gui;

/**
 * A page whose input is checked as it is edited: {@link #revalidate()} shows what is wrong and
 * enables or disables what needs valid input.
 */
public interface ValidatablePage {

	/** Whether the input is complete and valid. */
	boolean isInputValid();

	/** Checks the input again and shows the result. */
	void revalidate();
}
