package t3.utils.shell.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.DateFormatter;
import app.utils.StringUtil;
import dbdoc.utils.document.ArrayField;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.ObjectField;
import t3.utils.validation.ValidationException;
import t3.utils.queries.find.NamespaceKey;
import t3.utils.query.model.QueryArgument;
import t3.utils.query.model.QueryBuilder;
import t3.utils.mongo.ShellValueConverter;
import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.shell.parse.format.ShellFormatter;
import t3.utils.parse.listener.AdditiveExpression;
import t3.utils.parse.listener.ArgumentList;
import t3.utils.parse.listener.BaseExprContext;
import t3.utils.parse.listener.BinaryOpContext;
import t3.utils.parse.listener.ExpressionStatementContext;
import t3.utils.parse.listener.IndexExpression;
import t3.utils.parse.listener.InnerContext;
import t3.utils.parse.listener.LiteralExpression;
import t3.utils.parse.listener.MemberAccess;
import t3.utils.parse.listener.PairContext;
import t3.utils.parse.listener.RightOperandContext;
import t3.utils.parse.listener.RootNode;
import t3.utils.parse.listener.SingleOperandContext;
import t3.utils.parse.listener.StatementBody;

/**
 * Extracts "find" and "aggregate" queries launched from a mongo shell script
 */
public class QueryExtractor {

    /** Method names allowed to be chained after the queried method */
    private static final Set<String> SUPPORTED_FIND_OPTIONS = Set.of("_addSpecial", "addOption", "batchSize", "hint", "limit", "max", "maxTimeMS",
            "min", "pretty", "readPref", "showDiskLoc", "skip", "snapshot", "sort", "allowDiskUse", "collation");

    /**
     * The interpreter is reused for every argument evaluation. Referenced names accumulate over
     * all evaluations on this instance and are never cleared here.
     */
    private final ShellInterpreter shellInterpreter = new ShellInterpreter();
    private Set<String> referencedNames = new HashSet<>();

    /**
     * Formats the parsed script, falling back to {@link StringUtil#asIs} on the source text if formatting fails
     * 
     * @param script the source text
     * @param expr   parsed AST to format
     * @return the formatted text
     */
    public static String renderExpression(String script, RootNode expr) {
        // Any exception from the formatter is caught, so rendering always yields text.
        try {
            return ShellFormatter.format(expr);
        } catch (Exception e) {
            return StringUtil.asIs(script);
        }
    }

    /**
     * Formats a single statement, falling back to {@link StringUtil#asIs} on the source text if formatting fails
     * 
     * @param script  the source text
     * @param stmt    the statement to render
     * @param compact passed on to the formatter
     * @return the formatted text
     */
    public static String renderStatement(String script, SingleOperandContext stmt, boolean compact) {
        try {
            return ShellFormatter.format(stmt, compact);
        } catch (Exception e) {
            return StringUtil.asIs(script);
        }
    }

    /**
     * Creates and returns a list of collected statements
     * 
     * @param ctx rule context to collect statements from
     * @return a list of collected statements
     */
    public static List<StatementInfo> collectStatements(final ParserRuleContext ctx) {
        final List<StatementInfo> statements = new ArrayList<>();
        final ParseTreeWalker walker = ParseTreeWalker.DEFAULT;
        walker.walk(new StatementCollector(statements), ctx); // Collect only top-level statements
        return statements;
    }

    /**
     * Checks if statement contains a call to the specified method on a collection of 'db'
     * 
     * The collection may be addressed as <code>db.name</code>, <code>db["name"]</code> or <code>db.getCollection(...)</code>, and 'db' may be
     * switched with <code>getSiblingDB</code> or <code>getSisterDB</code>.
     * 
     * @param dbName     name of the method to search for
     * @param parameters names of the methods allowed to be chained after it
     * @param statement  statement to check
     * @return true if method call found, false otherwise
     */
    public static boolean isDbMethodCall(final String dbName, final Set<String> parameters, final SingleOperandContext statement) {
        final InnerContext inner = statement.getInner();
        if (inner == null) {
            return false;
        }
        final StatementBody body = inner.getBody();
        if (body == null) {
            return false;
        }
        final ArgumentList args = body.getArgumentList();
        if (args == null) {
            return false;
        }
        // Exactly one argument is accepted, and it must be a call. In each call the left side is
        // the callee member access and the right side holds the arguments.
        final List<BaseExprContext> argExprs = args.getArguments();
        if (argExprs.size() != 1) {
            return false;
        }
        if (!(argExprs.get(0) instanceof BinaryOpContext)) {
            return false;
        }
        // The chain is walked from the outermost call inward. For example,
        // db.users.find({}).sort({a:1}).limit(5) visits limit, then sort, then find.
        BinaryOpContext binaryExpr = (BinaryOpContext) argExprs.get(0);
        while (binaryExpr.getLeft() instanceof MemberAccess) {
            Logger.debug("aec: " + binaryExpr.getText());
            final MemberAccess memberExpr = (MemberAccess) binaryExpr.getLeft();
            Logger.debug("mde: " + memberExpr.getText());
            final PairContext nameExpr = memberExpr.getName();
            if (nameExpr == null) {
                return false;
            }
            // The method name must reduce to a single terminal through single-child nodes; any
            // branching name is rejected.
            ParseTree node = nameExpr;
            while (node.getChildCount() > 0) {
                if (node.getChildCount() != 1) {
                    return false;
                }
                node = node.getChild(0);
            }
            if (!(node instanceof TerminalNodeImpl)) {
                return false;
            }
            final String name = node.getText();
            // Reaching the target method ends the walk. Every call outside it must have been
            // listed in parameters.
            if (dbName.equals(name)) {
                final BaseExprContext expr = memberExpr.getObject();
                BaseExprContext firstInner = null;
                // The collection is addressed in one of three forms
                if (expr instanceof MemberAccess) {
                    // db.users.find => db
                    firstInner = ((MemberAccess) expr).getObject();
                } else if (expr instanceof IndexExpression) {
                    // db["users"].find => db
                    firstInner = ((IndexExpression) expr).getObject();
                } else if (expr instanceof BinaryOpContext) {
                    BinaryOpContext foca = (BinaryOpContext) expr;
                    // db.getCollection("users").find => db
                    if (foca.getLeft() instanceof MemberAccess) {
                        MemberAccess foo = (MemberAccess) foca.getLeft();
                        // Only the text suffix is checked, so any receiver whose text ends in
                        // .getCollection qualifies.
                        if (foo.getText().endsWith(".getCollection")) {
                            firstInner = foo.getObject();
                        }
                    }
                }
                if (firstInner == null) {
                    return false;
                }
                // Now we just need firstInner to be a call on db.<something> where something is one of the supported database switching calls
                while (firstInner instanceof BinaryOpContext) {
                    BinaryOpContext foca = (BinaryOpContext) firstInner;
                    if (!(foca.getLeft() instanceof MemberAccess)) {
                        break;
                    }
                    MemberAccess foo = (MemberAccess) foca.getLeft();
                    final String fooText = foo.getText();
                    if (!fooText.endsWith(".getSiblingDB") && !fooText.endsWith(".getSisterDB")) {
                        return false;
                    }
                    firstInner = foo.getObject();
                }
                if (!(firstInner instanceof ExpressionStatementContext)) {
                    return false;
                }
                // The chain must end at an expression whose text is exactly db.
                return "db".equals(((ExpressionStatementContext) firstInner).expression().getText());
            } else if (!parameters.contains(name)) { // Not specified method?
                return false;
            }
            // The walk continues inward only through another call; a plain property access in the
            // chain rejects the statement.
            final BaseExprContext expr = memberExpr.getObject();
            if (expr instanceof BinaryOpContext) {
                binaryExpr = (BinaryOpContext) expr;
                continue;
            }
            return false;
        }
        return false;
    }

    /**
     * Creates a parse supplier from statement
     * 
     * @param stmt statement to create supplier from
     * @return a parse supplier
     */
    public ParseSupplier createParser(final SingleOperandContext stmt) {
        // Extraction is deferred until create(), so evaluation errors surface there rather than
        // here.
        return () -> extractQuery(stmt);
    }

    /**
     * Extracts query from supplied statement
     * 
     * @param stmt the statement to extract from
     * @return the extracted query
     * @throws ValidationException on validation errors
     */
    private NamespaceKey extractQuery(SingleOperandContext stmt) throws ValidationException {
        String database = null;
        String collection = null;
        QueryBuilder queryBuilder = new QueryBuilder();

        // The statement is expected to have passed isFindOrAggregateCall. The getters and casts
        // below are not null-checked.
        final InnerContext inner = stmt.getInner();
        final StatementBody body = inner.getBody();
        final ArgumentList args = body.getArgumentList();
        final BaseExprContext singleArg = args.getArgument(0);
        BinaryOpContext binaryExpr = (BinaryOpContext) singleArg;
        while (binaryExpr.getLeft() instanceof MemberAccess) {
            final MemberAccess me = (MemberAccess) binaryExpr.getLeft();
            // Name of the chained method, e.g. find or sort
            final String opName = me.getName().getText();
            // The namespace is resolved only at the find or aggregate call. For other methods,
            // database and collection stay null.
            final boolean isFind = "find".equals(opName) || "aggregate".equals(opName);
            final RightOperandContext rightOperand = binaryExpr.getRight();
            // A call without an argument part records no QueryArgument and resolves no namespace.
            if (rightOperand != null) {
                final List<String> argText = rightOperand.getArgumentContexts().stream().map(arg -> {
                    // The argument text is cut from the input stream between its first and last
                    // token, so whitespace and comments inside it are kept, unlike getText().
                    Interval i = new Interval(arg.getTarget().start.getStartIndex(), arg.getTarget().stop.getStopIndex());
                    return arg.getTarget().start.getInputStream().getText(i);
                }).collect(Collectors.toList());
                Logger.debug("'" + opName + "' method argument texts: '" + argText + "'");
                final List<Object> args2 = new ArrayList<>();
                for (String argItem : argText) {
                    final Object arg2 = evaluateArgument(argItem);
                    args2.add(arg2);
                }
                final Object[] arguments = args2.toArray();
                Logger.debug("'" + opName + "' method argument values: '" + Arrays.toString(arguments) + "'");
                // Inserted at index 0 because the walk visits the last chained call first.
                queryBuilder.insert(0, new QueryArgument(opName, arguments));

                if (isFind) {
                    BaseExprContext nameExpr = null;
                    if (me.getObject() instanceof MemberAccess) {
                        final MemberAccess ma = (MemberAccess) me.getObject();
                        final PairContext nameExprPair = ma.getName();
                        // The collection is the head of the member name, for example users in
                        // db.users.find().
                        if (nameExprPair != null && nameExprPair.getHead() != null) {
                            collection = nameExprPair.getHead().getText();
                        }
                        nameExpr = ma.getObject();
                    } else if (me.getObject() instanceof IndexExpression) {
                        final IndexExpression ie = (IndexExpression) me.getObject();
                        final ArgumentList idx = ie.getArgumentList();
                        if (idx != null && !idx.isEmpty()) {
                            final BaseExprContext indexExpr = idx.getArgument(0);
                            String indexExprText = indexExpr.getText();
                            Logger.debug("index argument text: '" + indexExprText + "', class: " + indexExpr.getClass());
                            if (indexExpr instanceof LiteralExpression) {
                                // A plain literal is parsed directly, without the interpreter.
                                collection = StringUtil.toText(DateFormatter.parseLiteral(indexExprText));
                                Logger.debug("Literal expression, collection name: '" + collection + "'.");
                            } else {
                                if (indexExpr instanceof AdditiveExpression) {
                                    final AdditiveExpression additiveExpr = (AdditiveExpression) indexExpr;
                                    final boolean hasLitExpr = additiveExpr.getOperands().stream().anyMatch(operand -> {
                                        return operand instanceof LiteralExpression;
                                    });
                                    if (hasLitExpr) {
                                        // An addition that contains a literal is turned into one
                                        // quoted string with its single quotes escaped. The
                                        // interpreter therefore returns the expression's own text,
                                        // not its computed value: 'a'+b yields the name 'a'+b.
                                        indexExprText = "'" + indexExprText.replace("'", "\\'") + "'";
                                        Logger.debug("Additive expression containing literal expression, argument text now: '" + indexExprText + "'.");
                                    }
                                }
                                // Any other expression is evaluated, and the names it references
                                // are added to referencedNames.
                                final Object value = evaluateArgument(indexExprText);
                                Logger.debug("Collection name: " + value);
                                collection = DateFormatter.valueToText(value);
                            }
                        }
                        nameExpr = ie.getObject();
                    } else if (me.getObject() instanceof BinaryOpContext) { // Has the form db.getCollection(...)
                        final BinaryOpContext nameOpr = (BinaryOpContext) me.getObject();
                        if (!(nameOpr.getLeft() instanceof MemberAccess) || !nameOpr.getLeft().getText().endsWith(".getCollection")) {
                            // A call other than getCollection throws an unchecked exception, not a
                            // ValidationException.
                            throw new RuntimeException("expected a call to getCollection");
                        }
                        final RightOperandContext nameArg = nameOpr.getRight();
                        if (nameArg != null) {
                            // Only the first argument of getCollection is used.
                            final BaseExprContext idx = nameArg.getArgumentContext(0).getTarget();
                            String idxText = idx.getText();
                            Logger.debug("getCollection argument text: '" + idxText + "', class: " + idx.getClass());
                            if (idx instanceof LiteralExpression) {
                                collection = StringUtil.toText(DateFormatter.parseLiteral(idxText));
                                Logger.debug("Literal expression, collection name: '" + collection + "'.");
                            } else {
                                if (idx instanceof AdditiveExpression) {
                                    final AdditiveExpression additiveExpr = (AdditiveExpression) idx;
                                    final boolean hasLitExpr = additiveExpr.getOperands().stream().anyMatch(operand -> {
                                        return operand instanceof LiteralExpression;
                                    });
                                    if (hasLitExpr) {
                                        idxText = "'" + idxText.replace("'", "\\'") + "'";
                                        Logger.debug("Additive expression containing literal expression, argument text now: '" + idxText + "'.");
                                    }
                                }
                                final Object value = evaluateArgument(idxText);
                                Logger.debug("Collection name: " + value);
                                collection = DateFormatter.valueToText(value);
                            }
                        }
                        // The receiver of getCollection is examined next, for example db in
                        // db.getCollection("x").
                        nameExpr = nameOpr.getLeft();
                        if (nameExpr instanceof MemberAccess) {
                            nameExpr = ((MemberAccess) nameExpr).getObject();
                        }
                    }
                    // db.X or db['X'] or db.getCollection('X')
                    if (nameExpr instanceof ExpressionStatementContext) {
                        ExpressionStatementContext record = (ExpressionStatementContext) nameExpr;
                        // The database is set to "db" whenever the root expression is non-blank,
                        // whatever its text is.
                        if (record.expression() != null && !StringUtils.isBlank(record.expression().getText())) {
                            database = "db";
                        }
                        // This ends the whole chain walk, because the namespace is complete.
                        break;
                    }
                    // db.getSiblingDB("a").users.find()
                    else if (nameExpr instanceof BinaryOpContext) { // Has the form db.getSiblingDB(...)
                        final BinaryOpContext dbUsr = (BinaryOpContext) nameExpr;
                        if (dbUsr.getLeft() instanceof MemberAccess) {
                            final MemberAccess sdb = (MemberAccess) dbUsr.getLeft();
                            final String sdbText = sdb.getText();
                            if (!sdbText.endsWith(".getSiblingDB") && !sdbText.endsWith(".getSisterDB")) {
                                throw new RuntimeException("expected a call to getSiblingDB/getSisterDB");
                            }
                            final RightOperandContext nameArg = dbUsr.getRight();
                            if (nameArg != null) {
                                final BaseExprContext idx = nameArg.getArgumentContext(0).getTarget();
                                String idxText = idx.getText();
                                Logger.debug("getSiblingDB argument text: '" + idxText + "', class: " + idx.getClass());
                                if (idx instanceof LiteralExpression) {
                                    database = StringUtil.toText(DateFormatter.parseLiteral(idxText));
                                    Logger.debug("Literal expression, database name: '" + database + "'.");
                                    // A literal database name ends the walk at once.
                                    break;
                                }
                                if (idx instanceof AdditiveExpression) {
                                    final AdditiveExpression additiveExpr = (AdditiveExpression) idx;
                                    final boolean hasLitExpr = additiveExpr.getOperands().stream().anyMatch(operand -> {
                                        return operand instanceof LiteralExpression;
                                    });
                                    if (hasLitExpr) {
                                        idxText = "'" + idxText.replace("'", "\\'") + "'";
                                        Logger.debug("Additive expression containing literal expression, argument text now: '" + idxText + "'.");
                                    }
                                }
                                final Object value = evaluateArgument(idxText);
                                Logger.debug("index value: " + value);
                                database = DateFormatter.valueToText(value);
                            }
                        }
                    }
                    // After the find call the walk always stops, even when the receiver matched
                    // none of the forms above.
                    break;
                }
            }
            final BaseExprContext mdo = me.getObject();
            // The cast relies on isDbMethodCall having accepted only calls along the chain.
            binaryExpr = (BinaryOpContext) mdo;
        }
        return NamespaceKey.of(database, collection, queryBuilder, referencedNames);
    }

    /**
     * Evaluates shell snippet as properly bound shell argument
     * 
     * @param value the argument text
     * @return the evaluated result
     * @throws ValidationException - on validation errors
     */
    public Object evaluateArgument(final String value) throws ValidationException {
        // Wrapping the snippet as the value of a result key lets any expression, including a bare
        // object or array, be evaluated as a document field. For example, {a:1} becomes
        // {result:{a:1}} and yields the map {a=1}.
        final String wrapped = "{result:" + value + "}";
        final Pair<Set<String>, DocumentRoot> evaluation = shellInterpreter.evaluate(wrapped, false, false);
        referencedNames.addAll(evaluation.getFirst());
        final DocumentEventListener root = evaluation.getSecond().getChild("result");
        Object result;
        // Objects become maps, arrays become lists, and anything else yields the field's raw
        // value.
        if (root instanceof ObjectField) {
            result = ShellValueConverter.toMap((ObjectField) root);
        } else if (root instanceof ArrayField) {
            result = ShellValueConverter.toList((ArrayField) root);
        } else {
            result = root.getValue();
        }
        return result;
    }

    /**
     * Checks if supplied statement is a find call
     * 
     * @param stmt the statement to check
     * @return if statement is a find call, returns true, otherwise false
     */
    public static boolean isFindCall(final SingleOperandContext stmt) {
        return isDbMethodCall("find", SUPPORTED_FIND_OPTIONS, stmt);
    }

    /**
     * Checks if supplied statement is a call to aggregate
     * 
     * @param stmt the statement to check
     * @return if supplied statement is a call to aggregate, returns true, otherwise false
     */
    public static boolean isAggregateCall(final SingleOperandContext stmt) {
        // Aggregate accepts the same chained option names as find.
        return isDbMethodCall("aggregate", SUPPORTED_FIND_OPTIONS, stmt);
    }

    /**
     * Checks if supplied statement is a call to find or aggregate
     * 
     * @param stmt the statement to check
     * @return if supplied statement is a call to find or aggregate, returns true, otherwise false
     */
    public static boolean isFindOrAggregateCall(final SingleOperandContext stmt) {
        return (isFindCall(stmt) || isAggregateCall(stmt));
    }
}
