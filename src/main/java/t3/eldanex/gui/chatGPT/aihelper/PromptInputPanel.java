/*
 * Builds the prompt entry area: a multi-line hint text field above an action bar holding a review
 * tool item and a Send button. Typing runs the change listener, which re-evaluates the buttons and
 * then the caller's onChange; Enter is routed through PromptKeyAdapter into handleKey, which can
 * run onSubmit. Enabling depends on the trimmed prompt being non-blank and on canSend, which this
 * class answers with false, so subclasses decide when sending is allowed. The widgets must exist
 * before initialize runs refresh, which is why construction ends with that call.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.chatGPT.AiHelperUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.HintText;

public class PromptInputPanel extends Composite {
	private final Runnable onChange;
	final Runnable onSubmit;
	private HintText input;
	private ToolItem reviewItem;
	private Button sendButton = null;
	private final String reviewLabel;

	/**
	 * Delegates with the default review label, so both constructors build the same widgets.
	 */
	public PromptInputPanel(Composite parent, Runnable onSubmit, Runnable onChange, Runnable onReview) {
		this(parent, onSubmit, onChange, onReview, "Review and change prompt data");
	}

	public PromptInputPanel(Composite parent, Runnable onSubmit, Runnable onChange, Runnable onReview, String reviewLabel) {
		super(parent, 0);
		this.onSubmit = onSubmit;
		this.onChange = onChange;
		this.reviewLabel = reviewLabel;

		this.setLayout(GridLayoutBuilder.swtDefaults().numColumns(1).create());
		// The input is created before the action bar, so in the single-column grid it sits above
		// the buttons.
		this.createInput(this);

		Composite actionsBar = new Composite(this, SWT.NONE);
		actionsBar.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
		actionsBar.setLayoutData(
			GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		this.createToolbar(actionsBar, onReview);
		this.createSendButton(actionsBar);

		// Runs last because refresh reads and enables the input, Send button and review item
		// created above.
		initialize();
	}

	public void setChatMode(final boolean enabled) {
		if (SwtUtils.isDisposed(input)) {
			return;
		}
		if (enabled) {
			input.setHint("Chat with Global AI Helper in natural language (Press Enter to send)");
		} else {
			input.setHint("Write your query in natural language (Press Enter to send)");
		}
		// Clears only when there is no text or it is empty, so typed text survives a mode switch.
		if (!input.getTextValue().isPresent() || input.getTextValue().get().isEmpty()) {
			input.clearText();
		}
		updateButtons();
	}

	private void createInput(Composite parent) {
		this.input = new HintText(parent, "Write your query in natural language (Press Enter to send)", SWT.MULTI | SWT.WRAP | SWT.BORDER);
		this.input.setLayoutData(
			GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// Buttons are updated before onChange runs, so the caller sees the new enabled state.
		this.input.addChangeListener(() -> {
			updateButtons();
			this.onChange.run();
		});
		this.input.addKeyListener(new PromptKeyAdapter(this));
	}

	private void createToolbar(Composite composite, Runnable onAction) {
		ToolBar bar = (ToolBar) ToolBarFactory.INSTANCE.createToolBar(composite);
		// the review item gives way in a narrow panel, so that Send keeps its width
		bar.setLayoutData(
			GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		final var item = new ToolItem(bar, SWT.PUSH);
		this.reviewItem = item;
		item.setImage(IconFactory.getImage(IconName.AiHelperChangePromptData));
		item.addSelectionListener(new RunnableSelectionListener(this, onAction));
		item.setEnabled(true);
		item.setText(this.reviewLabel);
	}

	private void createSendButton(Composite parent) {
		this.sendButton = new Button(parent, SWT.NONE);
		this.sendButton.setLayoutData(
			GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).create());
		this.sendButton.addSelectionListener(new ActionSelectionListener(this));
		this.sendButton.setEnabled(true);
		this.sendButton.setText("Send");
	}

	// Handles Enter: inserts a newline with CTRL/COMMAND, submits when SHIFT is not held.
	final void handleKey(final KeyEvent e) {
		// Enter is handled only while Send is enabled; with SHIFT alone neither branch runs and
		// doit stays true, so the key reaches the widget unchanged.
		if (!SwtUtils.isDisposed(sendButton) && sendButton.isEnabled()) {

			if (!isEnterKey(e))
				return;
			if (isNewlineModifier(e)) {
				insertNewline(e);
			} else if (isSubmitModifier(e)) {
				onSubmit.run();
				// Cancelling the event keeps the Enter from also being typed into the field after
				// submit.
				e.doit = false;
			}

		}
	}

	// Check if the keyCode is Enter.
	private boolean isEnterKey(final KeyEvent e) {
		// Both CR and LF count, since the key code differs between keyboards and platforms.
		return e.keyCode == SWT.CR || e.keyCode == SWT.LF;
	}

	// Returns true if a newline modifier (CTRL or COMMAND) is held.
	private boolean isNewlineModifier(final KeyEvent e) {
		return (e.stateMask & (SWT.CTRL | SWT.COMMAND)) != 0;
	}

	// Returns true if Enter should submit (i.e. SHIFT is not held).
	private boolean isSubmitModifier(final KeyEvent e) {
		return (e.stateMask & SWT.SHIFT) == 0;
	}

	// Inserts a newline character into the input widget.
	private void insertNewline(final KeyEvent e) {
		this.input.getTextWidget().insert("\n");
		e.doit = false;
	}

	/**
	 * Disables Send and the input but not the review item; a later refresh is needed to enable the
	 * input again.
	 */
	public void resetInput() {
		setSendEnabled(false);
		setInputEnabled(false);
	}

	// Refreshes UI based on AI availability and prompt content.
	public void refresh(boolean forceFocus) {
		// AI availability decides only whether the input is enabled; the buttons still follow
		// updateButtons.
		final var enable = AiHelperUtils.isAiHelperAvailable();
		if (forceFocus) {
			focusInput();
		}

		setInputEnabled(enable);

		// Calls clearInput only when the trimmed text is blank, so non-blank text is kept.
		if (StringUtils.isBlank(getPromptText())) {
			clearInput();
		}
		updateButtons();
	}

	// Enables/disables controls based on current state.
	public void updateButtons() {
		// Returns early once either control is disposed, since the panel can be refreshed during
		// teardown.
		if (SwtUtils.isAnyDisposed(sendButton, reviewItem))
			return;

		// With the base canSend returning false, both Send and review stay disabled unless a
		// subclass overrides it.
		final var enabled = StringUtils.isNotBlank(getPromptText()) && this.canSend();

		this.sendButton.setEnabled(enabled);

		this.reviewItem.setEnabled(enabled);
	}

	public void setReviewEnabled(boolean enabled) {
		this.reviewItem.setEnabled(enabled);
	}

	public void setSendEnabled(boolean enabled) {
		this.sendButton.setEnabled(enabled);
	}

	public String getPromptText() {
		final var text = this.input.getTextValue();
		// An absent or blank value becomes "", and other text is trimmed, so "  hi \n" gives "hi".
		String value = !text.isPresent() || StringUtils.isBlank(text.get()) ? "" : text.get();
		return value.trim();
	}

	public String getRawText() {
		// Unlike getPromptText, keeps surrounding whitespace and newlines.
		return this.input.getTextValue().isPresent() ? this.input.getTextValue().get() : "";
	}

	public void setPromptText(String text) {
		this.input.setText(text);
	}

	public void clearInput() {
		// Text is cleared only while the input has focus; the review item is disabled either way.
		if (!SwtUtils.isDisposed(input) && null != this.input.getDisplay()) {
			Control ctrl = this.input.getDisplay().getFocusControl();
			if (ctrl != null && ctrl == this.input) {
				this.input.clearText();
			}
		}
		this.reviewItem.setEnabled(false);

	}

	public void focusInput() {
		this.input.setFocus();
	}

	public void setInputEnabled(boolean enabled) {
		this.input.setEnabled(enabled);
	}

	public void initialize() {
		this.refresh(false);
	}

	public boolean canSend() {
		// Base answer; subclasses override this to allow sending.
		return false;
	}
}
