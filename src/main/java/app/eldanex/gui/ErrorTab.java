/*
 * Builds a placeholder tab shown when saved tab content cannot be restored: a centred message
 * panel with an explanation and a button that closes the tab. The component state it was created
 * with is kept, and getComponentState hands it back unchanged, so saving this tab again keeps that
 * state. Instances come only from create, which runs initialize after the constructor has built
 * the widgets.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.MessagePanel;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;

/**
 * Tab displaying an error panel.
 * 
 */
public final class ErrorTab extends ActiveView {

	public static ErrorTab create(Composite parent,
			                      ComponentState state,
			                      ArgumentMap context) {

		ErrorTab tab = new ErrorTab(parent, state, context);
		tab.initialize();
		
		return tab;
	}
	
	private ErrorTab(Composite parent, ComponentState state, ArgumentMap context) {
		super(parent, SWT.NONE);

		this.state = state;
		this.context = context;
		
		// Three columns hold a filler, the message panel and a second filler. Both fillers grab
		// spare space, so the panel sits between them.
		setLayout(GridLayoutBuilder.create()
									.numColumns(3)
									.equalWidth(false)
									.margins(0, 0)
									.spacing(0, 0)
									.extendedMargins(0, 0, 0, 0)
									.build());
		
		Label filler = new Label(this, SWT.NONE);
		filler.setLayoutData(GridDataBuilder.create()
				                            .align(SWT.FILL, SWT.FILL)
				                            .span(1, 1)
				                            .grab(true, true)
				                            .build());
		
		// The lambda fills the panel's body with a wrapping explanation label and the Close Tab
		// button.
		new MessagePanel(this, 
					      IconFactory.get(IconName.Exclamation),
					      "There was a problem restoring this tab",
					      false,
					      (Composite body) -> {
										    	  
    Label text = new Label(body, SWT.WRAP);

    text.setLayoutData(GridDataBuilder.create()
                                                  .grab(true, true)
                                                  .build());

    text.setText("DocBench could not restore the content of this tab. "
            + "To show its content again, please close it and open a new "
            + "instance.");

    // Dark themes use the theme's alternate text colour; light themes use a fixed dark grey.
    text.setForeground(ThemeState.CURRENT.isDark() ?
                                             Theme.color("text-alternate") :
                                             ColorFactory.rgb(66, 66, 66));

    Button closeTabButton = new Button(body, SWT.PUSH);

    closeTabButton.setText("Close Tab");

    closeTabButton.setLayoutData(GridDataBuilder.create()
                                                            .align(SWT.LEFT,
                                                                        SWT.TOP)
                                                            .grab(false, true)
                                                            .indent(0, 5)
                                                            .build());

    // The listener closes the tab item that hosts this ErrorTab.
    closeTabButton.addSelectionListener(new CloseTabListener(this));
});

		// The variable is reused for the right-hand filler. It must be created after the message
		// panel so that it lands in the third column.
		filler = new Label(this, SWT.NONE);
		filler.setLayoutData(GridDataBuilder.create()
				                            .align(SWT.FILL, SWT.FILL)
				                            .span(1, 1)
				                            .grab(true, true)
				                            .build());
	}
	
	@Override
	public final ComponentState getComponentState() {
		return state;
	}
	
	private final ComponentState state;
	private final ArgumentMap context;
}
