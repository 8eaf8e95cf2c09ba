/*
 * Builds a flat JFace tree table over a caller-owned list of SharedEntry rows, with avatar, name
 * and role columns. A remove column is added only for admins and creators, and one role editor is
 * shared by the role and remove columns. remove edits the list in place and hands that same list
 * to every change listener. setEntries swaps in a new list and re-inputs the viewer.
 */
package t3.sharing.roles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import t3.sharing.Permission;
import t3.sharing.ShareRole;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The people who have access to a shared folder, one row each: avatar, name and e-mail, role
 * and a Remove action. The role can be changed and people removed only by an admin (or, while
 * the folder is being created, by its creator: {@code userRole} null), and never on the user's
 * own row. Every change is reported to the change listeners.
 */
public class ShareAccessTable extends Composite {

	/**
	 * Null while the folder is being created; otherwise the user's own role, which decides both
	 * whether the remove column exists and whether remove acts.
	 */
	final ShareRole userRole;

	final Image editIcon = IconFactory.getImage(IconName.Edit);

	/** The Remove action's icon, shown on the rows the user may remove. */
	final Image shareIcon = IconFactory.getImage(IconName.Delete);

	private final TreeViewer viewer;

	/**
	 * Changed in place by remove, so the list passed in must be modifiable.
	 */
	private List<SharedEntry> entries;

	private final List<Consumer<List<SharedEntry>>> changeListeners = new ArrayList<>();

	public ShareAccessTable(Composite parent, Composite header, ShareRole userRole, List<SharedEntry> entries) {
		super(parent, SWT.NONE);
		this.userRole = userRole;
		this.entries = entries;
		setLayout(GridLayoutBuilder.create().build());
		setLayoutData(GridDataBuilder.create().grab(true, true).build());
		viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		viewer.getTree().setHeaderVisible(true);
		// Room for a few members, so the dialogs that hold the table open big enough for it.
		viewer.getTree().setLayoutData(GridDataBuilder.create().grab(true, true).hint(SWT.DEFAULT, SwtUtils.scale(180)).build());
		// A tree with no children stands in for a table: every element of the input list is a root
		// row.
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ((List<?>) input).toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				return new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return false;
			}
		});
		addColumn("", 44).setLabelProvider(new AvatarLabelProvider(this, text(e -> "")));
		addColumn("Name", 260).setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SharedEntry e = (SharedEntry) element;
				// Shows the e-mail alone when the display name is empty, otherwise the form Name
				// <email>.
				return e.getDisplayName().isEmpty() ? e.getEmail() : e.getDisplayName() + " <" + e.getEmail() + ">";
			}
		});
		RoleEditingSupport roleEditor = new RoleEditingSupport(this);
		TreeViewerColumn role = addColumn("Role", 130);
		role.setLabelProvider(new RoleLabelProvider(this, text(e -> e.getRole().getDisplayName()), new Rectangle[1], roleEditor));
		role.setEditingSupport(roleEditor);
		// Non-admins never get the Remove column, and remove checks the role again as well.
		if (userRole == null || userRole == ShareRole.ADMIN) {
			TreeViewerColumn action = addColumn("Remove", 90);
			action.setLabelProvider(new ShareIconLabelProvider(this, text(e -> ""), roleEditor, new Rectangle[1]));
			// The callback's argument is cast to Permission, which is the item a row exposes to
			// the action column.
			action.setEditingSupport(new ActionEditingSupport(this, viewer, p -> remove((Permission) p)));
		}
		viewer.setInput(entries);
	}

	private TreeViewerColumn addColumn(String title, int width) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		return column;
	}

	private static IStyledLabelProvider text(java.util.function.Function<SharedEntry, String> text) {
		class Text extends LabelProvider implements IStyledLabelProvider {
			@Override
			public StyledString getStyledText(Object element) {
				return new StyledString(element instanceof SharedEntry e ? text.apply(e) : "");
			}
		}
		return new Text();
	}

	/** Removes the person, unless it is a row the user may not manage. */
	private void remove(Permission permission) {
		// For a non-admin nothing is removed and no listener is told.
		if (userRole != null && userRole != ShareRole.ADMIN) {
			return;
		}
		// Rows match the Permission by identity, and the user's own row is kept even when asked
		// for.
		entries.removeIf(e -> e.getPermission() == permission && canManage(e));
		// Listeners are told even when nothing was removed.
		fireChange();
	}

	/** Whether the user may change or remove this person: anyone but themselves. */
	boolean canManage(SharedEntry user) {
		return !user.getPermission().isCurrentUser();
	}

	/** Whether these initials stand for more than one person in the table, so they would not tell them apart. */
	boolean isReserved(String initials) {
		// Counts rows whose initials match, ignoring case. Ann Lee and Alan Lord both give AL, so
		// AL is reserved; a single match is not.
		return entries.stream().filter(e -> initials.equalsIgnoreCase(initials(e.getDisplayName()))).count() > 1;
	}

	private static String initials(String name) {
		String letters = Arrays.stream(name.split("\\s")).filter(w -> !w.isEmpty()).map(w -> w.substring(0, 1))
				.collect(Collectors.joining());
		// Each word gives its first letter, and more than two letters are cut to the first and
		// last: Mary Ann Smith gives MS, Ann gives A, and an empty name gives an empty string.
		return letters.length() > 2 ? "" + letters.charAt(0) + letters.charAt(letters.length() - 1) : letters;
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public void addChangeListener(Consumer<List<SharedEntry>> listener) {
		changeListeners.add(listener);
	}

	private void fireChange() {
		// Listeners receive the live list, not a copy.
		changeListeners.forEach(l -> l.accept(entries));
	}

	/** Shows the rows again after the list changed. */
	public void refresh(List<SharedEntry> entries) {
		setEntries(entries);
	}

	public void setEntries(List<SharedEntry> entries) {
		this.entries = entries;
		// After disposal the list is still stored, but the viewer is left alone because setting
		// input on a disposed control would fail.
		if (!viewer.getControl().isDisposed()) {
			viewer.setInput(entries);
		}
	}

	void refreshRows() {
		viewer.refresh();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		viewer.getControl().setEnabled(enabled);
	}
}
