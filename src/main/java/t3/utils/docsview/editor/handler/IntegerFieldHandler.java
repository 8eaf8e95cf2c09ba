/*
 * Parses and formats field text as a 32-bit integer. parse returns a ValidationResult holding
 * either the converted value or an error message, after logging the NumberFormatException.
 */
package t3.utils.docsview.editor.handler;

import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.ValueConverters;
import t3.utils.docsview.editor.ValidationResult;

public class IntegerFieldHandler extends FieldHandler {
	
	private Number numericValue = 0;
	
	@Override
	public ValidationResult parse(String input) {
		
		Integer intval = null;
		boolean error = false;
		try {
			// Values outside the int range, decimals and empty text all fail here, e.g.
			// 2147483648.
			intval = Integer.parseInt(input);
		}catch (NumberFormatException e) {
			Logger.error(e);
			error = true;
		}
		
		if (error) {
			return new ValidationResult(null,"Value " + input + " is not a valid Integer");
		}
		
		return new ValidationResult(ValueConverters.toValue(intval),null);
	}

	@Override
	public String format(Object input) {
		// A non-numeric input is shown as 0.
		numericValue = (Number) ValueConverters.asNumber(input).orElse(0);
		return ValueConverters.toText(numericValue);
	}
	
	@Override
	public void bindText(Text text) {
		super.bindText(text);
	}
	
}
