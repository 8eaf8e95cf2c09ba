/*
 * Shows a find bar with an optional replace row that sends all searching to a SearchController.
 * The controller supplies the selected text and item counts, finds and selects matches, and
 * replaces them. The bar stays hidden at zero height until setOpen first builds the rows and then
 * shows or hides them. A search keeps three pieces of state: matchIndex, matchCount and
 * searchPending. runSearch either asks the controller again or steps the index around the known
 * matches. In findOnly mode the bar acts as a filter: it reports "Showing x of y", has no replace
 * row or close button, and ignores find next and find previous. Keys typed into the text fields go
 * first through a ShortcutTable built in the constructor.
 */
package t3.utils.gui;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

/**
 * Its children are created lazily, so most widget fields stay unset until the first setOpen.
 */
public class FindReplaceBar extends Composite {
	
	// Layout configuration
	protected static final int LAYOUT_COLUMNS = 3;
	
	// Components
	Button matchCaseCheck;
	/**
	 * Owns the searched content: it counts matches, selects one by index, replaces, and is told
	 * when the bar opens or closes.
	 */
	SearchController controller;
	private Label statusLabel;
	protected ToolBar findToolBar;
	private GridData layoutData;
	Text findText;
	/**
	 * When true, the next runSearch asks controller.find again and restarts at index 0 instead of
	 * stepping. It is set by resetSearch, by a zero match count, or when selectMatch fails.
	 */
	private boolean searchPending = true;

	private ShortcutTable shortcutTable;
	private Composite replaceRow;
	Text replaceText;
	private Composite replaceButtons;
	private Button replaceButton;
	private Button replaceAllButton;
	
	/**
	 * A zero-based position within matchCount. The status shows it plus one, so index 0 of 3 reads
	 * "Match 1 of 3".
	 */
	private int matchIndex = 0;
	private int matchCount = 0;
	
	// Configuration options
	private final boolean showStatus;
	/**
	 * The match-case checkbox and the previous and next toolbars exist only when this is true.
	 */
	private final boolean allowMatchCase;
	/**
	 * When false, updateLayoutExcludes keeps the replace row excluded even if replacing is
	 * requested.
	 */
	private final boolean allowCollapse;
	/**
	 * Drops the replace row and the close button, and turns next and previous into no-ops.
	 */
	private final boolean findOnly;
	
	private Color defaultBackground;
	private Color defaultForeground;
	
	protected Composite findRow;
	protected Composite optionsRow;
	protected ToolBar nextToolBar;
	protected Label matchLabel;
	protected ToolBar closeToolBar;

	/**
	 * Remembered so that rows built later by createFindRow can be given the same background.
	 */
	private Color background;
	
	public FindReplaceBar(Composite parent, int style, SearchController controller) {
		// Defaults: status shown, match case allowed, collapse allowed, full find and replace
		// mode.
		this(parent, style, controller, true, true, true, false);
	}
	
	public FindReplaceBar(Composite parent, int style, SearchController controller, boolean showStatus, boolean allowMatchCase, 
			boolean allowCollapse, boolean findOnly) {
		super(parent, style);
		
		this.controller = controller;
		this.showStatus = showStatus;
		this.allowMatchCase = allowMatchCase;
		this.allowCollapse = allowCollapse;
		this.findOnly = findOnly;
		
		// Set up layout data
		layoutData = GridDataBuilder.defaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(-1, 0).build();
		// The zero height hint in layoutData keeps the bar collapsed until setOpen sets it to -1.
		setLayoutData(layoutData);
		
		setMargins(0, 0, 0, 0);
		setVisible(false);
		// The table's lambdas read findText and replaceText only when a key is dispatched, so
		// building it before those widgets exist is fine.
		shortcutTable = createShortcutTable();
	}
	
	public void setMargins(int marginLeft, int marginTop, int marginRight, int marginBottom) {
		// Rebuilds the whole three-column layout on each call rather than changing the current
		// one.
		setLayout(GridLayoutBuilder.create().setNumColumns(LAYOUT_COLUMNS).setMarginSize(0, 0). //
				setMargins(marginLeft, marginTop, marginRight, marginBottom).build());
	}
	
	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		SwtUtils.applyForeground(findRow, color);
		SwtUtils.applyForeground(statusLabel, color);
		SwtUtils.applyForeground(optionsRow, color);
		SwtUtils.applyForeground(findToolBar, color);
		SwtUtils.applyForeground(nextToolBar, color);
		SwtUtils.applyForeground(matchLabel, color);
		SwtUtils.applyForeground(closeToolBar, color);
	}

	@Override
	public void setBackground(Color color) {
		// Stored before the children are touched, so rows created later pick the colour up in
		// createFindRow.
		background = color;
		super.setBackground(color);
		SwtUtils.applyBackground(findRow, color);
		SwtUtils.applyBackground(statusLabel, color);
		SwtUtils.applyBackground(optionsRow, color);
		SwtUtils.applyBackground(findToolBar, color);
		SwtUtils.applyBackground(nextToolBar, color);
		SwtUtils.applyBackground(matchLabel, color);
		SwtUtils.applyBackground(closeToolBar, color);
	}
	
	private void createFindRow() {
	    // The column count of optionsRow. With match case there are four widgets (previous
	    // toolbar, next toolbar, checkbox, match label) plus the close toolbar, which gives 5, or
	    // 4 in findOnly. Without match case only the close toolbar remains (1), or nothing in
	    // findOnly (0).
	    int rows = allowMatchCase ? 5 : 1;
	    if (findOnly) {
	        rows--;
	    }

	    findRow = new Composite(this, SWT.NONE);
	    findRow.setLayout(GridLayouts.withColumns(showStatus ? 2 : 1));
	    // With no options row the find row takes all three columns; otherwise it leaves the third
	    // column to the options.
	    findRow.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).span(rows == 0 ? 3 : 2, 1).grab(true, false).build());

	    findText = new Text(findRow, SWT.SEARCH | SWT.ICON_SEARCH);
	    findText.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
	    // A key that the shortcut table handles is cancelled so the text does not also receive it.
	    findText.addKeyListener(KeyListener.keyPressedAdapter(e -> {
	        if (e.doit) { e.doit = !isKeyShortcut(e.keyCode, e.stateMask); }
	    }));
	    // A bound key has its traversal cancelled, so it reaches the key listener above instead of
	    // moving focus.
	    findText.addTraverseListener(e -> {
	        if (e.doit) { e.doit = !isTraverseShortcut(e.keyCode, e.stateMask); }
	    });

	    findText.addModifyListener(new FindModifyListener(this));
	    // Escape closes the bar and marks the search stale, except in findOnly mode where the bar
	    // stays. Return is kept from traversing, so it can work as a find-next shortcut.
	    findText.addTraverseListener(e -> {
	        if (e.detail == SWT.TRAVERSE_ESCAPE && !findOnly) {
	            close();
	            resetSearch();
	            e.doit = false;
	        } else if (e.detail == SWT.TRAVERSE_RETURN) {
	            e.doit = false;
	        }
	    });
	    
	    // The field's original colours are captured before any theme is applied and serve as
	    // fallbacks in applyTheme.
	    this.defaultBackground = findText.getBackground();
	    this.defaultForeground = findText.getForeground();

	    if (showStatus) {
	        statusLabel = new Label(findRow, SWT.NONE);
	    }

	    if (rows != 0) {
	        optionsRow = new Composite(this, SWT.NONE);
	        optionsRow.setLayout(GridLayouts.withColumns(rows));
	        optionsRow.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(false, false).build());

	        if (allowMatchCase) {
	            findToolBar = (ToolBar) ToolBarFactory.widgetFactory10.createWidget(optionsRow);
	            findToolBar.setLayoutData(GridDataBuilder.defaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
	            
	            var item = new ToolItem(findToolBar, SWT.PUSH);
	            item.setImage(IconFactory.get(IconName.MoveUp));
	            ShortcutUtils.setToolTip(item, "Find previous", ActionId.FIND_REPLACE_FIND_PREVIOUS); //$NON-NLS-1$
	            item.addSelectionListener(new FindPreviousListener(this));
	            
	            nextToolBar = (ToolBar) ToolBarFactory.widgetFactory10.createWidget(optionsRow);
	            nextToolBar.setLayoutData(GridDataBuilder.defaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
	            
	            // The "find next" item is added to findToolBar, next to "find previous".
	            item = new ToolItem(findToolBar, SWT.PUSH);
	            item.setImage(IconFactory.get(IconName.MoveDown));
	            ShortcutUtils.setToolTip(item, "Find next", ActionId.FIND_REPLACE_FIND_NEXT); //$NON-NLS-1$
	            item.addSelectionListener(new FindNextListener(this));
	            
	            matchCaseCheck = new Button(optionsRow, SWT.CHECK);
	            matchCaseCheck.setText("Match &Case"); //$NON-NLS-1$
	            matchCaseCheck.setSelection(false);
	            matchCaseCheck.addSelectionListener(new MatchCaseListener(this));
	            
	            matchLabel = new Label(optionsRow, SWT.NONE);
	            matchLabel.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
	        }

	        if(!findOnly) {
	            closeToolBar = (ToolBar) ToolBarFactory.widgetFactory10.createWidget(optionsRow);
	            closeToolBar.setLayoutData(GridDataBuilder.defaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
	            var item = new ToolItem(closeToolBar, SWT.PUSH);
	            item.setImage(IconFactory.get(IconName.ClosePanel));
	            item.addSelectionListener(new CloseListener(this));
	        }
        }

		// Re-applies the remembered background, because the rows were created after setBackground
		// last ran.
		if(background != null) {
			setBackground(background);
		}
		// Ensure the new row is laid out
		getParent().layout(true, true);
	}
	
	private void createReplaceRow() {
		// Starts excluded from layout, like replaceButtons; updateLayoutExcludes includes both
		// only when replacing is shown.
		replaceRow = new Composite(this, SWT.NONE);
		replaceRow.setLayout(GridLayouts.withColumns(2));
		replaceRow.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).exclude(true).build());

		replaceText = new Text(replaceRow, SWT.SEARCH);
		replaceText.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		replaceText.addKeyListener(KeyListener.keyPressedAdapter(e -> {
			if (e.doit) { e.doit = !isKeyShortcut(e.keyCode, e.stateMask); }
		}));
		replaceText.addTraverseListener(e -> {
			// Escape here skips the findOnly check because this row is only built when findOnly is
			// false. Tab moves focus back to the find controls instead of leaving the bar.
			switch (e.detail) {
			case SWT.TRAVERSE_ESCAPE:
				
				close();
				resetSearch();
				e.doit = false;
				break;

			case SWT.TRAVERSE_RETURN:
				
				e.doit = false;
				break;

			case SWT.TRAVERSE_TAB_NEXT:
				
				e.doit = false;
				if (findToolBar != null) {
					findToolBar.setFocus();
				} else {
					findText.setFocus();
				}
				break;
				
			case SWT.TRAVERSE_TAB_PREVIOUS:
				
				e.doit = false;
				findText.setFocus();
				break;

			default:
				// Handle global/custom shortcuts
				if (isTraverseShortcut(e.keyCode, e.stateMask)) {
					e.doit = false;
				}
				break;
			}
		});

		if (showStatus) {
			// An empty filler under the status label keeps the replace text aligned with the find
			// text.
			new Label(replaceRow, SWT.NONE);
		}
		
		// Added to the bar itself, not to replaceRow, so the buttons take the third column beside
		// the replace text.
		replaceButtons = new Composite(this, SWT.NONE);
		

		replaceButtons.setLayout(GridLayoutBuilder.compact().setNumColumns(2).build());
		
		replaceButtons.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).exclude(true).build());

		// Replace single
		replaceButton = new Button(replaceButtons, SWT.PUSH);
		replaceButton.setText("Replace"); //$NON-NLS-1$
		replaceButton.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		replaceButton.addSelectionListener(new ReplaceListener(this));

		// Replace all
		replaceAllButton = new Button(replaceButtons, SWT.PUSH);
		replaceAllButton.setText("Replace all"); //$NON-NLS-1$
		replaceAllButton.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		replaceAllButton.addSelectionListener(new ReplaceAllListener(this));
	}

	// == close ==
	protected void close() {
		// Hides the bar with saveSearch set, which has no effect when hiding.
		open(
			false, //
			false //
		);
	}

	public void focusAndSelect() {
		// Does nothing while hidden, so a hidden bar never takes focus.
		if (isVisible()) {
			findText.setFocus();
			findText.selectAll();
		}
	}

	/**
	 * Redraw is paused for the whole change and restored in finally, even if a controller call
	 * throws. Showing clears the height hint, fills in the selected text when saveSearch is set
	 * and the text is not empty, and then searches from scratch. Hiding sets the height back to 0
	 * and notifies the controller. In findOnly mode it also turns the search off.
	 */
	public void setOpen(boolean show, boolean showReplace, boolean saveSearch) {
		Composite findReplaceParent = getParent();
		findReplaceParent.setRedraw(false);

		// The rows are built here, on the first open or after they have been disposed.
		if (SwtUtils.isDisposed(findRow)) {
			createFindRow();
			if(!findOnly) {
				createReplaceRow();
			}
		}
		try {
			if (show) {
				layoutData.heightHint = -1;
				if (saveSearch && !controller.getSelectedText().isEmpty()) {
					findText.setText(controller.getSelectedText());
				}
				setVisible(true);
				updateLayoutExcludes(showReplace);
				controller.setFindBarVisible(true);
				resetSearch();
				// Direction 0 is neither SWT.UP nor SWT.DOWN. With searchPending just set, this
				// asks the controller again and selects match 0.
				search(getSearchText(), 0);
			} else {
				layoutData.heightHint = 0;
				setVisible(false);
				controller.setFindBarVisible(false);
				findReplaceParent.layout(true, true);
				if (findOnly) {
					controller.setSearchActive(false);
				}
				controller.onFindBarClosed();
			}
		} finally {
			findReplaceParent.setRedraw(true);
		}
	}

	public void open(boolean show, boolean showReplace) {
		setOpen(show, showReplace, true);
	}

	private void updateLayoutExcludes(boolean showReplace) {
		if (!findOnly) {
			GridData replaceButtonsLayoutData = (GridData) replaceButtons.getLayoutData();
			GridData replaceRowLayoutData = (GridData) replaceRow.getLayoutData();
			// The replace controls show only when collapse is allowed, the controller can replace
			// and replacing was requested; otherwise both are excluded.
			if(allowCollapse && controller.canReplace() && showReplace) {
				replaceButtonsLayoutData.exclude = false;
				replaceRowLayoutData.exclude = false;
			} else {
				replaceButtonsLayoutData.exclude = true;
				replaceRowLayoutData.exclude = true;
			};
		}
	}
	
	/**
	 * With fresh set, the controller is always asked again and selectMatch is skipped, so typing
	 * updates the count without moving the selection.
	 */
	public void searchFromText() {
		if (SwtUtils.isDisposed(findText)) { return; }
		runSearch(findText.getText(), 0, true);
	}
	
	protected void resetSearch() {
		searchPending = true;
	}
	
	protected void search(String searchText, int swtSearchDirection) {
		runSearch(searchText, swtSearchDirection, false);
	}

	/**
	 * Search for the {@code searchText}.
	 */
	protected void runSearch(String searchText, int swtSearchDirection, boolean fresh) {
		// With empty text the theme colours come back and the search is switched off later through
		// asyncExec, unless the controller keeps it active. Otherwise a stored count of 0 forces a
		// new query. In the loop, a new query resets the index, while a step wraps with floorMod:
		// with 3 matches, UP from 0 gives floorMod(-1, 3) = 2 and DOWN from 2 gives 0. No matches
		// colours the field (except in findOnly), clears the highlights and returns early. A
		// failed selectMatch forces one more pass that selects match 0 again.
		Composite findReplaceParent = getParent();
		if (searchText.isEmpty()) {
			updateStatus(StatusType.EMPTY);
			applyTheme();
			SwtUtils.asyncExec(() -> {
				if(!controller.keepsSearchActive()) {
					controller.setSearchActive(false);
				}
			});
		} else {
			controller.setSearchActive(true);
			if(matchCount == 0) {
				searchPending = true;
			}
			try {
				findReplaceParent.setRedraw(false);
				do { //Forces a re-query if the requested item moves out of bounds after removal of matches.
					if(searchPending || fresh) {
						matchIndex = 0;
						matchCount = controller.find(searchText, isMatchCase(), searchPending);
						searchPending = false;
					} else if(matchCount > 0) {
						if(SWT.UP == swtSearchDirection) {
							matchIndex = Math.floorMod((matchIndex - 1), matchCount);
						} else if(SWT.DOWN == swtSearchDirection) {
							matchIndex = Math.floorMod((matchIndex + 1), matchCount);
						}
					}
					if (matchCount == 0) {
						if(!findOnly) {
							findText.setBackground(SearchColors.noMatch());
						}
						updateStatus(StatusType.NO_MATCH);
						controller.clearMatches();
						return;
					}
					applyTheme();
					updateStatus(StatusType.MATCH);

					if(!fresh && !controller.selectMatch(matchIndex)){
						searchPending = true;
					};
				} while (searchPending);
			} finally {
				findReplaceParent.setRedraw(true);
			}
			// Reached only when matches were found; the no-match path returns before this line.
			findReplaceParent.layout(true, true);
		}
	}
	public void setSearchText(String searchText) {
		if(!SwtUtils.isDisposed(findText)) {
			findText.setText(searchText);
		}
	}

	/**
	 * Update the status label
	 * 
	 * @param status the result of the last search
	 */
	private void updateStatus(StatusType status) {
		// Does nothing unless the status label was created. In findOnly mode the counts describe
		// filtering: 4 matches among 10 items reads "Showing 4 of 10". Otherwise matchIndex 1 of 5
		// reads "Match 2 of 5".
		if (showStatus) {
			switch (status) {
			case EMPTY:
				if(findOnly) {
					statusLabel.setText("Showing " + controller.getItemCount() + " of " + controller.getItemCount());
				} else {
					statusLabel.setText("");
				}
				break;
			case NO_MATCH:
				if(findOnly) {
					statusLabel.setText("Showing 0 of " +  controller.getItemCount());
				} else {
					statusLabel.setText("No matches");
				}
				break;
			case MATCH:
				if(findOnly) {
					statusLabel.setText("Showing " + matchCount + " of " +  controller.getItemCount());
				} else {
					statusLabel.setText("Match " + (matchIndex + 1) + " of " + matchCount);
				}
				break;
			default:
				break;

			}
			getParent().layout(true, true);
		}
	}
	
	private void applyTheme() {
		// Also undoes the no-match background; if the theme has no colour, the original field
		// colours are used.
		findText.setBackground(Theme.getColor("secondary-background", defaultBackground));
		findText.setForeground(Theme.getColor("text", defaultForeground));
	}

    public String getSearchText() {
		if(SwtUtils.isDisposed(findText)) {
			return "";
		} else {
			return findText.getText();
		}
    }
	/** @return <code> false </code> if <code> matchCaseCheck </code> is disposed */
	public boolean isMatchCase() {
		if(SwtUtils.isDisposed(matchCaseCheck)) { return false; }
		return allowMatchCase && matchCaseCheck.getSelection();
	}
    /**
     * In findOnly mode the bar counts as active even while hidden.
     */
    public boolean isActive() {
    	return findOnly || isVisible();
    }
    public boolean canFindNext() {
		if(SwtUtils.isDisposed(findText)) {
			return false;
		}
    	return isActive() && !(findText.getText().isEmpty());
    }
    
	// == keyboard interactions ==
	private ShortcutTable createShortcutTable() {
		// Bindings are checked when a key is dispatched, not when the table is built. A plain key
		// runs findNext while the find text has focus, and replaceCurrent while the replace text
		// has focus. The open-replace shortcut needs controller.canReplace().
		var table = new ShortcutTable();
		table.builderForShortcut(ActionId.FIND_REPLACE_OPEN_FIND)
				.perform(() -> controller.openFindBar(true, false));
		table.builder(ShortcutUtils.plainKeyMatcher())
				.enabledWhen((Predicate<Void>)v -> isActive() && findText.isFocusControl())
				.perform(this::findNext);
		table.builderForShortcut(ActionId.FIND_REPLACE_FIND_NEXT)
				.enabledWhen((Predicate<Void>)v -> isActive())
				.perform(this::findNext);
		table.builderForShortcut(ActionId.FIND_REPLACE_FIND_PREVIOUS)
				.enabledWhen((Predicate<Void>)v -> isActive())
				.perform(this::findPrevious);
		if (!findOnly) {
			table.builder(ShortcutUtils.plainKeyMatcher())
					.enabledWhen((Predicate<Void>)v -> isActive() && replaceText.isFocusControl())
					.perform(this::replaceCurrent);
		}
		table.builderForShortcut(ActionId.FIND_REPLACE_OPEN_REPLACE)
				.enabledWhen((Predicate<Void>)v -> controller.canReplace())
				.perform(() -> controller.openFindBar(true, true));
		return table;
	}

	/**
	 * Only checks whether a binding exists and runs nothing; traversal listeners use it to decide
	 * whether to cancel.
	 */
	public boolean isTraverseShortcut(int keyCode, int stateMask) {
		return shortcutTable.hasBinding(keyCode, stateMask);
	}
	
	/**
	 * Runs the matching action; its boolean result decides whether the key event is cancelled.
	 */
	public boolean isKeyShortcut(int keyCode, int stateMask) {
		return shortcutTable.dispatch(keyCode, stateMask);
	}
	
	/**
	 * Steps the index forward through runSearch, which asks again instead of stepping if the
	 * search is stale.
	 */
	public void findNext() {
		if (SwtUtils.isDisposed(findText) || !isActive()) { return; }
		if(findOnly) { return; }
		search(findText.getText(), SWT.DOWN);
	}
	public void findPrevious() {
		if (SwtUtils.isDisposed(findText) || !isActive()) { return; }
		if(findOnly) { return; }
		search(findText.getText(), SWT.UP);
	}

	public void clearSearchText() {
		if (!SwtUtils.isDisposed(findText)) {findText.setText("");}
		
	}

	/**
	 * After replacing, the search runs again (selecting match 0) and the index is then restored.
	 * Example with 5 matches at index 2: if the replacement removes one, the count is 4, the index
	 * stays 2 and selects the match that moved into that slot. If the count stays 5, the index
	 * becomes 2 + 0 + 1 = 3, passing the replaced text. An index at or beyond the count wraps to
	 * 0.
	 */
	final void replaceCurrent() {
		controller.replace(matchIndex, replaceText.getText());
		int previousMatchIndex = matchIndex;
		int previousMatchCount = matchCount;
		// Re-run the search after the replacement
		resetSearch();
		search(findText.getText(), 0);
	
		if(matchCount > 0) {
			if(matchCount < previousMatchCount) {
				// Fewer matches than before: keep the index.
				matchIndex = previousMatchIndex;
			}
			if(matchCount >= previousMatchCount) {
				matchIndex = previousMatchIndex + (matchCount - previousMatchCount) + 1;
			}
			if (matchIndex >= matchCount) {
				matchIndex = 0;
			}
			updateStatus(StatusType.MATCH);
			controller.selectMatch(matchIndex);
		}
	}
	
	/**
	 * The Replace, Find Next and Find Previous items are added only outside findOnly mode. The
	 * enabled state of next and previous is taken once from controller.canFindNext() while the
	 * menu is built.
	 */
	public void addMenuItems(Menu editMenu) {
		MenuItem separator = new MenuItem(editMenu, SWT.SEPARATOR);

		ActionMenuItem findMI = new ActionMenuItem(editMenu, SWT.PUSH);
		findMI.setText("&Find");
		ShortcutUtils.setMenuAccelerator(findMI, ActionId.FIND_REPLACE_OPEN_FIND);
		findMI.setImage(IconFactory.get(IconName.InTableSearch));
		findMI.addSelectionListener(new FindMenuListener(this));
		if(!findOnly) {
			if(controller.canReplace()) {
				ActionMenuItem replaceMI = new ActionMenuItem(editMenu, SWT.PUSH);
				replaceMI.setText("&Replace");
				ShortcutUtils.setMenuAccelerator(replaceMI, ActionId.FIND_REPLACE_OPEN_REPLACE);
				replaceMI.setImage(IconFactory.get(IconName.Replace));
				replaceMI.addSelectionListener(new ReplaceMenuListener(this));
			}

			ActionMenuItem findNextMI = new ActionMenuItem(editMenu, SWT.PUSH);
			findNextMI.setText("Find Next");
			ShortcutUtils.setMenuAccelerator(findNextMI, ActionId.FIND_REPLACE_FIND_NEXT);
			findNextMI.refreshAccelerator();
			findNextMI.addSelectionListener(new FindNextMenuListener(this));
			findNextMI.setEnabled(controller.canFindNext());
		
			ActionMenuItem findPreviousMI = new ActionMenuItem(editMenu, SWT.PUSH);
			findPreviousMI.setText("Find Previous");
			ShortcutUtils.setMenuAccelerator(findPreviousMI, ActionId.FIND_REPLACE_FIND_PREVIOUS);
			findPreviousMI.refreshAccelerator();
			findPreviousMI.addSelectionListener(new FindPreviousMenuListener(this));
			findPreviousMI.setEnabled(controller.canFindNext());
		}
	}
	
	public void pasteText() {
		// The null check covers the time before the first open; both actions only act while the
		// find text has focus.
		if(findText != null && findText.isFocusControl()) {
			findText.paste();
		}
	}

	public void copyText() {
		if(findText != null && findText.isFocusControl()) {
			findText.copy();
		}
	}
}
