package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Empty implementation of every ParseListener callback, so a subclass overrides only the nodes it
 * cares about and inherits silent no-ops for the rest. Because every method here is empty, walking
 * a tree with this listener itself leaves no state behind and can be repeated on the same tree.
 */
public class NoOpListener implements ParseListener {

    /**
     * Enter MenuSeparators. The default implementation does nothing.
     */
    @Override
    public void enterMenuSeparators(final MenuSeparators menuSeparators) {
    }

    /**
     * Exit {@code MenuSeparators}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitMenuSeparators(final MenuSeparators menuSeparators) {
    }

    /**
     * Enter SingleOperandContext. The default implementation does nothing; the empty body is kept
     * so subclasses need not supply one.
     */
    @Override
    public void enterSingleOperandContext(
            final SingleOperandContext singleOperandContext) {

    }

    /**
     * Exit SingleOperandContext. The default implementation does nothing.
     */
    @Override
    public void exitSingleOperandContext(
            final SingleOperandContext singleOperandContext) {

    }

    /**
     * Enter InnerContext. The default implementation does nothing.
     */
    @Override
    public void enterInnerContext(final InnerContext inner) {

    }

    /**
     * Exit InnerContext. The default implementation does nothing.
     */
    @Override
    public void exitInnerContext(final InnerContext inner) {

    }

    /**
     * Enter BaseTab. The default implementation does nothing.
     */
    @Override
    public void enterBaseTab(final BaseTab baseTab) {

    }

    /**
     * Exit BaseTab. The default implementation does nothing.
     */
    @Override
    public void exitBaseTab(final BaseTab baseTab) {

    }

    /**
     * Enter {@code programContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterProgramContext(final ProgramContext programContext) {
    }

    /**
     * Exit {@code programContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitProgramContext(final ProgramContext programContext) {
    }

    /**
     * Enter {@code declarationContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterDeclarationContext(final DeclarationContext declarationContext) {
    }

    /**
     * Exit {@code declarationContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitDeclarationContext(final DeclarationContext declarationContext) {
    }

    /**
     * Enter {@code expressionContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterExpressionContext(final ExpressionContext expressionContext) {
    }

    /**
     * Exit {@code expressionContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitExpressionContext(final ExpressionContext expressionContext) {
    }

    /**
     * Enter {@code literalContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterLiteralContext(final LiteralContext literalContext) {
    }

    /**
     * Exit {@code literalContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitLiteralContext(final LiteralContext literalContext) {
    }

    /**
     * Enter {@code identifierContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterIdentifierContext(final IdentifierContext identifierContext) {
    }

    /**
     * Exit {@code identifierContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitIdentifierContext(final IdentifierContext identifierContext) {
    }

    /**
     * Enter {@code parameterContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterParameterContext(final ParameterContext parameterContext) {
    }

    /**
     * Exit {@code parameterContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitParameterContext(final ParameterContext parameterContext) {
    }

    /**
     * Enter {@code parameterListContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterParameterListContext(final ParameterListContext parameterListContext) {
    }

    /**
     * Exit {@code parameterListContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitParameterListContext(final ParameterListContext parameterListContext) {
    }

    /**
     * Enter DuplicateTaskListener. The default implementation does nothing.
     */
    @Override
    public void enterDuplicateTaskListener(
            final DuplicateTaskListener duplicateTaskListener) {

    }

    /**
     * Exit DuplicateTaskListener. The default implementation does nothing.
     */
    @Override
    public void exitDuplicateTaskListener(
            final DuplicateTaskListener duplicateTaskListener) {

    }

    /**
     * Enter InfoBarBase. The default implementation does nothing.
     */
    @Override
    public void enterInfoBarBase(final InfoBarBase infoBarBase) {

    }

    /**
     * Exit InfoBarBase. The default implementation does nothing.
     */
    @Override
    public void exitInfoBarBase(final InfoBarBase infoBarBase) {

    }

    /**
     * Enter RunnableAction. The default implementation does nothing.
     */
    @Override
    public void enterRunnableAction(final RunnableAction runnableAction) {

    }

    /**
     * Exit RunnableAction. The default implementation does nothing.
     */
    @Override
    public void exitRunnableAction(final RunnableAction runnableAction) {

    }

    /**
     * Enter BlockContext. The default implementation does nothing.
     */
    @Override
    public void enterBlockContext(final BlockContext blockContext) {

    }

    /**
     * Exit BlockContext. The default implementation does nothing.
     */
    @Override
    public void exitBlockContext(final BlockContext blockContext) {

    }

    /**
     * Enter {@code clauseContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterClauseContext(final ClauseContext clauseContext) {
    }

    /**
     * Exit {@code clauseContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitClauseContext(final ClauseContext clauseContext) {
    }

    /**
     * Enter {@code clauseStartContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterClauseStartContext(final ClauseStartContext clauseStartContext) {
    }

    /**
     * Exit {@code clauseStartContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitClauseStartContext(final ClauseStartContext clauseStartContext) {
    }

    /**
     * Enter {@code conditionContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterConditionContext(final ConditionContext conditionContext) {
    }

    /**
     * Exit {@code conditionContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitConditionContext(final ConditionContext conditionContext) {
    }

    /**
     * Enter {@code filterContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterFilterContext(final FilterContext filterContext) {
    }

    /**
     * Exit {@code filterContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitFilterContext(final FilterContext filterContext) {
    }

    /**
     * Enter TrackListener. The default implementation does nothing.
     */
    @Override
    public void enterTrackListener(final TrackListener trackListener) {

    }

    /**
     * Exit TrackListener. The default implementation does nothing.
     */
    @Override
    public void exitTrackListener(final TrackListener trackListener) {

    }

    /**
     * Enter {@code selectContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterSelectContext(final SelectContext selectContext) {
    }

    /**
     * Exit {@code selectContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitSelectContext(final SelectContext selectContext) {
    }

    /**
     * Enter {@code unitTab}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterUnitTab(final UnitTab unitTab) {
    }

    /**
     * Exit {@code unitTab}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitUnitTab(final UnitTab unitTab) {
    }

    /**
     * Enter OverviewContent. The default implementation does nothing.
     */
    @Override
    public void enterOverviewContent(final OverviewContent overviewContent) {

    }

    /**
     * Exit OverviewContent. The default implementation does nothing.
     */
    @Override
    public void exitOverviewContent(final OverviewContent overviewContent) {

    }

    /**
     * Enter ToolItemOwner. The default implementation does nothing.
     */
    @Override
    public void enterToolItemOwner(final ToolItemOwner toolItemOwner) {

    }

    /**
     * Exit ToolItemOwner. The default implementation does nothing.
     */
    @Override
    public void exitToolItemOwner(final ToolItemOwner toolItemOwner) {

    }

    /**
     * Enter {@code fieldContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterFieldContext(final FieldContext fieldContext) {
    }

    /**
     * Exit {@code fieldContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitFieldContext(final FieldContext fieldContext) {
    }

    /**
     * Enter {@code fieldListContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterFieldListContext(final FieldListContext fieldListContext) {
    }

    /**
     * Exit {@code fieldListContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitFieldListContext(final FieldListContext fieldListContext) {
    }

    /**
     * Enter {@code pathContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterPathContext(final PathContext pathContext) {
    }

    /**
     * Exit {@code pathContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitPathContext(final PathContext pathContext) {
    }

    /**
     * Enter {@code pathSegmentContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterPathSegmentContext(final PathSegmentContext pathSegmentContext) {
    }

    /**
     * Exit {@code pathSegmentContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitPathSegmentContext(final PathSegmentContext pathSegmentContext) {
    }

    /**
     * Enter {@code callContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterCallContext(final CallContext callContext) {
    }

    /**
     * Exit {@code callContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitCallContext(final CallContext callContext) {
    }

    /**
     * Enter FunctionNode. The default implementation does nothing.
     */
    @Override
    public void enterFunctionNode(final FunctionNode functionNode) {

    }

    /**
     * Exit FunctionNode. The default implementation does nothing.
     */
    @Override
    public void exitFunctionNode(final FunctionNode functionNode) {

    }

    /**
     * Enter {@code memberAccessContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterMemberAccessContext(final MemberAccessContext memberAccessContext) {
    }

    /**
     * Exit {@code memberAccessContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitMemberAccessContext(final MemberAccessContext memberAccessContext) {
    }

    /**
     * Enter {@code numberLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterNumberLiteralContext(final NumberLiteralContext numberLiteralContext) {
    }

    /**
     * Exit {@code numberLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitNumberLiteralContext(final NumberLiteralContext numberLiteralContext) {
    }

    /**
     * Enter {@code stringLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterStringLiteralContext(final StringLiteralContext stringLiteralContext) {
    }

    /**
     * Exit {@code stringLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitStringLiteralContext(final StringLiteralContext stringLiteralContext) {
    }

    /**
     * Enter ResultsPanel. The default implementation does nothing.
     */
    @Override
    public void enterResultsPanel(final ResultsPanel resultsPanel) {

    }

    /**
     * Exit ResultsPanel. The default implementation does nothing.
     */
    @Override
    public void exitResultsPanel(final ResultsPanel resultsPanel) {

    }

    /**
     * Enter {@code booleanLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterBooleanLiteralContext(final BooleanLiteralContext booleanLiteralContext) {
    }

    /**
     * Exit {@code booleanLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitBooleanLiteralContext(final BooleanLiteralContext booleanLiteralContext) {
    }

    /**
     * Enter TreeItem2. The default implementation does nothing.
     */
    @Override
    public void enterTreeItem2(final TreeItem2 treeItem2) {

    }

    /**
     * Exit TreeItem2. The default implementation does nothing.
     */
    @Override
    public void exitTreeItem2(final TreeItem2 treeItem2) {

    }

    /**
     * Enter UserNode. The default implementation does nothing.
     */
    @Override
    public void enterUserNode(final UserNode userNode) {

    }

    /**
     * Exit UserNode. The default implementation does nothing.
     */
    @Override
    public void exitUserNode(final UserNode userNode) {

    }

    /**
     * Enter CustomQueryDialog. The default implementation does nothing; the parameter name differs
     * from the exit method but is unused either way.
     */
    @Override
    public void enterCustomQueryDialog(final CustomQueryDialog result) {

    }

    /**
     * Exit CustomQueryDialog. The default implementation does nothing.
     */
    @Override
    public void exitCustomQueryDialog(final CustomQueryDialog customQueryDialog) {

    }

    /**
     * Enter {@code nullLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterNullLiteralContext(final NullLiteralContext nullLiteralContext) {
    }

    /**
     * Exit {@code nullLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitNullLiteralContext(final NullLiteralContext nullLiteralContext) {
    }

    /**
     * Enter {@code parenthesizedContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterParenthesizedContext(final ParenthesizedContext parenthesizedContext) {
    }

    /**
     * Exit {@code parenthesizedContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitParenthesizedContext(final ParenthesizedContext parenthesizedContext) {
    }

    /**
     * Enter {@code conditionalContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterConditionalContext(final ConditionalContext conditionalContext) {
    }

    /**
     * Exit {@code conditionalContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitConditionalContext(final ConditionalContext conditionalContext) {
    }

    /**
     * Enter {@code assignContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterAssignContext(final AssignContext assignContext) {
    }

    /**
     * Exit {@code assignContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitAssignContext(final AssignContext assignContext) {
    }

    /**
     * Enter {@code lambdaContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterLambdaContext(final LambdaContext lambdaContext) {
    }

    /**
     * Exit {@code lambdaContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitLambdaContext(final LambdaContext lambdaContext) {
    }

    /**
     * Enter {@code tokenListOperandContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterTokenListOperandContext(final TokenListOperandContext tokenListOperandContext) {
    }

    /**
     * Exit {@code tokenListOperandContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitTokenListOperandContext(final TokenListOperandContext tokenListOperandContext) {
    }

    /**
     * Enter {@code tokenListContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterTokenListContext(final TokenListContext tokenListContext) {
    }

    /**
     * Exit {@code tokenListContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitTokenListContext(final TokenListContext tokenListContext) {
    }

    /**
     * Enter {@code assignmentContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterAssignmentContext(
            final AssignmentContext assignmentContext) {
    }

    /**
     * Exit {@code assignmentContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitAssignmentContext(
            final AssignmentContext assignmentContext) {
    }

    /**
     * Enter {@code objectLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterObjectLiteralContext(final ObjectLiteralContext objectLiteralContext) {
    }

    /**
     * Exit {@code objectLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitObjectLiteralContext(final ObjectLiteralContext objectLiteralContext) {
    }

    /**
     * Enter SchemaPrefetcher. The default implementation does nothing.
     */
    @Override
    public void enterSchemaPrefetcher(
            final SchemaPrefetcher schemaPrefetcher) {

    }

    /**
     * Exit SchemaPrefetcher. The default implementation does nothing.
     */
    @Override
    public void exitSchemaPrefetcher(final SchemaPrefetcher schemaPrefetcher) {

    }

    /**
     * Enter {@code propertyContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterPropertyContext(final PropertyContext propertyContext) {
    }

    /**
     * Exit {@code propertyContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitPropertyContext(final PropertyContext propertyContext) {
    }

    /**
     * Enter {@code collectionType}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterCollectionType(final CollectionType collectionType) {
    }

    /**
     * Exit {@code collectionType}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitCollectionType(final CollectionType collectionType) {
    }

    /**
     * Enter {@code clauseEndContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterClauseEndContext(final ClauseEndContext clauseEndContext) {
    }

    /**
     * Exit {@code clauseEndContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitClauseEndContext(final ClauseEndContext clauseEndContext) {
    }

    /**
     * Enter {@code clauseMiddleContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterClauseMiddleContext(final ClauseMiddleContext clauseMiddleContext) {
    }

    /**
     * Exit {@code clauseMiddleContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitClauseMiddleContext(final ClauseMiddleContext clauseMiddleContext) {
    }

    /**
     * Enter {@code keyContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterKeyContext(final KeyContext keyContext) {
    }

    /**
     * Exit {@code keyContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitKeyContext(final KeyContext keyContext) {
    }

    /**
     * Enter {@code valueContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterValueContext(final ValueContext valueContext) {
    }

    /**
     * Exit {@code valueContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitValueContext(final ValueContext valueContext) {
    }

    /**
     * Enter {@code rangeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterRangeContext(final RangeContext rangeContext) {
    }

    /**
     * Exit {@code rangeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitRangeContext(final RangeContext rangeContext) {
    }

    /**
     * Enter {@code indexContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterIndexContext(final IndexContext indexContext) {
    }

    /**
     * Exit {@code indexContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitIndexContext(final IndexContext indexContext) {
    }

    /**
     * Enter {@code sliceContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterSliceContext(final SliceContext sliceContext) {
    }

    /**
     * Exit {@code sliceContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitSliceContext(final SliceContext sliceContext) {
    }

    /**
     * Enter {@code wildcardContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterWildcardContext(final WildcardContext wildcardContext) {
    }

    /**
     * Exit {@code wildcardContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitWildcardContext(final WildcardContext wildcardContext) {
    }

    /**
     * Enter {@code argumentsContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterArgumentsContext(final ArgumentsContext argumentsContext) {
    }

    /**
     * Exit {@code argumentsContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitArgumentsContext(final ArgumentsContext argumentsContext) {
    }

    /**
     * Enter {@code variableContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterVariableContext(final VariableContext variableContext) {
    }

    /**
     * Exit {@code variableContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitVariableContext(final VariableContext variableContext) {
    }

    /**
     * Enter TreeNode. The default implementation does nothing.
     */
    @Override
    public void enterTreeNode(final TreeNode treeNode) {
    }

    /**
     * Exit TreeNode. The default implementation does nothing.
     */
    @Override
    public void exitTreeNode(final TreeNode treeNode) {
    }

    /**
     * Enter ViewerFactory. The default implementation does nothing.
     */
    @Override
    public void enterViewerFactory(final ViewerFactory viewerFactory) {
    }

    /**
     * Exit ViewerFactory. The default implementation does nothing.
     */
    @Override
    public void exitViewerFactory(final ViewerFactory viewerFactory) {
    }

    /**
     * Enter {@code orderByContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterOrderByContext(OrderByContext orderByContext) { }
    /**
     * Exit {@code orderByContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitOrderByContext(OrderByContext orderByContext) { }
    /**
     * Enter {@code groupByContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterGroupByContext(GroupByContext groupByContext) { }
    /**
     * Exit {@code groupByContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitGroupByContext(GroupByContext groupByContext) { }
    /**
     * Enter {@code limitContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterLimitContext(LimitContext limitContext) { }
    /**
     * Exit {@code limitContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitLimitContext(LimitContext limitContext) { }

    /**
     * Enter ModelOwner. The default implementation does nothing.
     */
    @Override
    public void enterModelOwner(final ModelOwner modelOwner) {
    }

    /**
     * Exit ModelOwner. The default implementation does nothing.
     */
    @Override
    public void exitModelOwner(final ModelOwner modelOwner) {
    }

    /**
     * Enter {@code offsetContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterOffsetContext(final OffsetContext offsetContext) {
    }

    /**
     * Exit {@code offsetContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitOffsetContext(final OffsetContext offsetContext) {
    }

    /**
     * Enter {@code prefixedTermContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterPrefixedTermContext(
            final PrefixedTermContext prefixedTermContext) {
    }

    /**
     * Exit {@code prefixedTermContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitPrefixedTermContext(
            final PrefixedTermContext prefixedTermContext) {
    }

    /**
     * Enter {@code joinContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterJoinContext(final JoinContext joinContext) {
    }

    /**
     * Exit {@code joinContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitJoinContext(final JoinContext joinContext) {
    }

    /**
     * Enter ConnectionTree. The default implementation does nothing.
     */
    @Override
    public void enterConnectionTree(final ConnectionTree connectionTree) {
    }

    /**
     * Exit ConnectionTree. The default implementation does nothing.
     */
    @Override
    public void exitConnectionTree(final ConnectionTree connectionTree) {
    }

    /**
     * Enter MenuItemListener. The default implementation does nothing.
     */
    @Override
    public void enterMenuItemListener(final MenuItemListener menuItemListener) {
    }

    /**
     * Exit MenuItemListener. The default implementation does nothing.
     */
    @Override
    public void exitMenuItemListener(final MenuItemListener menuItemListener) {
    }

    /**
     * Enter RightOperandContext. The default implementation does nothing.
     */
    @Override
    public void enterRightOperandContext(
            final RightOperandContext rightOperandContext) {
    }

    /**
     * Exit RightOperandContext. The default implementation does nothing.
     */
    @Override
    public void exitRightOperandContext(
            final RightOperandContext rightOperandContext) {
    }

    /**
     * Enter UnscheduleTaskListener. The default implementation does nothing.
     */
    @Override
    public void enterUnscheduleTaskListener(
            final UnscheduleTaskListener unscheduleTaskListener) {
    }

    /**
     * Exit UnscheduleTaskListener. The default implementation does nothing.
     */
    @Override
    public void exitUnscheduleTaskListener(
            final UnscheduleTaskListener unscheduleTaskListener) {
    }

    /**
     * Enter AliasContext. The default implementation does nothing.
     */
    @Override
    public void enterAliasContext(final AliasContext aliasContext) {
    }

    /**
     * Exit AliasContext. The default implementation does nothing.
     */
    @Override
    public void exitAliasContext(final AliasContext aliasContext) {
    }

    /**
     * Enter QualifiedNameContext. The default implementation does nothing.
     */
    @Override
    public void enterQualifiedNameContext(final QualifiedNameContext qualifiedNameContext) {
    }

    /**
     * Exit QualifiedNameContext. The default implementation does nothing.
     */
    @Override
    public void exitQualifiedNameContext(final QualifiedNameContext qualifiedNameContext) {
    }

    /**
     * Enter TableOwner. The default implementation does nothing.
     */
    @Override
    public void enterTableOwner(final TableOwner tableOwner) {
    }

    /**
     * Exit TableOwner. The default implementation does nothing.
     */
    @Override
    public void exitTableOwner(final TableOwner tableOwner) {
    }

    /**
     * Enter FilterPanel. The default implementation does nothing.
     */
    @Override
    public void enterFilterPanel(final FilterPanel filterPanel) {

    }

    /**
     * Exit FilterPanel. The default implementation does nothing.
     */
    @Override
    public void exitFilterPanel(final FilterPanel filterPanel) {

    }

    /**
     * Enter TabHost. The default implementation does nothing.
     */
    @Override
    public void enterTabHost(final TabHost tabHost) {
    }

    /**
     * Exit TabHost. The default implementation does nothing.
     */
    @Override
    public void exitTabHost(final TabHost tabHost) {
    }

    /**
     * Enter ModifierContext. The default implementation does nothing.
     */
    @Override
    public void enterModifierContext(final ModifierContext modifierContext) {
    }

    /**
     * Exit ModifierContext. The default implementation does nothing.
     */
    @Override
    public void exitModifierContext(final ModifierContext modifierContext) {
    }

    /**
     * Enter AnnotationContext. The default implementation does nothing.
     */
    @Override
    public void enterAnnotationContext(final AnnotationContext annotationContext) {
    }

    /**
     * Exit AnnotationContext. The default implementation does nothing.
     */
    @Override
    public void exitAnnotationContext(final AnnotationContext annotationContext) {
    }

    /**
     * Enter ArgumentContext. The default implementation does nothing.
     */
    @Override
    public void enterArgumentContext(final ArgumentContext argumentContext) {
    }

    /**
     * Exit ArgumentContext. The default implementation does nothing.
     */
    @Override
    public void exitArgumentContext(final ArgumentContext argumentContext) {
    }

    /**
     * Enter ToolbarItem. The default implementation does nothing.
     */
    @Override
    public void enterToolbarItem(final ToolbarItem toolbarItem) {
    }

    /**
     * Exit ToolbarItem. The default implementation does nothing.
     */
    @Override
    public void exitToolbarItem(final ToolbarItem toolbarItem) {
    }

    /**
     * Enter CastContext. The default implementation does nothing.
     */
    @Override
    public void enterCastContext(final CastContext castContext) {
    }

    /**
     * Exit CastContext. The default implementation does nothing.
     */
    @Override
    public void exitCastContext(final CastContext castContext) {
    }

    /**
     * Enter TypeArgumentsContext. The default implementation does nothing.
     */
    @Override
    public void enterTypeArgumentsContext(final TypeArgumentsContext typeArgumentsContext) {
    }

    /**
     * Exit TypeArgumentsContext. The default implementation does nothing.
     */
    @Override
    public void exitTypeArgumentsContext(final TypeArgumentsContext typeArgumentsContext) {
    }

    /**
     * Enter TableSelectionDialog. The default implementation does nothing.
     */
    @Override
    public void enterTableSelectionDialog(
            final TableSelectionDialog tableSelectionDialog) {
    }

    /**
     * Exit TableSelectionDialog. The default implementation does nothing.
     */
    @Override
    public void exitTableSelectionDialog(
            final TableSelectionDialog tableSelectionDialog) {
    }

    /**
     * Enter {@code binaryOpContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterBinaryOpContext(final BinaryOpContext binaryOpContext) {
    }

    /**
     * Exit {@code binaryOpContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitBinaryOpContext(final BinaryOpContext binaryOpContext) {
    }

    /**
     * Enter IndexGroup. The default implementation does nothing.
     */
    @Override
    public void enterIndexGroup(final IndexGroup indexGroup) {

    }

    /**
     * Exit IndexGroup. The default implementation does nothing.
     */
    @Override
    public void exitIndexGroup(final IndexGroup indexGroup) {

    }

    /**
     * Enter {@code genericTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterGenericTypeContext(final GenericTypeContext genericTypeContext) {
    }

    /**
     * Exit {@code genericTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitGenericTypeContext(final GenericTypeContext genericTypeContext) {
    }

    /**
     * Enter {@code groupedAltContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterGroupedAltContext(
            final GroupedAltContext groupedAltContext) {
    }

    /**
     * Exit {@code groupedAltContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitGroupedAltContext(
            final GroupedAltContext groupedAltContext) {
    }

    /**
     * Enter {@code unaryContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterUnaryContext(final UnaryContext unaryContext) {
    }

    /**
     * Exit {@code unaryContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitUnaryContext(final UnaryContext unaryContext) {
    }

    /**
     * Enter TableView. The default implementation does nothing.
     */
    @Override
    public void enterTableView(final TableView tableView) {

    }

    /**
     * Exit TableView. The default implementation does nothing.
     */
    @Override
    public void exitTableView(final TableView tableView) {

    }

    /**
     * Enter {@code optionalTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterOptionalTypeContext(final OptionalTypeContext optionalTypeContext) {
    }

    /**
     * Exit {@code optionalTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitOptionalTypeContext(final OptionalTypeContext optionalTypeContext) {
    }

    /**
     * Enter {@code unionTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterUnionTypeContext(final UnionTypeContext unionTypeContext) {
    }

    /**
     * Exit {@code unionTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitUnionTypeContext(final UnionTypeContext unionTypeContext) {
    }

    /**
     * Enter {@code listContext2}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterListContext2(final ListContext2 listContext2) {
    }

    /**
     * Exit {@code listContext2}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitListContext2(final ListContext2 listContext2) {
    }

    /**
     * Enter {@code instanceOfContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterInstanceOfContext(final InstanceOfContext instanceOfContext) {
    }

    /**
     * Exit {@code instanceOfContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitInstanceOfContext(final InstanceOfContext instanceOfContext) {
    }

    /**
     * Enter {@code membershipContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterMembershipContext(final MembershipContext membershipContext) {
    }

    /**
     * Exit {@code membershipContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitMembershipContext(final MembershipContext membershipContext) {
    }

    /**
     * Enter {@code likeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterLikeContext(final LikeContext likeContext) {
    }

    /**
     * Exit {@code likeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitLikeContext(final LikeContext likeContext) {
    }

    /**
     * Enter {@code stateMap}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterStateMap(final StateMap stateMap) {
    }

    /**
     * Exit {@code stateMap}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitStateMap(final StateMap stateMap) {
    }

    /**
     * Enter {@code betweenContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterBetweenContext(final BetweenContext betweenContext) {
    }

    /**
     * Exit {@code betweenContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitBetweenContext(final BetweenContext betweenContext) {
    }

    /**
     * Enter {@code existsContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterExistsContext(final ExistsContext existsContext) {
    }

    /**
     * Exit {@code existsContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitExistsContext(final ExistsContext existsContext) {
    }

    /**
     * Enter {@code aggregateContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterAggregateContext(final AggregateContext aggregateContext) {
    }

    /**
     * Exit {@code aggregateContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitAggregateContext(final AggregateContext aggregateContext) {
    }

    /**
     * Enter ConnectionNode. The default implementation does nothing.
     */
    @Override
    public void enterConnectionNode(final ConnectionNode connectionNode) {
    }

    /**
     * Exit ConnectionNode. The default implementation does nothing.
     */
    @Override
    public void exitConnectionNode(final ConnectionNode connectionNode) {
    }

    /**
     * Enter {@code functionCallContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterFunctionCallContext(final FunctionCallContext functionCallContext) {
    }

    /**
     * Exit {@code functionCallContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitFunctionCallContext(final FunctionCallContext functionCallContext) {
    }

    /**
     * Enter RenameTaskListener. The default implementation does nothing.
     */
    @Override
    public void enterRenameTaskListener(
            final RenameTaskListener renameTaskListener) {
    }

    /**
     * Exit RenameTaskListener. The default implementation does nothing.
     */
    @Override
    public void exitRenameTaskListener(
            final RenameTaskListener renameTaskListener) {
    }

    /**
     * Enter {@code namedArgumentContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterNamedArgumentContext(final NamedArgumentContext namedArgumentContext) {
    }

    /**
     * Exit {@code namedArgumentContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitNamedArgumentContext(final NamedArgumentContext namedArgumentContext) {
    }

    /**
     * Enter {@code negatedContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterNegatedContext(final NegatedContext negatedContext) {
    }

    /**
     * Exit {@code negatedContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitNegatedContext(final NegatedContext negatedContext) {
    }

    /**
     * Enter {@code spreadContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterSpreadContext(final SpreadContext spreadContext) {
    }

    /**
     * Exit {@code spreadContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitSpreadContext(final SpreadContext spreadContext) {
    }

    /**
     * Enter {@code bookmarkEntry}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterBookmarkEntry(BookmarkEntry bookmarkEntry) {
    }

    /**
     * Exit {@code bookmarkEntry}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitBookmarkEntry(BookmarkEntry bookmarkEntry) {
    }

    /**
     * Enter {@code assignmentTargetContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterAssignmentTargetContext(AssignmentTargetContext assignmentTargetContext) { }
    /**
     * Exit {@code assignmentTargetContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitAssignmentTargetContext(AssignmentTargetContext assignmentTargetContext) { }
    /**
     * Enter {@code returnStatementContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterReturnStatementContext(ReturnStatementContext returnStatementContext) { }
    /**
     * Exit {@code returnStatementContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitReturnStatementContext(ReturnStatementContext returnStatementContext) { }
    /**
     * Enter {@code ifStatementContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterIfStatementContext(IfStatementContext ifStatementContext) { }
    /**
     * Exit {@code ifStatementContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitIfStatementContext(IfStatementContext ifStatementContext) { }
    /**
     * Enter {@code elseClauseContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterElseClauseContext(ElseClauseContext elseClauseContext) { }
    /**
     * Exit {@code elseClauseContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitElseClauseContext(ElseClauseContext elseClauseContext) { }

    /**
     * Enter {@code sortOrder}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterSortOrder(SortOrder sortOrder) {
    }

    /**
     * Exit {@code sortOrder}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitSortOrder(SortOrder sortOrder) {
    }

    /**
     * Enter {@code loopContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterLoopContext(LoopContext loopContext) { }
    /**
     * Exit {@code loopContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitLoopContext(LoopContext loopContext) { }

    /**
     * Enter {@code bookmarkSentinel}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterBookmarkSentinel(BookmarkSentinel bookmarkSentinel) { }
    /**
     * Exit {@code bookmarkSentinel}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitBookmarkSentinel(BookmarkSentinel bookmarkSentinel) { }
    /**
     * Enter {@code breakContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterBreakContext(BreakContext breakContext) { }

    /**
     * Exit {@code breakContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitBreakContext(BreakContext breakContext) { }

    /**
     * Enter {@code continueContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterContinueContext(ContinueContext continueContext) { }

    /**
     * Exit {@code continueContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitContinueContext(ContinueContext continueContext) { }

    /**
     * Enter {@code expressionStatementContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterExpressionStatementContext(ExpressionStatementContext expressionStatementContext) { }

    /**
     * Exit {@code expressionStatementContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitExpressionStatementContext(ExpressionStatementContext expressionStatementContext) { }

    /**
     * Enter {@code importContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterImportContext(ImportContext importContext) { }

    /**
     * Exit {@code importContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitImportContext(ImportContext importContext) { }

    /**
     * Enter {@code exportContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterExportContext(ExportContext exportContext) { }

    /**
     * Exit {@code exportContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitExportContext(ExportContext exportContext) { }

    /**
     * Enter {@code bucketNode}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterBucketNode(final BucketNode bucketNode) {
    }

    /**
     * Exit {@code bucketNode}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitBucketNode(final BucketNode bucketNode) {
    }

    /**
     * Enter BookmarkOwner. The default implementation does nothing.
     */
    @Override
    public void enterBookmarkOwner(final BookmarkOwner bookmarkOwner) { }
    /**
     * Exit BookmarkOwner. The default implementation does nothing.
     */
    @Override
    public void exitBookmarkOwner(final BookmarkOwner bookmarkOwner) { }
    /**
     * Enter {@code constantContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterConstantContext(ConstantContext constantContext) {
    }
    /**
     * Exit {@code constantContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitConstantContext(ConstantContext constantContext) {
    }

    /**
     * Enter Database. The default implementation does nothing.
     */
    @Override
    public void enterDatabase(final Database database) {
    }

    /**
     * Exit Database. The default implementation does nothing.
     */
    @Override
    public void exitDatabase(final Database database) {
    }

    /**
     * Enter StatementContext. The default implementation does nothing.
     */
    @Override
    public void enterStatementContext(
            final StatementContext statementContext) {
    }

    /**
     * Exit StatementContext. The default implementation does nothing.
     */
    @Override
    public void exitStatementContext(final StatementContext statementContext) {
    }

    /**
     * Enter {@code indexedAccessContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterIndexedAccessContext(
            final IndexedAccessContext indexedAccessContext) {
    }

    /**
     * Exit {@code indexedAccessContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitIndexedAccessContext(
            final IndexedAccessContext indexedAccessContext) {
    }

    /**
     * Enter {@code bodyContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterBodyContext(final BodyContext bodyContext) {
    }

    /**
     * Exit {@code bodyContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitBodyContext(final BodyContext bodyContext) {
    }

    /**
     * Enter {@code comparisonOperatorContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterComparisonOperatorContext(
            final ComparisonOperatorContext comparisonOperatorContext) {
    }

    /**
     * Exit {@code comparisonOperatorContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitComparisonOperatorContext(
            final ComparisonOperatorContext comparisonOperatorContext) {
    }

    /**
     * Enter {@code arrayTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterArrayTypeContext(
            final ArrayTypeContext arrayTypeContext) {
    }

    /**
     * Exit {@code arrayTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitArrayTypeContext(
            final ArrayTypeContext arrayTypeContext) {
    }

    /**
     * Enter {@code listContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterListContext(final ListContext listContext) {
    }

    /**
     * Exit {@code listContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitListContext(final ListContext listContext) {
    }

    /**
     * Enter {@code enumValueContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterEnumValueContext(final EnumValueContext enumValueContext) {
    }

    /**
     * Exit {@code enumValueContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitEnumValueContext(final EnumValueContext enumValueContext) {
    }

    /**
     * Enter {@code arithmeticOperatorContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterArithmeticOperatorContext(
            final ArithmeticOperatorContext arithmeticOperatorContext) {
    }

    /**
     * Exit {@code arithmeticOperatorContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitArithmeticOperatorContext(
            final ArithmeticOperatorContext arithmeticOperatorContext) {
    }

    /**
     * Enter {@code boundsContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterBoundsContext(final BoundsContext boundsContext) {
    }

    /**
     * Exit {@code boundsContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitBoundsContext(final BoundsContext boundsContext) {
    }

    /**
     * Enter {@code termContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterTermContext(final TermContext termContext) {
    }

    /**
     * Exit {@code termContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitTermContext(final TermContext termContext) {
    }

    /**
     * Enter {@code ternaryContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterTernaryContext(final TernaryContext ternaryContext) {
    }

    /**
     * Exit {@code ternaryContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitTernaryContext(final TernaryContext ternaryContext) {
    }

    /**
     * Enter {@code pairContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterPairContext(final PairContext pairContext) {
    }

    /**
     * Exit {@code pairContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitPairContext(final PairContext pairContext) {
    }

    /**
     * Enter {@code typeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterTypeContext(final TypeContext typeContext) {
    }

    /**
     * Exit {@code typeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitTypeContext(final TypeContext typeContext) {
    }

    /**
     * Enter {@code tailContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterTailContext(final TailContext tailContext) {
    }

    /**
     * Exit {@code tailContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitTailContext(final TailContext tailContext) {
    }

    /**
     * Enter PopupHolder. The default implementation does nothing.
     */
    @Override
    public void enterPopupHolder(final PopupHolder popupHolder) {
    }

    /**
     * Exit PopupHolder. The default implementation does nothing.
     */
    @Override
    public void exitPopupHolder(final PopupHolder popupHolder) {
    }

    /**
     * Enter {@code coalesceContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterCoalesceContext(final CoalesceContext coalesceContext) {
    }

    /**
     * Exit {@code coalesceContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitCoalesceContext(final CoalesceContext coalesceContext) {
    }

    /**
     * Enter EndOfInputContext. The default implementation does nothing.
     */
    @Override
    public void enterEndOfInputContext(final EndOfInputContext endOfInputContext) { }

    /**
     * Exit EndOfInputContext. The default implementation does nothing.
     */
    @Override
    public void exitEndOfInputContext(final EndOfInputContext endOfInputContext) { }

    /**
     * Called by the ANTLR walker before the node-specific enter method for every rule node;
     * overriding it sees all rules regardless of type. The default implementation does nothing.
     */
    @Override
    public void enterEveryRule(final ParserRuleContext context) {

    }

    /**
     * The default implementation does nothing.
     */
    @Override
    public void exitEveryRule(final ParserRuleContext context) {
    }

    /**
     * The default implementation does nothing.
     */
    @Override
    public void visitTerminal(final TerminalNode node) {
    }

    /**
     * The default implementation does nothing.
     */
    @Override
    public void visitErrorNode(final ErrorNode node) {
    }
}
