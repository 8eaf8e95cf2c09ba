/*
 * Static registry from help topics to page openers, shared by the whole program and guarded by the
 * class lock. open turns a null topic into the last one, then records the target and looks up its
 * opener under the lock. It then either calls the opener or shows an information box, and show,
 * showTopic and dispatch all lead there. openProxySettings falls back to the stand-alone proxy
 * dialog when no network page is registered.
 */
package t3.utils.gui.proxy;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.prefs.topics.HelpTopic;

/**
 * Opens the preferences at a page. The code that owns a page registers how to open it with
 * {@link #register(HelpTopic, Consumer)}; asking for a page that nobody registered tells the user
 * that it is not available. The topic asked for last is remembered, so a preferences dialog
 * opened without a topic ({@link #dispatch(Shell)}) shows the page the user saw last.
 */
public final class HelpDispatcher {

	private static final Map<HelpTopic, Consumer<Shell>> PAGES = new EnumMap<>(HelpTopic.class);

	/**
	 * GENERAL until some topic is opened; updated by every open call, even one whose page is
	 * missing.
	 */
	private static HelpTopic lastTopic = HelpTopic.GENERAL;

	private HelpDispatcher() {
	}

	/** Registers how to open a page; null removes it. */
	public static synchronized void register(HelpTopic topic, Consumer<Shell> opener) {
		if (opener == null) {
			PAGES.remove(topic);
		} else {
			PAGES.put(topic, opener);
		}
	}

	public static synchronized boolean isAvailable(HelpTopic topic) {
		return PAGES.containsKey(topic);
	}

	/** The topic opened last. */
	public static synchronized HelpTopic getLastTopic() {
		return lastTopic;
	}

	/** Opens the preferences at the given page, on the UI thread of the shell. */
	public static void open(Shell shell, HelpTopic topic) {
		HelpTopic target = topic == null ? getLastTopic() : topic;
		Consumer<Shell> opener;
		synchronized (HelpDispatcher.class) {
			lastTopic = target;
			opener = PAGES.get(target);
		}
		if (opener == null) {
			Logger.info("No preferences page registered for {}", target.name());
			MessageBoxes.showInfo(shell, "Preferences",
					"The \"" + target.getDisplayString() + "\" preferences are not available in this version.");
			return;
		}
		// Called outside the lock, so a page that opens a dialog or registers pages does not hold
		// the lock meanwhile.
		opener.accept(shell);
	}

	/** Same as {@link #open(Shell, HelpTopic)}. */
	public static void show(Shell shell, HelpTopic topic) {
		open(shell, topic);
	}

	/** Same as {@link #open(Shell, HelpTopic)}. */
	public static void showTopic(Shell shell, HelpTopic topic) {
		open(shell, topic);
	}

	/** Opens the preferences at the page the user saw last. */
	public static void dispatch(Shell shell) {
		open(shell, null);
	}

	/**
	 * Opens the network (proxy) settings: the registered network page, or else the stand-alone
	 * proxy settings dialog.
	 */
	public static void openProxySettings(Shell shell) {
		// Checking first avoids the not-available message when the network page is missing; when
		// the page is present, NETWORK also becomes the last topic.
		if (isAvailable(HelpTopic.NETWORK)) {
			open(shell, HelpTopic.NETWORK);
		} else {
			ProxySettingsDialog.open(shell);
		}
	}
}
