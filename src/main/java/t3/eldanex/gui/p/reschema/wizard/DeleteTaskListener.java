package t3.eldanex.gui.p.reschema.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * The schema a reschema wizard builds: its name (may be null) and the fields it keeps, in order.
 */
public class DeleteTaskListener {

	private final String name;
	private final List<String> fields = new ArrayList<>();

	public DeleteTaskListener() {
		this(null);
	}

	public DeleteTaskListener(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The live list of field paths; pages add and remove entries in place. */
	public List<String> getFields() {
		return fields;
	}
}
