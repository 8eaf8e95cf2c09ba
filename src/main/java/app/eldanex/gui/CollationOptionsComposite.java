/*
 * Shows a checkbox that turns a custom collation on and, below it, nine option rows
 * (ComboSelector) that are enabled only while it is on. The option values live in
 * collationDocument. setCollation replaces them with a sanitized copy, runs the refresh callbacks
 * and hands getCollation's result to the change listeners. getCollation gives out the document
 * only when it survives sanitize and a JSON round trip unchanged. For persistence, saveState
 * records the flag and each row's value, and the restoring constructor reapplies them and fires
 * Selection on every combo so whatever listens on them sees the restored choices.
 */
package app.eldanex.gui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public final class CollationOptionsComposite extends Composite implements StatefulComponent {

    private final org.eclipse.swt.widgets.Composite optionsHolder;
    /**
     * Holds the rows in constructor order. getParams, applyState, refreshRows and the restore loop
     * all iterate it, so its keys define the saved state's keys.
     */
    private final List<ComboSelector> optionRows;
    final org.eclipse.swt.widgets.Button customCollationCheckbox;

    /**
     * May be null, and notifyOverallFocus then does nothing; the public two-argument constructor
     * always passes null.
     */
    private final Runnable overallFocusCallback;

    /**
     * Read by refreshRows, getCollation and saveState; in this class only setCollation and the
     * restoring constructor assign it.
     */
    boolean useCustomCollation = false;
    /**
     * Final and mutated in place: setCollation clears and refills it, and getCollation returns a
     * parsed copy rather than this instance.
     */
    final Document collationDocument = new Document();
    /**
     * A set, so adding the same consumer twice registers it once; each one receives the Optional
     * from getCollation, in no fixed order.
     */
    private final Set<Consumer> changeListeners = new HashSet<>();
    /**
     * Package-private so other classes here can add callbacks; the constructor adds one that syncs
     * the checkbox and row enabling to useCustomCollation.
     */
    final Set<Runnable> refreshCallbacks = new HashSet<>();
    /**
     * Only markChanged assigns it, and only to true, so once set it stays true for this
     * component's lifetime.
     */
    private boolean changed;

    private static final String COMPOSITE_TYPE = "CollationOptionsComposite";

    /**
     * Prefers a component rebuilt from saved state, with the same arguments packed under the
     * parent, style and overallFocus keys; only when that yields null does it build a fresh one
     * and register it.
     */
    public static CollationOptionsComposite create(org.eclipse.swt.widgets.Composite parent, int style, Runnable overallFocusCallback) {
        ArgumentMap args = new ArgumentMap("parent", parent, "style", style, "overallFocus", overallFocusCallback);
        CollationOptionsComposite collation = (CollationOptionsComposite)StatefulComponent.restoreFromState(CollationOptionsComposite.class, args);
        if (collation == null) {
            collation = new CollationOptionsComposite(parent, style, overallFocusCallback);
            collation.registerComponent();
        }
        return collation;
    }

    public CollationOptionsComposite(org.eclipse.swt.widgets.Composite parent, int style) {
        this(parent, style, null);
    }

    private CollationOptionsComposite(org.eclipse.swt.widgets.Composite parent, int style, Runnable overallFocusCallback) {
        super(parent, style);
        this.overallFocusCallback = overallFocusCallback;
        // Two columns: the checkbox spans both, and the options holder spans both beneath it.
        this.setLayout(GridLayoutBuilder.create().margins(0, 8).columns(2).build());
        customCollationCheckbox = t3.utils.swt.SwtUtils.createCheckbox(this);
        customCollationCheckbox.setText("Use custom collation");
        customCollationCheckbox.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
        customCollationCheckbox.addFocusListener(new CollationFocusListener(this));
        customCollationCheckbox.addSelectionListener(new CollationToggleListener(this));
        optionsHolder = new org.eclipse.swt.widgets.Composite(this, SWT.NONE);

        customCollationCheckbox.addSelectionListener(new SelectionRefreshListener(this));
        // Runs on each runRefreshCallbacks, pulling the checkbox and row enabling back in line
        // with useCustomCollation after setCollation changes it.
        refreshCallbacks.add((Runnable) () -> {
            customCollationCheckbox.setSelection(useCustomCollation);
            refreshRows();
        });

        optionsHolder.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
        optionsHolder.setLayout(GridLayoutBuilder.create().margins(20, 5).columns(2).build());
        optionRows = new LinkedList<>();

        // Four rows take their choices from booleanOptions; the other five use maps from the
        // collation helper classes.
        ComboSelector localeSelector = new ComboSelector(this, optionsHolder, "Locale:", "locale", t3.eldanex.gui.index.collation.CollationLocales.LOCALES, "locale");
        ComboSelector strengthSelector = new ComboSelector(this, optionsHolder, "Strength:", "strength", t3.eldanex.gui.index.collation.CollationStrength.getStrengthMapForDropDownOptions(), "strength");
        ComboSelector caseLevelSelector = new ComboSelector(this, optionsHolder, "Use Case-Level:", "caseLevel", booleanOptions(), "caseLevel");
        ComboSelector caseFirstSelector = new ComboSelector(this, optionsHolder, "Case-First:", "caseFirst", t3.eldanex.gui.index.collation.CollationCaseFirst.getCaseFirstMapForDropdown(), "caseFirst");
        ComboSelector numericOrderingSelector = new ComboSelector(this, optionsHolder, "Numeric Ordering:", "numericOrdering", booleanOptions(), "numericOrdering");
        ComboSelector alternateSelector = new ComboSelector(this, optionsHolder, "Alternate:", "alternate", t3.eldanex.gui.index.collation.CollationAlternate.getAlternateMapForDropdown(), "alternate");
        ComboSelector maxVariableSelector = new ComboSelector(this, optionsHolder, "Max-Variable:", "maxVariable", t3.eldanex.gui.index.collation.CollationMaxVariable.getMaxVariableMapForDropDown(), "maxVariable");
        ComboSelector backwardsSelector = new ComboSelector(this, optionsHolder, "Backwards:", "backwards", booleanOptions(), "backwards");
        ComboSelector normalizationSelector = new ComboSelector(this, optionsHolder, "Normalization:", "normalization", booleanOptions(), "normalization");

        optionRows.add(localeSelector);
        optionRows.add(strengthSelector);
        optionRows.add(caseLevelSelector);
        optionRows.add(caseFirstSelector);
        optionRows.add(numericOrderingSelector);
        optionRows.add(alternateSelector);
        optionRows.add(maxVariableSelector);
        optionRows.add(backwardsSelector);
        optionRows.add(normalizationSelector);

        // useCustomCollation starts false, so every row begins disabled.
        refreshRows();
    }

    /**
     * Enables or disables all rows together from the flag; unlike updateControls it goes through
     * each ComboSelector rather than the holder's raw children.
     */
    final void refreshRows(){
        for(ComboSelector comboSelector: optionRows){
            comboSelector.setEnabled(useCustomCollation);
        }

    }

    /**
     * Builds the widgets from the packed create arguments, then overlays the saved flag and combo
     * selections.
     */
    private CollationOptionsComposite(GuiComponentState state, ArgumentMap args) {
        this((org.eclipse.swt.widgets.Composite)args.get("parent"), (Integer)args.get("style"), (Runnable)args.get("overallFocus"));

        // A state without the flag leaves it false.
        if (state.get("useCustomCollation") != null) {
            useCustomCollation = (boolean) state.get("useCustomCollation");
        }

        // version 1 states keep each combo under its own key
        if (state.getVersion() == 1) {
            // All selections are made first and only then does one Selection event fire per combo,
            // so listeners see a complete set of restored choices.
            optionRows.forEach((selector) -> {
                bindCombo(selector.combo, selector.key);
            });

            completeRestore();
        } else {
            // Later versions keep every index inside the collationParams map that saveState
            // writes.
            applyState(state);
        }

        // The flag may have been restored after the constructor's refreshRows ran, so the checkbox
        // and rows are synced again at the end.
        customCollationCheckbox.setSelection(useCustomCollation);
        refreshRows();
    }

    final void markChanged() {
        changed = true;
    }

    /**
     * Selects the combo entry whose index the state being restored keeps under the key (version 1
     * states), the first entry when there is none.
     */
    private void bindCombo(Combo combo, String key) {
        ComponentState state = StatefulComponent.current();
        Object index = state == null ? null : state.get(key);
        // With no current state, or a key holding a non-number, the index is 0; a saved 2 under
        // strength selects the third entry.
        combo.select(index instanceof Number ? ((Number) index).intValue() : 0);
    }

    /**
     * Fires Selection on every combo after a restore, so the collation document follows the
     * restored choices.
     */
    private void completeRestore() {
        optionRows.forEach(selector -> selector.combo.notifyListeners(SWT.Selection, null));
    }

    /**
     * Tells the state framework that what {@link #saveState()} returns has changed.
     */
    final void notifyStateChanged() {
        notifyChanged();
    }

    /**
     * Enables the option labels and combos only while the custom collation is on.
     */
    final void updateControls() {
        // Guards against calls arriving after the widget tree is disposed, where getChildren would
        // throw.
        if (optionsHolder.isDisposed()) {
            return;
        }
        for (Control control : optionsHolder.getChildren()) {
            control.setEnabled(useCustomCollation);
        }
    }

    /**
     * A missing collationParams map changes nothing. Otherwise every row is set, with a missing
     * key selecting entry 0, and Selection fires right after each select.
     */
    void applyState(GuiComponentState state) {
        Map map = (Map)state.get("collationParams");
        if (map != null) {
            this.optionRows.stream().forEach(comboSelector -> {
                comboSelector.combo.select(map.get(comboSelector.key) != null ? (Integer)map.get(comboSelector.key) : 0);
                comboSelector.combo.notifyListeners(SWT.Selection, null);
            });
        }
    }


    /**
     * A new LinkedHashMap on each call keeps the display order not set, false, true; "(not set)"
     * maps to an empty string rather than a Boolean.
     */
    private Map booleanOptions() {
        final Map map = new LinkedHashMap<>();

        map.put("(not set)", "");
        map.put("false", Boolean.FALSE);
        map.put("true", Boolean.TRUE);
        return map;
    }

    final void notifyOverallFocus() {
        if (overallFocusCallback != null) {
            overallFocusCallback.run();
        }
    }

    /**
     * Empty while the custom collation is off. Otherwise a copy is compared with its sanitized
     * form after a JSON round trip. For example, a locale not among the LOCALES values is dropped
     * by sanitize, the two documents differ, and the result is empty with an error logged.
     */
    public Optional getCollation() {
        if (useCustomCollation) {
            // Parsing the JSON yields a copy, so callers never hold collationDocument itself.
            Document originalDocument = Document.parse(collationDocument.toJson());

            // the document must survive sanitizing and a JSON round trip unchanged
            Document sanitizedDocument=sanitize(originalDocument);
            // The sanitized form is round-tripped too, so the equality check compares values as
            // JSON parsing produces them on both sides.
            Document compareSanitizeDocument=Document.parse(sanitizedDocument.toJson());
            if(originalDocument.equals(compareSanitizeDocument)) {
                return Optional.of(originalDocument);
            } else {
                Logger.error("Integrity test for collation document serialization failed.");
                return Optional.empty();
            }
        } else {
            return Optional.empty();
        }
    }

    private void runRefreshCallbacks() {
        refreshCallbacks.forEach(Runnable::run);
    }

    final void notifyChangeListeners() {
        // Computed once, so every listener gets the same Optional instance.
        Optional collationOptions = getCollation();
        changeListeners.forEach(changeListener->changeListener.accept(collationOptions));
    }

    public boolean isChanged() {
        return changed;
    }

    public void addChangeListener(Consumer consumer) {
        changeListeners.add(consumer);
    }

    public void setCollation(Document document) {
        // Cleared first, so no option survives from the previous collation even when the new
        // document lacks it.
        collationDocument.clear();
        if(document!=null) {
            useCustomCollation=true;
            // Only recognised keys with valid values are copied, so unknown fields in the passed
            // document are dropped.
            collationDocument.putAll(sanitize(document));
        }else {
            useCustomCollation=false;
        }
        // Order: the state framework first, then refresh callbacks so the checkbox and rows
        // reflect the flag, then listeners with the resulting collation.
        notifyStateChanged();
        runRefreshCallbacks();
        notifyChangeListeners();
    }

    /**
     * StringUtils.strip removes any run of single or double quotes at both ends, so '"en"' becomes
     * en, and a null value returns null.
     */
    public static String stripQuotes(String value) {
        return StringUtils.strip(value, "'\"");
    }

    /**
     * Keeps only the nine known options. String values lose their surrounding quotes and must pass
     * their option's check, strength must pass hasStrength, and booleans are copied unchecked. The
     * typed getters cast, so a key holding another type throws ClassCastException instead of being
     * skipped.
     */
    private Document sanitize(Document document){
        Document sanitizedDocument=new Document();
        Optional.ofNullable(document.getString("locale")).ifPresent((value)->{
            String localVal= CollationOptionsComposite.stripQuotes(value);
            // Checked against the map's values, not its keys.
            if (t3.eldanex.gui.index.collation.CollationLocales.LOCALES.containsValue(localVal)){
               sanitizedDocument.put("locale",localVal);
            }
        });
        Optional.ofNullable(document.getInteger("strength")).ifPresent((strength)->{
            if(t3.eldanex.gui.index.collation.CollationStrength.hasStrength(strength)) {
                sanitizedDocument.put("strength",strength);
            }
        });
        Optional.ofNullable(document.getString("caseFirst")).ifPresent((value)->{
            String caseFirstVal=CollationOptionsComposite.stripQuotes(value);
            if(t3.eldanex.gui.index.collation.CollationCaseFirst.hasCaseFirst(caseFirstVal)) {
                sanitizedDocument.put("caseFirst",caseFirstVal);
            }
        });
        Optional.ofNullable(document.getBoolean("caseLevel")).ifPresent((value)->{
            sanitizedDocument.put("caseLevel",value);
        });
        Optional.ofNullable(document.getBoolean("numericOrdering")).ifPresent((value)->{
            sanitizedDocument.put("numericOrdering",value);
        });
        Optional.ofNullable(document.getString("alternate")).ifPresent((value)->{
            String altVal=CollationOptionsComposite.stripQuotes(value);
            if(t3.eldanex.gui.index.collation.CollationAlternate.hasAlternate(altVal)){
                sanitizedDocument.put("alternate",altVal);
            }
        });
        Optional.ofNullable(document.getString("maxVariable")).ifPresent((value)->{
            String maxVariableVal=CollationOptionsComposite.stripQuotes(value);
            if(t3.eldanex.gui.index.collation.CollationMaxVariable.hasMaxVariable(maxVariableVal)){
                sanitizedDocument.put("maxVariable",maxVariableVal);
            }
        });
        Optional.ofNullable(document.getBoolean("backwards")).ifPresent((value)->{
            sanitizedDocument.put("backwards",value);
        });
        Optional.ofNullable(document.getBoolean("normalization")).ifPresent((value)->{
            sanitizedDocument.put("normalization",value);
        });
        return sanitizedDocument;
    }

    /**
     * Column 0 gets the widest preferred label width and column 1 the widest combo width; labels
     * of 80 and 120 pixels give 120. Other control types are ignored.
     */
    public int[] computeColumnWidths() {
        int[] widths = new int[]{0, 0};

        for (Control control : optionsHolder.getChildren()) {
            if (control instanceof Label) {
                widths[0] = Math.max(widths[0], control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            } else if (control instanceof Combo) {
                widths[1] = Math.max(widths[1], control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            }
        }

        return widths;
    }

    /**
     * Expects at least two entries, as computeColumnWidths returns. It replaces each label's and
     * combo's layout data, which takes effect at the holder's next layout.
     */
    public void applyColumnWidths(int[] widths) {
        for (Control control : optionsHolder.getChildren()) {
            if (control instanceof Label) {
                control.setLayoutData(GridDataBuilder.create().hint(widths[0], SWT.DEFAULT).build());
            } else if (control instanceof Combo) {
                control.setLayoutData(GridDataBuilder.create().grab(true, false).hint(widths[1], SWT.DEFAULT).build());
            }
        }
    }

    /**
     * Combos only; labels keep their current layout data.
     */
    public void setComboWidth(int width) {
        for (Control control : optionsHolder.getChildren()) {
            if (control instanceof Combo) {
                control.setLayoutData(GridDataBuilder.create().grab(true, false).hint(width, SWT.DEFAULT).build());
            }
        }
    }

    public void disable() {
        customCollationCheckbox.setEnabled(false);
        for (ComboSelector comboSelector : optionRows) {
            comboSelector.setEnabled(false);
        }
    }

    /**
     * Passing true enables every row regardless of useCustomCollation; refreshRows restores the
     * flag-driven state.
     */
    public void setAllEnabled(boolean enabled) {
        customCollationCheckbox.setEnabled(enabled);
        for (ComboSelector comboSelector : optionRows) {
            comboSelector.setEnabled(enabled);
        }
    }

    public static String getSubordinateStateKey() {
        return "collationOptionsComposite";
    }

    /**
     * Maps each option key to its row's selection index in a HashMap, the shape that applyState
     * reads back from collationParams.
     */
    public Map getParams(){
        Map optionsMap = new HashMap();
        optionRows.stream().forEach(comboSelector -> {
            Integer value = comboSelector.getSelectionIndex();
            optionsMap.put(comboSelector.key, value);
        });
        return optionsMap;
    }

    /**
     * Writes the flag, plus the per-row values from getParams, under the keys the restoring
     * constructor reads for states that are not version 1.
     */
    public final GuiComponentState saveState() {
        GuiComponentState state = new GuiComponentState();
        state.put("useCustomCollation", useCustomCollation);
        Map optionMap = getParams();
        state.put("collationParams", optionMap);
        return state;
    }

    @Override
    public ComponentState captureState() {
        return saveState();
    }



}
