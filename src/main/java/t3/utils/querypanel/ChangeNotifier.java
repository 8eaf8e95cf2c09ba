package t3.utils.querypanel;

/**
 * The holder of the query panel's tabs, told when a tab used an entry (applied or opened it).
 */
public interface ChangeNotifier {

	/** An entry of a tab was applied or opened. */
	void notifyChanged();
}
