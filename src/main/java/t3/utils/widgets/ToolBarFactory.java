package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.utils.Platform2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.swt.SwtUtils;
import t3.utils.tree.TreeExpansion;

/**
 * Each subclass builds one kind of widget; the static helpers build toolbars, tables and trees
 * that follow the current theme.
 */
public abstract class ToolBarFactory {

	/** An editable drop-down combo. */
	public static final TypedWidgetFactory<Combo> widgetFactory02 =
			new TypedWidgetFactory<>(parent -> new Combo(parent, SWT.DROP_DOWN | SWT.BORDER));
	/** A single-line text field with a border. */
	public static final TypedWidgetFactory<Text> widgetFactory03 =
			new TypedWidgetFactory<>(parent -> new Text(parent, SWT.SINGLE | SWT.BORDER));
	/** A one-line JSON code editor with a border and completion proposals, for query inputs. */
	public static final TypedWidgetFactory<t3.utils.editor.code.ComposITE> widgetFactory05 =
			new TypedWidgetFactory<>(parent -> new t3.utils.editor.code.ComposITE(parent, SWT.BORDER,
					t3.utils.editor.EditorMode.JAVA_JSON, 1040));
	/** A multi-line, wrapping text area with a vertical scroll bar. */
	public static final TypedWidgetFactory<Text> widgetFactory06 =
			new TypedWidgetFactory<>(parent -> new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER));
	/** The plain themed toolbar (widgetFactory11 and widgetFactory12 make the same). */
	public static final TypedWidgetFactory<ToolBar> widgetFactory10 =
			new TypedWidgetFactory<>(parent -> createToolBar(parent, SWT.NONE));
	public static final TypedWidgetFactory<ToolBar> widgetFactory11 = widgetFactory10;
	public static final TypedWidgetFactory<ToolBar> widgetFactory12 = widgetFactory10;
	
	
	abstract public Widget createWidget(Composite parent);
	
	
	public static ToolBar createToolBar(Composite parent, int style) {
	
		final ToolBar t = new ToolBar(parent, SWT.FLAT | style);

		// On Mac the text color comes from the theme's "text" entry, with system black as the
		// fallback.
		if (Platform2.isMac()) {										
			t.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
		}
		
		// Runs on every repaint, so the work below repeats each time the toolbar paints.
		t.addPaintListener(e -> {
			if (ThemeState.current.isDark()) {
				for (ToolItem item : t.getItems())  {
					
					final Rectangle b = item.getBounds();
					Image image = item.getImage();
					
					if (!Platform2.isLinux()) {
						// paint the dropdown arrow over the native one
						if ((item.getStyle() & SWT.DROP_DOWN) != 0) {
							final Image a1  = IconFactory.loadImage("t3/utils/Icons8/dark/Dropdown-arrow.png");
							final Image a = item.isEnabled() ? a1 : createDisabledImage(a1);
							final Rectangle srcBounds = a.getBounds();
							e.gc.setBackground(t.getBackground());
							// Clears from the arrow's left edge to the item's right edge. With b.x
							// 100, b.width 40, arrow width 9 and an offset of 7 at 100% zoom, the
							// left edge is 124 and the width 16. Disabled items use a fixed 9 in
							// place of the image width.
							e.gc.fillRectangle(b.x + b.width - (item.isEnabled() ? srcBounds.width : 9) - 
									SwtUtils.scaleX(Platform2.isMac() ? 1 : 7), b.y, b.x + b.width - (b.x + b.width - 
											(item.isEnabled() ? srcBounds.width : 9) - SwtUtils.scaleX(Platform2.isMac() ? 1 : 7)), 
											b.height);
							// Always drawn at 9x6. It is vertically centred on the toolbar height
							// plus scaleY(1). With height 24 and image height 6, y = 12 - 3 + 1 =
							// 10. When disabled, the term is 9 - 3 = 6.
							e.gc.drawImage(a, 
									srcBounds.x, srcBounds.y, 
									srcBounds.width, srcBounds.height, 
									b.x + b.width - (item.isEnabled() ? srcBounds.width : 9) - 
									SwtUtils.scaleX(Platform2.isMac() ? 1 : 4), 
									t.getBounds().height / 2 - 
									(item.isEnabled() ? srcBounds.height : 9 - 3) / 2 + SwtUtils.scaleY(1),
									9, 6);
							if (a != a1) {
								a.dispose();
							}
						}
					}
					
					// Only fills in a missing disabled image, so one set explicitly on the item is
					// kept.
					if (!item.isEnabled() && image != null && (Platform2.isLinux() || Platform2.isWindows()) &&
							item.getDisabledImage() == null) {							
						item.setDisabledImage(createDisabledImage(item.getImage()));
					}
				}
				
			} else if (Platform2.isLinux()) {
				// In a light theme only Linux gets generated disabled images.
				for (ToolItem item : t.getItems())  {					
					if (!item.isEnabled() && item.getImage() != null && item.getDisabledImage() == null) {		
						item.setDisabledImage(createDisabledImage(item.getImage()));
					}
				}	
			}
		});
    	
		return t;
	}


	/**
	 * The image needs per-pixel alpha; with null alphaData the loop throws a NullPointerException.
	 * The result is a new Image that the caller owns and must dispose.
	 */
	public static Image createDisabledImage(Image image) {
	    final ImageData clone = (ImageData)image.getImageData().clone();
	    // dim every pixel that is not fully transparent
	    for (int i = 0; i < clone.alphaData.length; i++) {
	      if (clone.alphaData[i] != 0) {
	    	  // Any alpha above 0, even a faint edge pixel of 40, becomes 90, while fully
	    	  // transparent pixels stay at 0.
	    	  clone.alphaData[i] = (byte) 90;
	      }
	    }
	    return new Image(image.getDevice(), clone);
	}

	public static final ToolBarFactory styledTableFactory = new StyledTableFactory();
	public static final ToolBarFactory simpleTableFactory = new SimpleTableFactory();
	public static final ToolBarFactory treeWidgetFactory = new TreeWidgetFactory();

	// Named factories. The toolbar names all make the plain themed toolbar, except ROBO, whose
	// items show their text to the right of the image.

	public static final TypedWidgetFactory<ToolBar> TOOL_BAR = widgetFactory10;
	public static final TypedWidgetFactory<ToolBar> TOOLBAR = TOOL_BAR;
	public static final TypedWidgetFactory<ToolBar> toolBar = TOOL_BAR;
	public static final TypedWidgetFactory<ToolBar> DEFAULT = TOOL_BAR;
	public static final TypedWidgetFactory<ToolBar> STANDARD = TOOL_BAR;
	public static final TypedWidgetFactory<ToolBar> NORMAL = TOOL_BAR;
	public static final TypedWidgetFactory<ToolBar> FLAT = TOOL_BAR;
	public static final TypedWidgetFactory<ToolBar> INSTANCE = TOOL_BAR;
	public static final TypedWidgetFactory<ToolBar> instance = TOOL_BAR;
	public static final TypedWidgetFactory<ToolBar> factory = TOOL_BAR;
	public static final TypedWidgetFactory<ToolBar> HELP_ICON = TOOL_BAR;
	public static final TypedWidgetFactory<ToolBar> PREVIEW_BAR = TOOL_BAR;
	public static final TypedWidgetFactory<ToolBar> MASKING_BAR = TOOL_BAR;
	public static final TypedWidgetFactory<ToolBar> ROBO =
			new TypedWidgetFactory<>(parent -> createToolBar(parent, SWT.RIGHT));

	public static final TypedWidgetFactory<Text> TEXT = widgetFactory03;
	public static final TypedWidgetFactory<Text> text = TEXT;
	public static final TypedWidgetFactory<Text> textFactory = widgetFactory06;
	public static final TypedWidgetFactory<Text> PASSWORD =
			new TypedWidgetFactory<>(parent -> new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD));

	/** A read-only drop-down combo, for picking one of its items. */
	public static final TypedWidgetFactory<Combo> COMBO =
			new TypedWidgetFactory<>(parent -> new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY));
	public static final TypedWidgetFactory<Combo> combo = widgetFactory02;

	/** A table with a header, check boxes, multiple selection and a border. */
	public static final ToolBarFactory TABLE = styledTableFactory;

	/** A tree with a header and lines and multiple selection, for trees with columns. */
	public static final TypedWidgetFactory<Tree> TREE =
			new TypedWidgetFactory<>(parent -> createTree(parent, true, true, true, false, false, false, true));
	public static final TypedWidgetFactory<Tree> MULTI_SELECTION_TREE =
			new TypedWidgetFactory<>(parent -> createTree(parent, false, false, true, false, false, false, true));
	public static final TypedWidgetFactory<Tree> SINGLE_SELECTION_TREE =
			new TypedWidgetFactory<>(parent -> createTree(parent, false, false, false, false, false, false, true));
	/** The resource tree's style: no header, multiple selection. */
	public static final TypedWidgetFactory<Tree> STYLE = MULTI_SELECTION_TREE;
	/** The connection tree's style: a header for its columns, multiple selection. */
	public static final TypedWidgetFactory<Tree> DEFAULT_STYLE =
			new TypedWidgetFactory<>(parent -> createTree(parent, true, false, true, false, false, false, true));
	/** As DEFAULT_STYLE, with the grid lines that a custom-drawn Windows tree paints itself. */
	public static final TypedWidgetFactory<Tree> WINDOWS_STYLE =
			new TypedWidgetFactory<>(parent -> createTree(parent, true, true, true, false, false, false, true));


	/**
	 * The same as {@link #createWidget(Composite)}.
	 */
	public Widget create(Composite parent) {
		return createWidget(parent);
	}


	/**
	 * A plain themed toolbar, whatever kind of widget this factory makes itself.
	 */
	public ToolBar createToolBar(Composite parent) {
		return createToolBar(parent, SWT.NONE);
	}


	/**
	 * A WRAP tool bar: the items its width cuts off go to its overflow menu. GTK moves the menu's
	 * arrow to a new width only once the tool bar's style changes, so the font is set again.
	 */
	public ToolBar createBar(Composite parent) {
		ToolBar bar = createToolBar(parent, SWT.WRAP);
		bar.addListener(SWT.Resize, e -> bar.getDisplay().asyncExec(() -> {
			if (!bar.isDisposed()) {
				bar.setFont(bar.getFont());
			}
		}));
		return bar;
	}


	/**
	 * A table with a header and lines, single full-row selection and a border. The table
	 * factories return their own kind of table.
	 */
	public Table createTable(Composite parent) {
		return createTable(parent, true, true, false, true, false, false, true);
	}
	
	
	static Table createTable(
			Composite parent,  
			boolean isHeaderVisible,
			boolean isLinesVisible,
			boolean isMultiSelect, 
			boolean isFullSelect, 
			boolean isCheck,	
			boolean isVirtual,
			boolean isBorder) {
		
		// Windows always gets FULL_SELECTION, whatever isFullSelect says.
		final int style = (isBorder ? SWT.BORDER : 0) | 
				SWT.V_SCROLL | SWT.H_SCROLL | (isMultiSelect ? SWT.MULTI : SWT.SINGLE) | 
				(Platform2.isWindows() || isFullSelect ? SWT.FULL_SELECTION : 0) | (isCheck ? SWT.CHECK : 0);
		
		final Table table = new Table(parent, (isVirtual ? SWT.VIRTUAL : SWT.NONE) | style);
		
		table.setHeaderVisible(isHeaderVisible);
		
		// Native lines are off when Windows is custom drawn, because the EraseItem listener draws
		// them instead.
		table.setLinesVisible(isLinesVisible && (!Platform2.isWindows() || 
				!ThemeState.current.isCustomDrawn())); 									
				
		if (ThemeState.current.isCustomDrawn()) {
			table.addListener(SWT.EraseItem, e -> { 
				TableItem item = (TableItem) e.item;
				GC gc = e.gc;
				if (isLinesVisible && Platform2.isWindows()) {
					// draw the grid lines ourselves
					final boolean last = item.equals(table.getItem(table.getItemCount() - 1));
					gc.setBackground(Theme.getColor("smooth-border"));
					// A 1px line on each cell's right edge; a bottom line only under the last row.
					e.gc.fillRectangle(e.x + e.width - 1, e.y, 1, e.height);
					if (last)
						e.gc.fillRectangle(e.x, e.y + e.height - 1, e.width, 1);
					
					// Shrinks the erase area so the selection painting that follows leaves the 1px
					// lines intact.
					e.width--;
					if (last)
						e.height--;
				}
								
				if ((e.detail & SWT.SELECTED) != 0) {
		        	// Setting the foreground on the item persists, which is why unselected rows
		        	// are reset to the table's foreground below.
		        	if (!isFullSelect) {								 		
						Color foreground = item.getDisplay().getSystemColor(SWT.COLOR_BLACK);
		            	item.setForeground(foreground);     
	        		} else if (Platform2.isWindows()) {		
		            	gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		            	Rectangle bounds = e.getBounds();
		            				            	
		            	// Above 200% zoom the fill starts one pixel higher.
		            	if (SwtUtils.zoomPercent() > 200) 
		            		bounds.y -= 1;
		            	
		            	gc.fillRectangle(bounds); 
	        		}
        		} else {
					item.setForeground(table.getForeground()); 
				}
			});
		}
		
		
		table.addListener(SWT.MeasureItem, event -> {
			// Fixed row height of 20 scaled and rounded; at verticalScale 1.5 that is 30.
			event.height = (int) Math.round(20 * SwtUtils.verticalScale());
		});
		
		
		return table;

	}
	

	static Tree createTree(
			Composite parent,  
			boolean isHeaderVisible,
			boolean isLinesVisible,
			boolean isMultiSelect, 
			boolean isCheck,
			boolean isBorder,
			boolean isVirtual,
			boolean isHScrollable) {
		
		final int style = (isBorder ? SWT.BORDER : 0) | 
				(isHScrollable ? SWT.H_SCROLL : 16) |
				SWT.V_SCROLL | (isMultiSelect ? SWT.MULTI : SWT.SINGLE) |
						SWT.FULL_SELECTION | 
						(isVirtual ? SWT.VIRTUAL : SWT.NONE)
						 |
				(isCheck ? SWT.CHECK : SWT.NONE);
								
		final Tree tree = new Tree(parent, style);
		
		tree.setHeaderVisible(isHeaderVisible);
		
		tree.setLinesVisible(isLinesVisible && (!Platform2.isWindows() || !ThemeState.current.isCustomDrawn()));
				
		if (ThemeState.current.isCustomDrawn()) {
			
			tree.addListener(SWT.EraseItem, e -> {
				
				TreeItem item = (TreeItem) e.item;
				boolean isLastItem = false;
				// The last-visible lookup only runs when its result is used: for a collapsed or
				// selected item on Windows with lines.
				if (Platform2.isWindows() && isLinesVisible && (!item.getExpanded() || (e.detail & SWT.SELECTED) != 0)) 
					isLastItem = TreeExpansion.isLastVisibleItem(item);
				
				if (isLinesVisible && Platform2.isWindows()) {
					// draw the grid lines ourselves
					e.gc.setBackground(Theme.getColor("smooth-border"));
					e.gc.fillRectangle(e.x + e.width - 1, e.y, 1, e.height);
					
					// The bottom border goes only under the last visible item, and only while it
					// is collapsed.
					if (!item.getExpanded() && isLastItem)
						e.gc.fillRectangle(e.x, e.y + e.height - 1, e.width, 1);
				}
								
				if ((e.detail & SWT.SELECTED) != 0 && Platform2.isWindows()) {	
					if (isLinesVisible) {
						// Narrows the selection fill so it does not paint over the grid lines
						// drawn above.
						e.width--;
						if (isLastItem)
							e.height--;
					}
					GC gc = e.gc;
					gc.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
	            	gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
					gc.fillRectangle(e.getBounds());
					
	    			// the selection background is already painted
	    			e.detail &= ~SWT.SELECTED;  				
	            } else if ((e.detail & SWT.CHECK) != 0 && Platform2.isWindows()) {
					item.setForeground(item.getForeground());
	            } else {
	            	item.setForeground(item.getForeground());
	            }
			});

		}
		
		if (Platform2.isWindows()) {
			// stretch the single column over the whole client area
			tree.addListener(SWT.MeasureItem, event -> {
				// Only while the tree has no columns and the item is narrower than the client
				// area. With client width 300 and x 20, the width becomes 280.
				if (tree.getClientArea().width > event.x + event.width && tree.getColumnCount() < 1) {
					event.width = tree.getClientArea().width - event.x;
				}
			});
		}
		
		// Runs alongside the Windows width listener; each sets a different field.
		tree.addListener(SWT.MeasureItem, event -> {
			event.height = (int) Math.round(20 * SwtUtils.verticalScale());
		});
					
		return tree;
	}
	

}
