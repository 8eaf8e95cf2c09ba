package t3.utils.shell.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import t3.utils.editor.diagnostics.BaseParseResult;
import t3.utils.editor.diagnostics.SyntaxError;
import t3.utils.parse.listener.RootNode;
import t3.utils.parse.listener.ShellLexer;
import t3.utils.parse.listener.ShellParserRule;
import t3.utils.parse.listener.ShellValue;

/**
 * Holds the outcome of parsing one shell input: the text, the tree, the tokens, the top-level
 * statements and the collected syntax errors.
 */
public class ShellParser extends BaseParseResult {
    /**
     * Special command recognized by {@link #isSpecialCommand}
     */
    public static final String CLS_MODE = "cls";

    /**
     * Prefix of a special command recognized by {@link #isSpecialCommand}
     */
    public static final String T3RUN_MODE = "t3run";

    /**
     * Prefix of a special command recognized by {@link #isSpecialCommand}
     */
    public static final String T3EDIT_MODE = "t3edit";

    public static final String MANATEE_MODE = "manatee";

    public static final String INTELLISHELL_MODE = "intellishell";

    private final String source;
    private final RootNode expr;
    private final CommonTokenStream tokens;
    private final List<StatementInfo> statements;
    private final List<StatementInfo> filteredStatements;

    public ShellParser(final String source) {
        // This is used for special commands. It has no errors, tree, tokens or statements, so
        // getRoot and getTokens return null.
        this(source, Collections.emptyList(), null, null, Collections.emptyList());
    }

    public ShellParser(final String source, final List<SyntaxError> errors, final RootNode expr, CommonTokenStream tokens,
            final List<StatementInfo> statements) {
        super(errors);
        this.source = source;
        this.expr = expr;
        this.tokens = tokens;
        this.statements = statements;
        // The find and aggregate subset is computed once, at construction.
        filteredStatements = statements.stream().filter(stmt -> QueryExtractor.isFindOrAggregateCall(stmt.getStatement()))
                .collect(Collectors.toList());
    }

    public String getSource() {
        return source;
    }

    public RootNode getRoot() {
        return expr;
    }

    public CommonTokenStream getTokens() {
        return tokens;
    }

    /**
     * Checks if supplied text is a special command: "cls", or text starting with "t3edit" or "t3run"
     *
     * @param msg the text to check
     * @return true if supplied text is a special command
     */
    public static boolean isSpecialCommand(final String msg) {
        // The text must be non-null. The prefix checks also accept longer words, for example
        // t3runx.
        return (msg.equals(CLS_MODE)) || (msg.startsWith(T3EDIT_MODE)) || (msg.startsWith(T3RUN_MODE));
    }

    public static boolean isHelpCommand(final String text) {
        // Only single-line input qualifies. Trimming applies to the line count only, so text with
        // a leading space matches none of the checks. edit matches only when followed by a space.
        if (text.trim().split("\\n").length > 1) {
            return false;
        }
        return text.equals("help") || text.startsWith("help ")
                || text.equals("show") || text.startsWith("show ")
                || text.equals("use") || text.startsWith("use ")
                || text.startsWith("edit ");
    }

    public static ShellParser parse(final String text, boolean allowSpecialCommands) {
        // The strict parse runs first. The lenient retry runs only when there are errors, and it
        // is kept only if it has strictly fewer errors; a tie keeps the strict result.
        final ShellParser parser = parseWith(text.stripTrailing(), false, allowSpecialCommands);
        final List<SyntaxError> origErrors = parser.getErrors();
        if (!origErrors.isEmpty()) {
            final ShellParser retryParser = parseWith(text.stripTrailing(), true, allowSpecialCommands);
            final List<SyntaxError> retryErrors = retryParser.getErrors();
            if (origErrors.size() > retryErrors.size()) {
                return retryParser;
            }
        }
        return parser;
    }

    /**
     * Parses the text as a whole
     *
     * @param text  text to parse
     * @param retry true if relaxed approach should be used for parsing
     * @return parser's outcome
     */
    public static ShellParser parseWith(final String text, boolean retry, boolean allowSpecialCommands) {
        // First check if this is one of our commands
        if (allowSpecialCommands && isSpecialCommand(text)) {
            return new ShellParser(text);
        }

        final ShellLexer lexer = new ShellLexer(text).setLenient(retry).setInteractive(true);
        final ShellValue intermediate = lexer.build();
        final CommonTokenStream tokenStream = new CommonTokenStream(intermediate);
        final ShellParserRule parser = new ShellParserRule(tokenStream);
        final List<SyntaxError> errors = new ArrayList<>();

        // The listener must be added before parseRoot runs, or the errors the parser reports would
        // not be collected.
        parser.addErrorListener(new SyntaxErrorCollector(errors));

        final RootNode parseTree = parser.parseRoot();

        final ParseTreeWalker walker = ParseTreeWalker.DEFAULT;

        // Collect error nodes for adding them up as syntax errors.
        ErrorNodeCollector nc = new ErrorNodeCollector(errors);
        // Error nodes and rejected hashtags are appended to the same list, after the errors the
        // parser reported.
        walker.walk(nc, parseTree);

        final List<StatementInfo> statementList = QueryExtractor.collectStatements(parseTree);

        return new ShellParser(text, errors, parseTree, tokenStream, statementList);
    }

    /**
     * Gets list of parsed statements
     *
     * @return a list of parsed statements
     */
    public List<StatementInfo> getStatements() {
        return statements;
    }

    /**
     * Looks up a statement at the given character offset
     *
     * @param index the character offset to look for
     * @return the enclosing statement's information, or null if not in range
     */
    public StatementInfo statementAt(final int index) {
        return findStatementIn(statements, index);
    }

    /**
     * Looks up a find/aggregate statement at the given character offset
     *
     * @param index the character offset to look for
     * @return the enclosing statement's information, or null if not in a find or aggregate statement
     */
    public StatementInfo filteredStatementAt(final int index) {
        return findStatementIn(filteredStatements, index);
    }

    private StatementInfo findStatementIn(final List<StatementInfo> list, final int index) {
        StatementInfo result = null;
        for (final StatementInfo stmt : list) {
            final int stmtLow = stmt.getStartOffset();
            final int stmtHigh = stmt.getEndOffset();
            // Both bounds are inclusive, so an offset just past a statement's last character still
            // matches it. When ranges overlap, the last match in list order wins.
            if (stmtLow <= index && stmtHigh >= index) {
                result = stmt;
            }
        }
        return result;
    }
}
