/*
 * Defines the shared base for settings pages: a subclass builds its widgets lazily through
 * createContents, and the page keeps a name-indexed registry of controls that can be marked or
 * unmarked by a text filter. addItem and removeItem keep the map itemsByName, grouped by
 * lower-cased name, up to date. filter3 and resetFilter walk that map, flip each item's shown
 * flag, redraw the affected parents and relayout the content. The remaining helpers build common
 * decorations for the page: a spacer, a vertical separator and a "Requires restart" badge.
 */
package t3.utils.gui.proxy;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.utils.Platform2;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.dialogs.settings.model.ProxyItem;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public abstract class AbstractSettingsPage {
	/**
	 * Filterable items grouped by lower-case name.
	 */
	protected final Map itemsByName = new HashMap();

	/**
	 * Content reference.
	 */
	public Composite content = null;

	/**
	 * Parent panel.
	 */
	protected Composite parentComposite = null;

	/**
	 * Create new instance with the following parent UI component.
	 *
	 * @param parent Parent component.
	 */
	public AbstractSettingsPage(Composite parent) {
		this.parentComposite = parent;
	}

	/**
	 * Create components in the following parent.
	 *
	 * Should be implemented in children class.
	 *
	 * @param parent Parent component.
	 */
	protected abstract void createContents(Composite parent);

	/**
	 * Create container for the following page, if not done yet.
	 *
	 * @return Composite
	 */
	public Composite getOrCreateContent() {
		// Builds only once, and only while the parent is alive. If createContents does not set
		// content, null is returned and the next call tries to build again.
		if (content == null && !SwtUtils.isNullOrDisposed(parentComposite)) {
			createContents(parentComposite);
		}

		return content;
	}

	/**
	 * Check if content exists.
	 *
	 * @return Outcome
	 */
	public boolean isContentMissing() {
		return this.content == null;
	}

	protected abstract void onFilterCleared();

	/**
	 * Filter content of the dialog.
	 */
	public abstract void applyFilter();

	/**
	 * Mark items whose name contains the given text, unmark the rest.
	 *
	 * @param string String to filter
	 * @return true if any item matched
	 */
	public boolean filter3(String string) {
		// Collects every item under a matching name; only whether it is empty is used, to form the
		// return value.
		Set matched = new LinkedHashSet();
		// Parents of changed items go into a set, so each parent is redrawn once even when several
		// of its children change.
		Set controls = new HashSet();

		Iterator iterator = this.itemsByName.entrySet().iterator();

		while (true) {
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				// An empty query unmarks every item and matches nothing, so filter3("") always
				// returns false.
				if (string.isEmpty()) {
					Iterator items = ((Set) entry.getValue()).iterator();

					while (items.hasNext()) {
						ProxyItem item = (ProxyItem) items.next();
						if (item.isShown()) {
							item.setShown(false);
							controls.add(item.getControl().getParent());
						}
					}
				} else if (((String) entry.getKey()).contains(string.toLowerCase())) {
					Iterator items = ((Set) entry.getValue()).iterator();

					while (items.hasNext()) {
						ProxyItem item = (ProxyItem) items.next();
						if (!item.isShown()) {
							item.setShown(true);
							controls.add(item.getControl().getParent());
						}
					}

					// Adds every item under a matching key, including items that were already
					// marked and whose state did not change.
					matched.addAll((Collection) entry.getValue());
				} else {
					Iterator items = ((Set) entry.getValue()).iterator();

					while (items.hasNext()) {
						ProxyItem item = (ProxyItem) items.next();
						if (item.isShown()) {
							item.setShown(false);
							controls.add(item.getControl().getParent());
						}
					}
				}
			}

			iterator = controls.iterator();

			while (iterator.hasNext()) {
				Control control = (Control) iterator.next();
				control.redraw();
			}

			// This can trigger createContents when no content exists yet. layout(true, true)
			// relays out all descendants so that changed items are reflowed.
			Composite container = this.getOrCreateContent();
			if (!SwtUtils.isNullOrDisposed(container)) {
				container.layout(true, true);
			}

			return !matched.isEmpty();
		}
	}

	/**
	 * Add item to internal list of items for filtration.
	 *
	 * @param supplier Supplier
	 */
	public void addItem(Supplier supplier) {
		// The supplier must yield a Pair of a String name and a Control; any other types fail the
		// casts.
		Pair pair = (Pair) supplier.get();
		String name = ((String) pair.getKey()).toLowerCase();
		Control control = (Control) pair.getValue();
		// Every item is bound to the page content, so adding the first item builds the content if
		// it is missing.
		ProxyItem item = new ProxyItem(control, this.getOrCreateContent());
		if (this.itemsByName.containsKey(name)) {
			((Set) this.itemsByName.get(name)).add(item);
		} else {
			Set list = new HashSet();
			list.add(item);
			this.itemsByName.put(name, list);
		}

	}

	/**
	 * Remove item from the internal list of supported items.
	 *
	 * @param supplier Supplier
	 */
	public void removeItem(Supplier supplier) {
		Pair pair = (Pair) supplier.get();
		String name = (String) pair.getKey();
		name = name.toLowerCase();
		Control control = (Control) pair.getValue();
		if (this.itemsByName.containsKey(name)) {
			Set list = (Set) this.itemsByName.get(name);
			// Items are matched by control equality, and only the first match in the group is
			// removed.
			ProxyItem target = (ProxyItem) list.stream().filter((item) -> {
				return ((ProxyItem) item).getControl().equals(control);
			}).findFirst().orElse(null);
			if (target != null) {
				list.remove(target);
			}

			// Drops a group once it is empty, so the map never keeps a name that has no items.
			if (list.isEmpty()) {
				this.itemsByName.remove(name);
			}
		}
	}

	/**
	 * Specifies whenever changes to the following dialog page requires
	 * restart.
	 * <p>
	 * False by default.
	 *
	 * @return Outcome
	 */
	protected boolean isRestartRequired() {
		return false;
	}

	/**
	 * Validate the following page contents.
	 *
	 * @return Error
	 */
	public ErrorMessage validate() {
		// A null result means the page is valid; ProxySettingsDialog only blocks OK when this
		// returns a message.
		return null;
	}

	/**
	 * Save the page contents.
	 */
	protected void save() {}

	protected void onClose() {}

	/**
	 * Create spacer.
	 *
	 * @param parent Parent
	 */
	protected void createSpacer(Composite parent) {
		// An empty composite that grabs horizontal space and pushes its siblings apart.
		Composite spacer = new Composite(parent, SWT.NONE);
		spacer.setLayout(GridLayoutBuilder.create().spacing(5, 5).build());
		spacer.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		SwtUtils.refreshLayout(spacer);
	}

	/**
	 * Create a vertical separator line.
	 *
	 * @param parent Parent
	 */
	protected void createSeparator(Composite parent) {
		Composite sep = new Composite(parent, SWT.NONE);
		sep.setLayout(GridLayoutBuilder.create().spacing(5, 5).build());
		sep.setLayoutData(GridDataBuilder.create()
				.grab(false, true)
				.align(SWT.FILL, SWT.FILL)
				.build());
		sep.addPaintListener(e -> {
			Rectangle rect = sep.getBounds();
			e.gc.setAntialias(SWT.ON);
			e.gc.setLineStyle(SWT.LINE_SOLID);
			e.gc.setLineWidth(1);
			e.gc.setForeground(Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)));
			// The line sits at the horizontal midpoint of the composite and spans its full height.
			// The color comes from the theme, falling back to system gray.
			e.gc.drawLine(rect.width / 2, 0, rect.width / 2, rect.height);
		});
	}

	/**
	 * Reset current filter.
	 */
	public void resetFilter() {
		// Performs the same unmarking as filter3 with an empty query, without reporting any
		// matches.
		Set refresh = new HashSet();
		Iterator iterator = this.itemsByName.entrySet().iterator();

		while (true) {
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				Iterator items = ((Set) entry.getValue()).iterator();

				while (items.hasNext()) {
					ProxyItem item = (ProxyItem) items.next();
					if (item.isShown()) {
						item.setShown(false);
						refresh.add(item.getControl().getParent());
					}
				}
			}

			iterator = refresh.iterator();

			while (iterator.hasNext()) {
				Control control = (Control) iterator.next();
				control.redraw();
			}

			Composite content = this.getOrCreateContent();
			if (!SwtUtils.isNullOrDisposed(content)) {
				content.layout(true, true);
			}

			return;
		}
	}

	/**
	 * Create a "Requires restart" badge.
	 *
	 * @param parent Parent component
	 */
	protected void createRestartNotice(Composite parent) {
		// The wrapper records this page as its owner.
		OwnedComposite wrapper = new OwnedComposite(this, parent, SWT.NONE);
		wrapper.setLayout(GridLayoutBuilder.create()
				.spacing(5, 5)
				.build());
		wrapper.setLayoutData(GridDataBuilder.create()
				.grab(false, false)
				.align(SWT.CENTER, SWT.CENTER)
				.build());

		Label label = new Label(wrapper, SWT.NONE);
		label.setLayoutData(GridDataBuilder.create()
				.align(SWT.CENTER, SWT.CENTER)
				.build());

		FontData[] current = label.getFont().getFontData();
		// Shrinks the label's current font by 3 points on Mac and by 1 point elsewhere; a 12-point
		// font becomes 9 or 11.
		if (current.length > 0) {
			int height = current[0].getHeight();
			if (Platform2.isMac()) {
				height -= 3;
			} else {
				height -= 1;
			}

			Font restartMessage = new Font(Display.getDefault(), current[0].getName(), height, SWT.NORMAL);

			// The derived Font is an OS resource, so it is disposed together with the parent
			// composite.
			parent.addDisposeListener((e) -> {
				restartMessage.dispose();
			});

			label.setFont(restartMessage);
		}

		label.setText("Requires restart");
		Color background = Theme.getColor("requires-restart-background", ColorFactory.rgb(225, 225, 225));
		Color foreground = Theme.getColor("requires-restart-foreground", ColorFactory.rgb(36, 36, 36));

		// Paints a rounded rectangle behind the label, widened 4 px on each side and 2 px top and
		// bottom. A 60x16 label at (5,5) gives a fill at (1,3) sized 68x20.
		wrapper.addPaintListener((e) -> {
			Rectangle rect = label.getBounds();
			e.gc.setAntialias(SWT.ON);
			e.gc.setBackground(background);
			e.gc.setForeground(foreground);
			e.gc.setFont(label.getFont());
			e.gc.fillRoundRectangle(rect.x - 4, rect.y - 2, rect.width + 8, rect.height + 4, 15, 15);
		});

		// Gives the label the badge's colors so that its own background blends into the painted
		// rectangle.
		label.setBackground(background);
		label.setForeground(foreground);
	}
}
