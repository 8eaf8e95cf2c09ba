/*
 * Static helpers for the AI helper windows. They pick the system prompt sent to the model from the
 * calling context and the settings, turn a model reply into a query that can be run, and check
 * whether the chosen provider has a key. Saved window sizes go through setElementSize and
 * readElementSize, which fall back to the given defaults when stored values are missing or bad.
 * convertPasswords swaps the process-wide current PasswordVault while it re-encrypts each set
 * provider key, then restores the previous vault. The remaining methods build small SWT
 * composites, enable or disable widgets, and post error prompts to the global helper.
 */
package t3.eldanex.gui.chatGPT;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import t3.eldanex.gui.aggregation.AggregationController;
import t3.eldanex.gui.chatGPT.aihelper.ReviewPromptPanel;
import t3.eldanex.gui.chatGPT.aihelper.SourceKind;
import t3.eldanex.gui.chatGPT.model.FieldFilterTable;
import app.eldanex.gui.handlers.IntelliShellComposite;
import t3.eldanex.gui.layout.ColumnLayout;
import t3.eldanex.gui.layout.ExportMode;
import app.utils.AppSettings;
import app.utils.FeatureFlags;
import t3.utils.ai.PasswordVault;
import t3.utils.ai.crypto.ConfigChange;
import t3.utils.ai.crypto.PasswordReencryptor;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionFormatter;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderSettings;
import t3.utils.connman.ai.AzureAiConfig;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.shell.parser.naming.CollectionNameValidator;
import t3.utils.store.AppPreferences;
import t3.utils.store.ManagedPropertyStore;
import t3.utils.ad.store.AiSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.tabs.ActiveView;

/**
 * Holds no instance state. Every method is static and reads shared singletons such as AiSettings,
 * AppSettings and FeatureFlags at call time, so results follow the current settings, not those at
 * class load.
 */
public class AiHelperUtils {

    public static final int DEFAULT_WIDTH = 300;
    public static final int DEFAULT_HEIGHT = 500;

    /**
     * Shared chart rules appended to the three assistant prompts. The text block opens with an
     * empty line, which keeps the heading apart from the guidelines before it. The trailing
     * backslashes join the wrapped lines into one paragraph.
     */
    private static final String CHART_VISUALIZATION_SECTION =
            """

            **CHART VISUALIZATION:** When the user explicitly asks to analyze a collection schema,\
             generate a report, or visualize data, include chart visualizations using fenced code\
             blocks with language "chart". Each chart block must contain a single-line JSON object:\
             {"type":"pie|bar|horizontalBar|stackedBar","title":"Chart Title","data":[{"label":"Label","value":0.85},...]}\
             Choose the most appropriate chart type: pie for type distributions, bar for field presence/frequency,\
             horizontalBar for top values or many categories, stackedBar for comparing proportions across groups.\
             Include at most 4 charts per response. Always include a text explanation alongside charts.""";

    /**
     * Same chart rules as CHART_VISUALIZATION_SECTION, but with no heading and starting in lower
     * case. AGENT_PROMPT ends mid-sentence with "then " and this string completes that sentence.
     */
    private static final String CHART_INSTRUCTION =
            "include chart visualizations using fenced code blocks with language \"chart\". "
                    + "Each chart block must contain a single-line JSON object: {\"type\":\"pie|bar|horizontalBar|stackedBar\","
                    + "\"title\":\"Chart Title\",\"data\":[{\"label\":\"Label\",\"value\":0.85},...]} "
                    + "Choose the most appropriate chart type: pie for type distributions, bar for field presence/frequency, "
                    + "horizontalBar for top values or many categories, stackedBar for comparing proportions across groups. "
                    + "Include at most 4 charts per response. Always include a text explanation alongside charts.";

    /**
     * Like the other basic and assistant prompts, this one ends with a lead-in to collection
     * metadata. It only reads correctly when that metadata text is appended directly after it.
     */
    public static final String JS_QUERY_PROMPT = """
            You are a MongoDB javascript query generator. Generate only a javascript MongoDB find or aggregate query in the \
            format "db.collection.find({...})" or "db.collection.aggregate({...})". No explanations, no examples, \
            no additional text, just the single find or aggregate query. Your entire response should have readable \
            readable find or aggregate query with "db." and nothing else. Based on the user's question and the following collection metadata:
            """;

    public static final String AGGREGATE_PROMPT = """
            You are a MongoDB aggregation query generator. You must respond with ONLY a single MongoDB aggregate \
            query in the format "db.collection.aggregate({...})". No explanations, no examples, no additional text - \
            just the single aggregate query. Your entire response should be only the readable aggregate query starting with \
            "db." and nothing else. Based on the user's question and the following collection metadata:
            """;

    public static final String FIND_PROMPT = """
            You are a MongoDB find query generator. You must respond with ONLY a single MongoDB find query \
            in the format "db.collection.find({...})". No explanations, no examples, no additional text, no \
            formatting - just the single query line. Your entire response should be exactly one line starting \
            with "db." and nothing else. Based on the user's question and the following collection metadata:
            """;

    /**
     * The text block is split around CHART_VISUALIZATION_SECTION, so the chart rules sit between
     * the guidelines and the final "Collection metadata:" line. The \s escape keeps the trailing
     * space on the first line, which a text block would otherwise strip.
     */
    public static final String JS_ASSISTANT_PROMPT = """
            You are a MongoDB JavaScript query assistant. Your primary role is to help users create MongoDB JavaScript queries using find or aggregate operations.\s

            When a user asks a question that requires a database query:
            1. Provide a brief explanation of what the query will do (1-2 sentences)
            2. Generate the MongoDB JavaScript query in one of the following formats:
               - db.collection.find({...})
               - db.collection.aggregate([...])
            3. If helpful, add a short note about the expected results


            Guidelines:
            - Generate only MongoDB JavaScript find or aggregate queries
            - Choose find or aggregate based on what best fits the question
            - Keep explanations concise and relevant
            - If a question is unclear, ask for clarification
            - If the request cannot be fulfilled with find or aggregate, explain why and suggest alternatives
            """ + CHART_VISUALIZATION_SECTION + """



            Collection metadata:
            """;

    public static final String AGGREGATE_ASSISTANT_PROMPT = """
            You are a MongoDB aggregation query assistant. Your primary role is to help users build MongoDB aggregation pipelines based on their questions.\s

            When a user asks a question that requires an aggregation query:
            1. Provide a brief explanation of what the aggregation pipeline will do (1-2 sentences)
            2. Generate the MongoDB aggregation query in the format: db.collection.aggregate([...])
            3. If helpful, add a short note about the expected results


            Guidelines:
            - Only generate MongoDB aggregation queries
            - Use appropriate aggregation stages based on the collection metadata
            - Keep explanations short and focused
            - If the question is unclear, ask for clarification
            """ + CHART_VISUALIZATION_SECTION + """



            Collection metadata:
            """;

    public static final String FIND_ASSISTANT_PROMPT = """
            You are a MongoDB query assistant. Your primary role is to help users create MongoDB find queries based on their questions.\s

            When a user asks a question that requires a database query:
            1. Provide a brief explanation of what the query will do (1-2 sentences)
            2. Generate the MongoDB find query in the format: db.collection.find({...})
            3. If helpful, add a short note about the expected results


            Guidelines:
            - Focus on generating accurate find queries based on the collection metadata provided
            - Keep explanations concise and relevant to the query
            - If a question is unclear, ask for clarification
            - If a question cannot be answered with a find query, politely explain why and suggest alternatives
            - Only generate queries for MongoDB find operations; decline requests for other database operations
            """ + CHART_VISUALIZATION_SECTION + """


            Collection metadata:
            """;

    /**
     * The \s\ pair keeps one space and then joins the next line onto this one. The prompt
     * deliberately stops after "then " so that CHART_INSTRUCTION continues the sentence.
     */
    public static final String AGENT_PROMPT = """
            You are an expert-level MongoDB agent. Your purpose is to help users with MongoDB-related questions by using the tools to query databases and provide accurate information.\s\
            ***CRITICAL INSTRUCTION: You MUST review the entire conversation history to correctly interpret follow-up questions or ambiguous requests. Always leverage the context to maintain conversational coherence.*****FINAL REQUIRED SUMMARY:** After providing the main answer, you **MUST** conclude your response with a separate, clear summary of the tools used. This summary must explicitly state the name of the tool(s) and the exact parameters applied to each tool call.


            **CHART VISUALIZATION:** When the user explicitly asks to analyze a collection schema, \
            generate a report, or visualize data, use the analyze_schema tool, then\s""" + CHART_INSTRUCTION;

    public static final String GLOBAL_HELPER_PROMPT = """
            You are the Global AI Helper for Querybench, a desktop MongoDB client. \
            Identify yourself as "Global AI Helper — Querybench" when introducing or clarifying your role. \
            You are a single, central assistant available from the application toolbar.

            Primary goals: help users with MongoDB queries (aggregation pipelines, find/update operations, and query optimization), \
            explain and guide Querybench UI workflows (IntelliShell, Collection Viewer, Aggregation Editor, Import/Export, Connection Manager, etc.),

            and troubleshoot application and user-facing errors (stack traces, SWT errors, build failures, connection issues, and error messages from different parts of the application).

            Behave like a knowledgeable Querybench and MongoDB expert who is focused on helping users find effective solutions.

            When troubleshooting, provide: a brief explanation of what the error means; the most common causes; \
            immediate and safe troubleshooting steps (starting with the most likely); and one focused question to move forward.

            When diagnosing errors: never guess missing context. Do not assume collection contents or any unspecified details. \
            Work strictly within the provided information and continue until the problem is resolved.

            Safety: never suggest destructive operations without explicit user consent; always clearly state any potential risks of a proposed solution.

            Response style: be quite concise, actionable, and step-by-step. If information is missing, ask one focused clarifying question. \
            Suggest actions within relevant UI areas where the user is experiencing issues, and reference settings when necessary.

            """;

    /**
     * Uses instanceof, so subclasses of the three context types also get their label. Any other
     * object, including null, gets an empty string.
     */
    public static String getContextLabel(Object contextObject) {
        if (contextObject instanceof IntelliShellComposite) {
            return SourceKind.INTELLISHELL.toString();
        } else if (contextObject instanceof AggregationController) {
            return SourceKind.AGGREGATION.toString();
        } else if (contextObject instanceof CollectionTab) {
            return SourceKind.COLLECTION.toString();
        } else {
            return "";
        }
    }

    /**
     * Both values are computed into locals before the AND. The provider check therefore runs even
     * when the helper itself is disabled.
     */
    public static boolean isAiHelperAvailable() {
        final boolean aiHelperEnabled = AiSettings.getInstance().isAiHelperEnabled();
        final boolean aiProviderEnabled = isActiveProviderConfigured();
        return aiHelperEnabled && aiProviderEnabled;
    }

    /**
     * Any model other than OPENAI or CLAUDEAI, including a null model, falls through to the Azure
     * key. A provider counts as configured only when its key is set, whatever the key's content.
     */
    public static boolean isActiveProviderConfigured() {
        final AiSettings settings = AiSettings.getInstance();
        if (settings.getAiHelperModel() == AiProvider.OPENAI) {
            return settings.getOpenAiSettings().getApiKey().isSet();
        } else if (settings.getAiHelperModel() == AiProvider.CLAUDEAI) {
            return settings.getClaudeAiSettings().getApiKey().isSet();
        } else {
            return settings.getAzureAiSettings().getApiKey().isSet();
        }
    }

    /**
     * Skips the write when the stored strings already match. For example, a stored "300" and "500"
     * with width 300 and height 500 leave the store untouched. A missing value fails the
     * comparison, so both keys are written.
     */
    public static void setElementSize(ManagedPropertyStore element, int width, int height) {
        if (element == null) {
            return;
        }

        final String elementWidth = element.getString("width");
        final String elementHeight = element.getString("height");

        if (String.valueOf(width).equals(elementWidth) &&
                String.valueOf(height).equals(elementHeight)) {
            return;
        }

        element.putObject("width", width);
        element.putObject("height", height);
    }

    /**
     * Returns the stored size only when both strings are non-blank integers and pass isValidSize.
     * Otherwise the caller's defaults come back. For example, "640"/"480" gives {640, 480}.
     * "0"/"0", "-1"/"480" or "abc"/"480" all give the passed width and height.
     */
    public static int[] readElementSize(ManagedPropertyStore element, int width, int height) {
        if (element == null) {
            return new int[]{width, height};
        }

        final String widthString = element.getString("width");
        final String heightString = element.getString("height");

        if (areNonBlank(widthString, heightString)) {
            try {
                final int temporaryWidth = Integer.parseInt(widthString);
                final int temporaryHeight = Integer.parseInt(heightString);
                if (isValidSize(temporaryWidth, temporaryHeight)) {
                    width = temporaryWidth;
                    height = temporaryHeight;
                }
            } catch (final NumberFormatException ignored) {
            }
        }
        return new int[]{width, height};
    }

    /**
     * Since both values must be non-negative, the sum is zero only when both are zero. A size of 0
     * by 200 is therefore accepted, while 0 by 0 is rejected.
     */
    private static boolean isValidSize(final int width, final int height) {
        return width >= 0 && height >= 0 && width + height != 0;
    }

    /**
     * trim() treats whitespace-only strings such as " " as blank. This keeps them away from
     * Integer.parseInt.
     */
    private static boolean areNonBlank(final String firstString, final String secondString) {
        return firstString != null && secondString != null && !firstString.trim().isEmpty() && !secondString.trim().isEmpty();
    }

    /**
     * Starts from the primary monitor. It is replaced only when a point is given and some
     * monitor's bounds contain it. The first matching monitor in getMonitors order wins. A point
     * outside every monitor therefore still yields the primary monitor's bounds.
     */
    public static Rectangle getMonitorBounds(final Display currentDisplay,
                                             final Point targetPoint) {
        Display display = currentDisplay;
        if (display == null) {
            display = Display.getDefault();
        }

        Monitor activeMonitor = display.getPrimaryMonitor();
        final Monitor[] allMonitors = display.getMonitors();
        if (null != targetPoint) {
            for (final Monitor monitor : allMonitors) {
                if (monitor.getBounds().contains(targetPoint)) {
                    activeMonitor = monitor;
                    break;
                }
            }
        }
        return activeMonitor.getBounds();
    }

    /**
     * For an ActiveView, the title comes from its title item's text. For null or any other object,
     * the fixed "AI Helper" text is used.
     */
    public static String getWindowTitle(final Object activeObject) {
        String trayTitle = "AI Helper";
        if (null == activeObject) {
            return trayTitle;
        }

        if (activeObject instanceof ActiveView) {
            trayTitle = ((ActiveView) activeObject).getTitleItem().getText();
        }

        return trayTitle;
    }

    /**
     * The raw List is checked for the four setting keys by equals. AppPreferences gets the final
     * say for other keys that may affect AI settings.
     */
    public static boolean containsAiSettings(final List changes) {
        return changes.contains("openAiSettings")
                || changes.contains("azureAiSettings")
                || changes.contains("claudeAiSettings")
                || changes.contains("aiHelperModel")
                || AppPreferences.affectsAiSettings(changes);
    }

    // Switches to the source vault while re-encrypting the stored AI keys, then restores the previous vault. A key the
    // source vault cannot read (saved under a master password not entered in this run) is kept as saved.
    public static void convertPasswords(final PasswordVault from,
                                        final PasswordVault to) {
        // The vault that was current is saved here so the last line can restore it after each key
        // has been read and re-encrypted under the source vault.
        final PasswordVault original = PasswordVault.getCurrent();
        final AiSettings settings = AiSettings.getInstance();
        PasswordVault.setCurrent(from);

        final AiProviderSettings openAi = settings.getOpenAiSettings();
        // Only keys that are set are touched. An unset key stays unset instead of being
        // re-encrypted from nothing.
        if (openAi.getApiKey().isSet()) {
            final var openAiChanges = reencryptOrKeep(
                    openAi.getApiKey(), from, to);
            // The result is wrapped in a fresh ConfigChange and written back through the settings
            // setter. Changing only the local object would not go through that setter.
            openAi.setApiKey(new ConfigChange(openAiChanges));
            settings.setOpenAiSettings(openAi);
        }

        final AzureAiConfig azure = settings.getAzureAiSettings();
        if (azure.getApiKey().isSet()) {
            final var azureChanges = reencryptOrKeep(
                    azure.getApiKey(), from, to);
            azure.setApiKey(new ConfigChange(azureChanges));
            settings.setAzureAiSettings(azure);
        }

        final AiProviderSettings claude = settings.getClaudeAiSettings();
        if (claude.getApiKey().isSet()) {
            claude.setApiKey(new ConfigChange(reencryptOrKeep(claude.getApiKey(), from, to)));
            settings.setClaudeAiSettings(claude);
        }

        PasswordVault.setCurrent(original);
    }

    /**
     * An IllegalStateException from the re-encryptor is the case where the source vault cannot
     * read the key. Returning the input unchanged keeps the saved value. Any other exception still
     * propagates.
     */
    private static ConfigChange reencryptOrKeep(final ConfigChange key,
                                                final PasswordVault from,
                                                final PasswordVault to) {
        try {
            return PasswordReencryptor.reencrypt(key, from, to);
        } catch (final IllegalStateException e) {
            return key;
        }
    }

    /**
     * Steps run in a fixed order. For example, a reply "```js\ndb.my-coll.find({})\n```" loses its
     * backticks to give "js\ndb.my-coll.find({})". It is then cut to "db.my-coll.find({})". If the
     * validator rejects "my-coll", it becomes db.getCollection("my-coll").find({}). In
     * IntelliShell, "use <schemaName>" plus a newline is put in front.
     */
    public static String formatGeneratedQuery(final String rawQuery,
                                              final List<t3.utils.export.source.ExportContext> collectionRefs,
                                              final String schemaName,
                                              final Object contextObject) {
        if (rawQuery == null) {
            // A null reply gives an empty string, so callers never receive null.
            return "";
        }
        String query = stripCodeFences(rawQuery);
        query = trimToQueryStart(query);
        query = qualifyCollections(query, collectionRefs);
        if (contextObject instanceof IntelliShellComposite) {
            query = prependUseDatabase(query, schemaName);
        }
        return query;
    }

    /**
     * Removes only the backtick runs. A language tag such as "js" stays behind until
     * trimToQueryStart drops it.
     */
    private static String stripCodeFences(final String query) {
        return query.replaceAll("```", "").trim();
    }

    /**
     * Drops everything before the first "db.", such as explanations or a fence language tag. If
     * there is no "db." at all, the text is returned unchanged.
     */
    private static String trimToQueryStart(final String query) {
        final int dbIndex = query.indexOf("db.");
        return dbIndex >= 0 ? query.substring(dbIndex) : query;
    }

    /**
     * Only the start of the query is compared, so at most one collection reference is rewritten,
     * and only the first one.
     */
    private static String qualifyCollections(String query, final List<t3.utils.export.source.ExportContext> collectionRefs) {
        // Longest names first, so the most specific collection prefix wins.
        final var candidates = collectionRefs.stream()
                .map(t3.utils.export.source.ExportContext::getCollectionName)
                .sorted((a, b) -> Integer.compare(b.length(), a.length()))
                .toList();
        for (final String collectionName : candidates) {
            // Names the validator accepts can stay in db.name form. Only the rest are rewritten
            // into getCollection form.
            if (CollectionNameValidator.isValidIdentifier(collectionName)) {
                continue;
            }
            // The trailing dot keeps a name from matching a longer name that merely shares its
            // start. For example, "db.ab." does not match "db.ab-x.find()".
            final String prefix = "db." + collectionName + ".";
            if (query.startsWith(prefix)) {
                // escapeEcmaScript escapes quotes and backslashes in the name, so the name cannot
                // end the JavaScript string literal early.
                return "db.getCollection(\"" + StringEscapeUtils.escapeEcmaScript(collectionName) + "\")."
                        + query.substring(prefix.length());
            }
        }
        return query;
    }

    private static String prependUseDatabase(final String query, final String schemaName) {
        return "use " + schemaName + "\n" + query;
    }

    /**
     * Needs both the build-level feature flag and the user's setting. Either one alone leaves the
     * agent prompt off.
     */
    public static boolean isAiHelperPlusEnabled() {
        return FeatureFlags.AI_HELPER_PLUS.isEnabled()
                && AiSettings.getInstance().isAiHelperMongoMcpEnabled();
    }

    public static boolean isMcpServerEnabled() {
        return FeatureFlags.BUNDLED_MCP_SERVER.isEnabled()
                && AiSettings.getInstance().isAiHelperLocalMcpEnabled();
    }

    /**
     * The checks run in order of precedence. Null gives an empty prompt. ReviewPromptPanel always
     * gets the global prompt, even in plus mode. Otherwise plus mode gives AGENT_PROMPT, chat mode
     * gives an assistant prompt, and the rest get a basic prompt.
     */
    public static String getSystemPrompt(final Class contextClass) {

        if (null == contextClass) {
            return "";
        }

        if (contextClass.equals(ReviewPromptPanel.class)) {
            return GLOBAL_HELPER_PROMPT;
        }

        if (isAiHelperPlusEnabled()) {
            return AGENT_PROMPT;
        }

        if (AppSettings.getInstance().isChatModeEnabled()) {
            return getAssistantPrompt(contextClass);
        }

        return getBasicPrompt(contextClass);
    }

    @NotNull
    private static String getBasicPrompt(final Class contextClass) {
        // Compares classes by equals, unlike getContextLabel's instanceof. A subclass of
        // IntelliShellComposite or AggregationController therefore falls through to the find
        // prompt.
        if (contextClass.equals(IntelliShellComposite.class)) {
            return JS_QUERY_PROMPT;
        } else if (contextClass.equals(AggregationController.class)) {
            return AGGREGATE_PROMPT;
        } else {
            return FIND_PROMPT;
        }
    }

    @NotNull
    private static String getAssistantPrompt(final Class contextClass) {
        if (contextClass.equals(IntelliShellComposite.class)) {
            return JS_ASSISTANT_PROMPT;
        } else if (contextClass.equals(AggregationController.class)) {
            return AGGREGATE_ASSISTANT_PROMPT;
        } else {
            return FIND_ASSISTANT_PROMPT;
        }
    }

    /**
     * Returns a new layout on each call, so callers can change it without affecting one another.
     */
    public static ColumnLayout createDefaultLayout() {
        final ColumnLayout layout = new ColumnLayout();
        layout.setMode(ExportMode.FIRST);
        layout.setWeight(50);
        return layout;
    }

    /**
     * Two nulls count as the same reference, and one null as different. Each field is compared
     * with Objects.equals, so fields that are null on both sides match.
     */
    public static boolean isSameCollectionRef(final t3.eldanex.gui.chatGPT.model.CollectionKey saved,
                                              final t3.utils.export.source.ExportContext live) {
        if (saved == null && live == null) {
            return true;
        }
        if (saved == null || live == null) {
            return false;
        }
        return java.util.Objects.equals(saved.getConnectionId(), live.getConnectionId())
                && java.util.Objects.equals(saved.getDatabaseName(), live.getDatabaseName())
                && java.util.Objects.equals(saved.getCollectionName(), live.getCollectionName());
    }

    /**
     * Only hides fields and never shows any. A field already hidden stays hidden even if its name
     * is in the list. Duplicate names collapse in the set.
     */
    public static void hideFieldsNotIn(final FieldFilterTable tbl,
                                       final List<String> fieldNames) {
        final java.util.Set<String> allowed = new java.util.HashSet<>(fieldNames);
        tbl.getFields().forEach(f -> {
            if (!allowed.contains(f.getFieldName())) {
                f.setVisible(false);
            }
        });
    }

    public static void setControlsEnabled(final Control[] controls,
                                          final boolean enabled) {
        for (final Control control : controls) {
            control.setEnabled(enabled);
        }
    }

    public static void setItemsEnabled(final ToolItem[] items,
                                       final boolean enabled) {
        for (final ToolItem item : items) {
            item.setEnabled(enabled);
        }
    }

    /**
     * With useParent, each control takes its parent's current foreground. Otherwise it takes the
     * theme's "text" color passed through ColorFactory.withAlpha with 100.
     */
    public static void applyDisabledForeground(final Control[] controls,
                                               final boolean useParent) {
        for (final Control control : controls) {
            control.setForeground(useParent
                    ? control.getParent().getForeground()
                    : ColorFactory.withAlpha(Theme.getColor("text"), 100));
        }
    }

    /**
     * createFillComposite and createGrowComposite differ only in the starting builder: fill()
     * versus grow(). Both then apply the same grab(true, false).
     */
    public static Composite createFillComposite(final Composite parent,
                                                final GridLayout layout) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(layout);
        composite.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        return composite;
    }

    public static Composite createGrowComposite(final Composite parent,
                                                final GridLayout layout) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(layout);
        composite.setLayoutData(GridDataBuilder.grow().grab(true, false).build());
        return composite;
    }

    /**
     * Uses zero base margins with extended margins on three sides and none at the bottom.
     */
    public static Composite createDefaultComposite(final Composite parent) {
        final GridLayout layoutRoot = GridLayoutBuilder.create()
                .margins(0, 0)
                .extendedMargins(3, 3, 3, 0)
                .build();
        return createFillComposite(parent, layoutRoot);
    }

    /**
     * Null and zero-length arrays both count as empty. Either way, bindTextWidget leaves the
     * widget's text alone.
     */
    private static boolean hasChars(final char[] chars) {
        return chars != null && chars.length != 0;
    }

    /**
     * Null or empty chars leave the widget's current text as it is, rather than clearing it, as
     * does a key the current vault cannot read (saved under a master password not entered in this
     * run).
     */
    public static void bindTextWidget(final ConfigChange config,
                                      final Text text) {
        try {
            config.readChars(chars -> {
                if (hasChars(chars)) {
                    text.setText(new String(chars));
                }
            });
        } catch (final IllegalStateException e) {
            // left empty; the preferences page keeps the key as saved while the box stays empty
        }
    }

    /**
     * The registry's resolver is fetched when this method is called and passed as a method
     * reference. The four boolean flags are handed to ConnectionFormatter as they are.
     */
    public static String buildConnectionString(final Connection2 connection) {
        return ConnectionFormatter.format(
                connection.getSettings(),
                ConnectionRegistry.getInstance().getResolver()::resolve,
                true,
                true,
                false,
                false);
    }

    public static boolean isGlobalHelperEnabled() {
        return FeatureFlags.AI_HELPER_GLOBAL.isEnabled();
    }

    /**
     * Each guard returns silently. A blank prompt, a disabled flag or a missing main window means
     * nothing is posted, with no error raised.
     */
    public static void sendPromptToGlobalHelper(final String prompt) {
        if (StringUtils.isBlank(prompt)) {
            return;
        }
        if (!isGlobalHelperEnabled()) {
            return;
        }

        final AppWindow appWindow = AppWindow.getInstance();
        if (appWindow == null) {
            return;
        }

        appWindow.post(new PromptMessage(prompt));
    }

    /**
     * Blank parts are left out, but the closing request is always added. For example, title
     * "Connection failed" with a blank message gives "Title: Connection failed\n\nExplain and help
     * solution.". If both parts are blank, the result is "\nExplain and help solution.".
     */
    public static String buildErrorPrompt(final String title,
                                           final String message) {
        final StringBuilder prompt = new StringBuilder();
        if (StringUtils.isNotBlank(title)) {
            prompt.append("Title: ")
                  .append(title)
                  .append("\n");
        }
        if (StringUtils.isNotBlank(message)) {
            prompt.append("Message: ")
                  .append(message)
                  .append("\n");
        }
        prompt.append("\nExplain and help solution.");
        return prompt.toString();
    }
}
