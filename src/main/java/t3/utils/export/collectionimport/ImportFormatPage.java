/*
 * Builds a wizard page that shows one selection card for each visible import type and records the
 * chosen type in selectedFormat. Cards whose app feature is unavailable are disabled, and the
 * first available card is preselected. When the edition is upgradeable, an upgrade prompt is
 * added; its callback disposes all of the page's children and calls createPageContent again, so
 * feature availability is re-evaluated.
 */
package t3.utils.export.collectionimport;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import app.utils.DateFormatter;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import t3.utils.export.ui.format.cards.CardContainer;
import t3.utils.export.ui.format.cards.CardContent;
import t3.utils.export.ui.format.cards.SelectionCard;
import t3.utils.export.ui.UpgradePrompt;
import t3.utils.gui.UpgradeLinks;
import t3.utils.gui.wizard.BaseWizardPage;

public class ImportFormatPage extends BaseWizardPage {
    private ImportType selectedFormat;

    public ImportFormatPage() {
        super("import_format_page");
        setTitle("Import format");
        setDescription("To start the import process, please select an input format");
    }

    @Override
    protected void createPageContent(Composite parent) {
        // Both the shell and the page parent get zero-spacing fill layouts, so the header and the
        // card container sit edge to edge.
        getShell().setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults().spacing(0, 0).create());
        parent.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults().spacing(0, 0).create());
        
        createHeader(parent, getTitle(), getDescription());
        
        final CardContainer container = new CardContainer(parent, SWT.NONE);
        container.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
                                          .extendedMargins(15, 15, 0, 6)
                                          .margins(-1, 15)
                                          .create());
        container.setLayoutData(t3.utils.swt.GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        
        // The flag is true when the edition is upgradeable, despite its name. It decides both
        // whether the upgrade prompt appears and whether locked cards get a note.
        boolean ultimate = FeatureFlags2.getEdition().isUpgradeable();
        if(ultimate) {
            new UpgradePrompt(container, "enjoy more import formats", () -> {
                Control[] children = parent.getChildren();
                for(Control c : children) {
                    c.dispose();
                }
                createPageContent(parent);
                parent.layout(true, true);
            });
        }
                                          
        addFormatOptions(ultimate, container);
    }
    
    /**
     * Cards follow the order of getVisibleFormats. If no type has its feature, selectedFormat
     * stays null.
     */
    private void addFormatOptions(boolean ultimate, CardContainer container) {
        boolean selected = false;
        for(ImportType type : getVisibleFormats()) {
            String description = "";
            // A type with no app feature counts as available.
            boolean hasFeature = (type.getAppFeature() == null || FeatureFlags2.hasFeature(type.getAppFeature()));
            // The upgrade note is added only when the edition is not upgradeable and the feature
            // is missing; otherwise the note stays blank.
            if(!ultimate && !hasFeature) {
                description = DateFormatter.format(UpgradeLinks.forFeature(type.getAppFeature(), "import-wizard"));
            }
            SelectionCard button = new SelectionCard(container, CardContent.of(type.getDescriptionTitle(), type.getDescriptionExtra())
                    .withNote(description)
                    .build());
            addFormatButton(type, hasFeature, button);
            // Only the first available card is selected; later cards keep their default state
            // until clicked.
            if(!selected && hasFeature) {
                selected = true;
                button.setSelected(true);
                button.refresh();
                
                setSelectedFormat(type);
            }
        }
    }

    /**
     * While the ROBO flag is on, only BSON_ARCHIVE and BSON_FOLDER are offered. Otherwise all
     * ImportType values are shown in declaration order.
     */
    private static ImportType @NotNull [] getVisibleFormats() {
        ImportType[] types;
        if (FeatureFlags.ROBO.isEnabled()) {
            types = Arrays.stream(ImportType.values())
                    .filter(it -> it == ImportType.BSON_ARCHIVE || it == ImportType.BSON_FOLDER)
                    .toArray(ImportType[]::new);
        } else {
            types = ImportType.values();
        }
        return types;
    }

    /**
     * Only available cards get a select handler; unavailable cards are disabled and cannot change
     * selectedFormat.
     */
    private void addFormatButton(ImportType type, boolean hasFeature, SelectionCard button) {
        if(hasFeature) {
            button.onSelect((Consumer<SelectionCard>) clicked -> setSelectedFormat(type));
        } else {
            button.setEnabled(false);
        }
    }

    private void setSelectedFormat(ImportType selectedFormat) {
        this.selectedFormat = selectedFormat;
    }
    
    public ImportType getSelectedFormat() {
        return selectedFormat;
    }
}
