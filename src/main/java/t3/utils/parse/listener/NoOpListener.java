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
    public void enterRootNode(final RootNode menuSeparators) {
    }

    /**
     * Exit {@code MenuSeparators}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitRootNode(final RootNode menuSeparators) {
    }

    /**
     * Enter SingleOperandContext. The default implementation does nothing; the empty body is kept
     * so subclasses need not supply one.
     */
    @Override
    public void enterSingleOperand(
            final SingleOperandContext singleOperandContext) {

    }

    /**
     * Exit SingleOperandContext. The default implementation does nothing.
     */
    @Override
    public void exitSingleOperand(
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
    public void enterBlockStatementContext(final BlockStatementContext baseTab) {

    }

    /**
     * Exit BaseTab. The default implementation does nothing.
     */
    @Override
    public void exitBlockStatementContext(final BlockStatementContext baseTab) {

    }

    /**
     * Enter {@code programContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterBlockContext(final BlockContext programContext) {
    }

    /**
     * Exit {@code programContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitBlockContext(final BlockContext programContext) {
    }

    /**
     * Enter {@code declarationContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterScopeContext(final ScopeContext declarationContext) {
    }

    /**
     * Exit {@code declarationContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitScopeContext(final ScopeContext declarationContext) {
    }

    /**
     * Enter {@code expressionContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterAddStageAfterListener(final AddStageAfterListener expressionContext) {
    }

    /**
     * Exit {@code expressionContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitAddStageAfterListener(final AddStageAfterListener expressionContext) {
    }

    /**
     * Enter {@code literalContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterLabelContext(final LabelContext literalContext) {
    }

    /**
     * Exit {@code literalContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitLabelContext(final LabelContext literalContext) {
    }

    /**
     * Enter {@code identifierContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterAddStageListener(final AddStageListener identifierContext) {
    }

    /**
     * Exit {@code identifierContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitAddStageListener(final AddStageListener identifierContext) {
    }

    /**
     * Enter {@code parameterContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterDeleteStageListener(final DeleteStageListener parameterContext) {
    }

    /**
     * Exit {@code parameterContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitDeleteStageListener(final DeleteStageListener parameterContext) {
    }

    /**
     * Enter {@code parameterListContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterDuplicateStageListener(final DuplicateStageListener parameterListContext) {
    }

    /**
     * Exit {@code parameterListContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitDuplicateStageListener(final DuplicateStageListener parameterListContext) {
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
    public void enterTypeDeclContext(final TypeDeclContext blockContext) {

    }

    /**
     * Exit BlockContext. The default implementation does nothing.
     */
    @Override
    public void exitTypeDeclContext(final TypeDeclContext blockContext) {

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
    public void enterClassMemberContext(final ClassMemberContext clauseStartContext) {
    }

    /**
     * Exit {@code clauseStartContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitClassMemberContext(final ClassMemberContext clauseStartContext) {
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
    public void enterLoopContext(final LoopContext filterContext) {
    }

    /**
     * Exit {@code filterContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitLoopContext(final LoopContext filterContext) {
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
    public void enterStatementBody(final StatementBody selectContext) {
    }

    /**
     * Exit {@code selectContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitStatementBody(final StatementBody selectContext) {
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
    public void enterIndexExprContext(final IndexExprContext overviewContent) {

    }

    /**
     * Exit OverviewContent. The default implementation does nothing.
     */
    @Override
    public void exitIndexExprContext(final IndexExprContext overviewContent) {

    }

    /**
     * Enter ToolItemOwner. The default implementation does nothing.
     */
    @Override
    public void enterCallExprContext(final CallExprContext toolItemOwner) {

    }

    /**
     * Exit ToolItemOwner. The default implementation does nothing.
     */
    @Override
    public void exitCallExprContext(final CallExprContext toolItemOwner) {

    }

    /**
     * Enter {@code fieldContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterForContext(final ForContext fieldContext) {
    }

    /**
     * Exit {@code fieldContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitForContext(final ForContext fieldContext) {
    }

    /**
     * Enter {@code fieldListContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterWhileContext(final WhileContext fieldListContext) {
    }

    /**
     * Exit {@code fieldListContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitWhileContext(final WhileContext fieldListContext) {
    }

    /**
     * Enter {@code pathContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterIfContext(final IfContext pathContext) {
    }

    /**
     * Exit {@code pathContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitIfContext(final IfContext pathContext) {
    }

    /**
     * Enter {@code pathSegmentContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterExpressionContext(final ExpressionContext pathSegmentContext) {
    }

    /**
     * Exit {@code pathSegmentContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitExpressionContext(final ExpressionContext pathSegmentContext) {
    }

    /**
     * Enter {@code callContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterLiteralContext(final LiteralContext callContext) {
    }

    /**
     * Exit {@code callContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitLiteralContext(final LiteralContext callContext) {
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
    public void enterNewContext(final NewContext memberAccessContext) {
    }

    /**
     * Exit {@code memberAccessContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitNewContext(final NewContext memberAccessContext) {
    }

    /**
     * Enter {@code numberLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterCastContext(final CastContext numberLiteralContext) {
    }

    /**
     * Exit {@code numberLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitCastContext(final CastContext numberLiteralContext) {
    }

    /**
     * Enter {@code stringLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterSwitchContext(final SwitchContext stringLiteralContext) {
    }

    /**
     * Exit {@code stringLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitSwitchContext(final SwitchContext stringLiteralContext) {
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
    public void enterCaseContext(final CaseContext booleanLiteralContext) {
    }

    /**
     * Exit {@code booleanLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitCaseContext(final CaseContext booleanLiteralContext) {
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
    public void enterFunctionDeclContext(final FunctionDeclContext result) {

    }

    /**
     * Exit CustomQueryDialog. The default implementation does nothing.
     */
    @Override
    public void exitFunctionDeclContext(final FunctionDeclContext customQueryDialog) {

    }

    /**
     * Enter {@code nullLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterOperatorMenuListener(final OperatorMenuListener nullLiteralContext) {
    }

    /**
     * Exit {@code nullLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitOperatorMenuListener(final OperatorMenuListener nullLiteralContext) {
    }

    /**
     * Enter {@code parenthesizedContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterParameterContext(final ParameterContext parenthesizedContext) {
    }

    /**
     * Exit {@code parenthesizedContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitParameterContext(final ParameterContext parenthesizedContext) {
    }

    /**
     * Enter {@code conditionalContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterBreakContext(final BreakContext conditionalContext) {
    }

    /**
     * Exit {@code conditionalContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitBreakContext(final BreakContext conditionalContext) {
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
    public void enterContinueContext(final ContinueContext lambdaContext) {
    }

    /**
     * Exit {@code lambdaContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitContinueContext(final ContinueContext lambdaContext) {
    }

    /**
     * Enter {@code tokenListOperandContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterThrowContext(final ThrowContext tokenListOperandContext) {
    }

    /**
     * Exit {@code tokenListOperandContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitThrowContext(final ThrowContext tokenListOperandContext) {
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
    public void enterAssignment(
            final AssignmentContext assignmentContext) {
    }

    /**
     * Exit {@code assignmentContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitAssignment(
            final AssignmentContext assignmentContext) {
    }

    /**
     * Enter {@code objectLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterVariableDeclContext(final VariableDeclContext objectLiteralContext) {
    }

    /**
     * Exit {@code objectLiteralContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitVariableDeclContext(final VariableDeclContext objectLiteralContext) {
    }

    /**
     * Enter SchemaPrefetcher. The default implementation does nothing.
     */
    @Override
    public void enterTokenListOperandContext(
            final TokenListOperandContext schemaPrefetcher) {

    }

    /**
     * Exit SchemaPrefetcher. The default implementation does nothing.
     */
    @Override
    public void exitTokenListOperandContext(final TokenListOperandContext schemaPrefetcher) {

    }

    /**
     * Enter {@code propertyContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterTryContext(final TryContext propertyContext) {
    }

    /**
     * Exit {@code propertyContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitTryContext(final TryContext propertyContext) {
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
    public void enterReturnStmtContext(final ReturnStmtContext clauseEndContext) {
    }

    /**
     * Exit {@code clauseEndContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitReturnStmtContext(final ReturnStmtContext clauseEndContext) {
    }

    /**
     * Enter {@code clauseMiddleContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterCatchContext(final CatchContext clauseMiddleContext) {
    }

    /**
     * Exit {@code clauseMiddleContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitCatchContext(final CatchContext clauseMiddleContext) {
    }

    /**
     * Enter {@code keyContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterFinallyContext(final FinallyContext keyContext) {
    }

    /**
     * Exit {@code keyContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitFinallyContext(final FinallyContext keyContext) {
    }

    /**
     * Enter {@code valueContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterImportContext(final ImportContext valueContext) {
    }

    /**
     * Exit {@code valueContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitImportContext(final ImportContext valueContext) {
    }

    /**
     * Enter {@code rangeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterEditorState(final EditorState rangeContext) {
    }

    /**
     * Exit {@code rangeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitEditorState(final EditorState rangeContext) {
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
    public void enterAssignmentContext2(final AssignmentContext2 sliceContext) {
    }

    /**
     * Exit {@code sliceContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitAssignmentContext2(final AssignmentContext2 sliceContext) {
    }

    /**
     * Enter {@code wildcardContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterRenameKeyListener(final RenameKeyListener wildcardContext) {
    }

    /**
     * Exit {@code wildcardContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitRenameKeyListener(final RenameKeyListener wildcardContext) {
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
    public void enterModifierContext(final ModifierContext variableContext) {
    }

    /**
     * Exit {@code variableContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitModifierContext(final ModifierContext variableContext) {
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
    @Override public void enterMapContext(MapContext orderByContext) { }
    /**
     * Exit {@code orderByContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitMapContext(MapContext orderByContext) { }
    /**
     * Enter {@code groupByContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterSetContext(SetContext groupByContext) { }
    /**
     * Exit {@code groupByContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitSetContext(SetContext groupByContext) { }
    /**
     * Enter {@code limitContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterHashtagExpression(HashtagExpression limitContext) { }
    /**
     * Exit {@code limitContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitHashtagExpression(HashtagExpression limitContext) { }

    /**
     * Enter ModelOwner. The default implementation does nothing.
     */
    @Override
    public void enterArrayLiteralContext(final ArrayLiteralContext modelOwner) {
    }

    /**
     * Exit ModelOwner. The default implementation does nothing.
     */
    @Override
    public void exitArrayLiteralContext(final ArrayLiteralContext modelOwner) {
    }

    /**
     * Enter {@code offsetContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterTernaryContext(final TernaryContext offsetContext) {
    }

    /**
     * Exit {@code offsetContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitTernaryContext(final TernaryContext offsetContext) {
    }

    /**
     * Enter {@code prefixedTermContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterPrefixedTerm(
            final PrefixedTermContext prefixedTermContext) {
    }

    /**
     * Exit {@code prefixedTermContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitPrefixedTerm(
            final PrefixedTermContext prefixedTermContext) {
    }

    /**
     * Enter {@code joinContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterListPredicates(final ListPredicates joinContext) {
    }

    /**
     * Exit {@code joinContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitListPredicates(final ListPredicates joinContext) {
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
    public void enterAssignContext2(
            final AssignContext2 unscheduleTaskListener) {
    }

    /**
     * Exit UnscheduleTaskListener. The default implementation does nothing.
     */
    @Override
    public void exitAssignContext2(
            final AssignContext2 unscheduleTaskListener) {
    }

    /**
     * Enter AliasContext. The default implementation does nothing.
     */
    @Override
    public void enterArgumentList(final ArgumentList aliasContext) {
    }

    /**
     * Exit AliasContext. The default implementation does nothing.
     */
    @Override
    public void exitArgumentList(final ArgumentList aliasContext) {
    }

    /**
     * Enter QualifiedNameContext. The default implementation does nothing.
     */
    @Override
    public void enterIndexAccessContext(final IndexAccessContext qualifiedNameContext) {
    }

    /**
     * Exit QualifiedNameContext. The default implementation does nothing.
     */
    @Override
    public void exitIndexAccessContext(final IndexAccessContext qualifiedNameContext) {
    }

    /**
     * Enter TableOwner. The default implementation does nothing.
     */
    @Override
    public void enterArgumentListContext(final ArgumentListContext tableOwner) {
    }

    /**
     * Exit TableOwner. The default implementation does nothing.
     */
    @Override
    public void exitArgumentListContext(final ArgumentListContext tableOwner) {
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
    public void enterModuleContext(final ModuleContext modifierContext) {
    }

    /**
     * Exit ModifierContext. The default implementation does nothing.
     */
    @Override
    public void exitModuleContext(final ModuleContext modifierContext) {
    }

    /**
     * Enter AnnotationContext. The default implementation does nothing.
     */
    @Override
    public void enterImplementsContext(final ImplementsContext annotationContext) {
    }

    /**
     * Exit AnnotationContext. The default implementation does nothing.
     */
    @Override
    public void exitImplementsContext(final ImplementsContext annotationContext) {
    }

    /**
     * Enter ArgumentContext. The default implementation does nothing.
     */
    @Override
    public void enterFieldAccessContext(final FieldAccessContext argumentContext) {
    }

    /**
     * Exit ArgumentContext. The default implementation does nothing.
     */
    @Override
    public void exitFieldAccessContext(final FieldAccessContext argumentContext) {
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
    public void enterInitialOperatorSelectionListener(final InitialOperatorSelectionListener castContext) {
    }

    /**
     * Exit CastContext. The default implementation does nothing.
     */
    @Override
    public void exitInitialOperatorSelectionListener(final InitialOperatorSelectionListener castContext) {
    }

    /**
     * Enter TypeArgumentsContext. The default implementation does nothing.
     */
    @Override
    public void enterExtendsContext(final ExtendsContext typeArgumentsContext) {
    }

    /**
     * Exit TypeArgumentsContext. The default implementation does nothing.
     */
    @Override
    public void exitExtendsContext(final ExtendsContext typeArgumentsContext) {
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
    public void enterBinaryOp(final BinaryOpContext binaryOpContext) {
    }

    /**
     * Exit {@code binaryOpContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitBinaryOp(final BinaryOpContext binaryOpContext) {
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
    public void enterMethodDeclContext(final MethodDeclContext genericTypeContext) {
    }

    /**
     * Exit {@code genericTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitMethodDeclContext(final MethodDeclContext genericTypeContext) {
    }

    /**
     * Enter {@code groupedAltContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterGroupedAlt(
            final GroupedAltContext groupedAltContext) {
    }

    /**
     * Exit {@code groupedAltContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitGroupedAlt(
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
    public void enterNegationContext(final NegationContext optionalTypeContext) {
    }

    /**
     * Exit {@code optionalTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitNegationContext(final NegationContext optionalTypeContext) {
    }

    /**
     * Enter {@code unionTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterFieldDeclContext(final FieldDeclContext unionTypeContext) {
    }

    /**
     * Exit {@code unionTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitFieldDeclContext(final FieldDeclContext unionTypeContext) {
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
    public void enterPostfixIncrementContext(final PostfixIncrementContext instanceOfContext) {
    }

    /**
     * Exit {@code instanceOfContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitPostfixIncrementContext(final PostfixIncrementContext instanceOfContext) {
    }

    /**
     * Enter {@code membershipContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterParamsContext(final ParamsContext membershipContext) {
    }

    /**
     * Exit {@code membershipContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitParamsContext(final ParamsContext membershipContext) {
    }

    /**
     * Enter {@code likeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterAddStageBeforeListener(final AddStageBeforeListener likeContext) {
    }

    /**
     * Exit {@code likeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitAddStageBeforeListener(final AddStageBeforeListener likeContext) {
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
    public void enterListExprContext(final ListExprContext betweenContext) {
    }

    /**
     * Exit {@code betweenContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitListExprContext(final ListExprContext betweenContext) {
    }

    /**
     * Enter {@code existsContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterObjectContext(final ObjectContext existsContext) {
    }

    /**
     * Exit {@code existsContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitObjectContext(final ObjectContext existsContext) {
    }

    /**
     * Enter {@code aggregateContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterIdentifierContext(final IdentifierContext aggregateContext) {
    }

    /**
     * Exit {@code aggregateContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitIdentifierContext(final IdentifierContext aggregateContext) {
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
    public void enterParenExprContext(final ParenExprContext functionCallContext) {
    }

    /**
     * Exit {@code functionCallContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitParenExprContext(final ParenExprContext functionCallContext) {
    }

    /**
     * Enter RenameTaskListener. The default implementation does nothing.
     */
    @Override
    public void enterAdditiveExpression(
            final AdditiveExpression renameTaskListener) {
    }

    /**
     * Exit RenameTaskListener. The default implementation does nothing.
     */
    @Override
    public void exitAdditiveExpression(
            final AdditiveExpression renameTaskListener) {
    }

    /**
     * Enter {@code namedArgumentContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterLambdaContext(final LambdaContext namedArgumentContext) {
    }

    /**
     * Exit {@code namedArgumentContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitLambdaContext(final LambdaContext namedArgumentContext) {
    }

    /**
     * Enter {@code negatedContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterNegated(final NegatedContext negatedContext) {
    }

    /**
     * Exit {@code negatedContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitNegated(final NegatedContext negatedContext) {
    }

    /**
     * Enter {@code spreadContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterNewArrayContext(final NewArrayContext spreadContext) {
    }

    /**
     * Exit {@code spreadContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitNewArrayContext(final NewArrayContext spreadContext) {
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
    @Override public void enterCastExprContext(CastExprContext assignmentTargetContext) { }
    /**
     * Exit {@code assignmentTargetContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitCastExprContext(CastExprContext assignmentTargetContext) { }
    /**
     * Enter {@code returnStatementContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterLiteralExpression(LiteralExpression returnStatementContext) { }
    /**
     * Exit {@code returnStatementContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitLiteralExpression(LiteralExpression returnStatementContext) { }
    /**
     * Enter {@code ifStatementContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterReturnStatementContext(ReturnStatementContext ifStatementContext) { }
    /**
     * Exit {@code ifStatementContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitReturnStatementContext(ReturnStatementContext ifStatementContext) { }
    /**
     * Enter {@code elseClauseContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterMemberAccess(MemberAccess elseClauseContext) { }
    /**
     * Exit {@code elseClauseContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitMemberAccess(MemberAccess elseClauseContext) { }

    /**
     * Enter {@code sortOrder}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterMethodCallContext(MethodCallContext sortOrder) {
    }

    /**
     * Exit {@code sortOrder}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitMethodCallContext(MethodCallContext sortOrder) {
    }

    /**
     * Enter {@code loopContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterIndexExpression(IndexExpression loopContext) { }
    /**
     * Exit {@code loopContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitIndexExpression(IndexExpression loopContext) { }

    /**
     * Enter {@code bookmarkSentinel}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterExpressionStatementContext(ExpressionStatementContext bookmarkSentinel) { }
    /**
     * Exit {@code bookmarkSentinel}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitExpressionStatementContext(ExpressionStatementContext bookmarkSentinel) { }
    /**
     * Enter {@code breakContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterClassDeclContext(ClassDeclContext breakContext) { }

    /**
     * Exit {@code breakContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitClassDeclContext(ClassDeclContext breakContext) { }

    /**
     * Enter {@code continueContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterInterfaceDeclContext(InterfaceDeclContext continueContext) { }

    /**
     * Exit {@code continueContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitInterfaceDeclContext(InterfaceDeclContext continueContext) { }

    /**
     * Enter {@code expressionStatementContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterEnumDeclContext(EnumDeclContext expressionStatementContext) { }

    /**
     * Exit {@code expressionStatementContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitEnumDeclContext(EnumDeclContext expressionStatementContext) { }

    /**
     * Enter {@code importContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterPackageContext(PackageContext importContext) { }

    /**
     * Exit {@code importContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitPackageContext(PackageContext importContext) { }

    /**
     * Enter {@code exportContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void enterCommaListContext(CommaListContext exportContext) { }

    /**
     * Exit {@code exportContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override public void exitCommaListContext(CommaListContext exportContext) { }

    /**
     * Enter {@code bucketNode}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterDeclContext(final DeclContext bucketNode) {
    }

    /**
     * Exit {@code bucketNode}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitDeclContext(final DeclContext bucketNode) {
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
    public void enterChainExpression(ChainExpression constantContext) {
    }
    /**
     * Exit {@code constantContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitChainExpression(ChainExpression constantContext) {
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
    public void enterStatement(
            final StatementContext statementContext) {
    }

    /**
     * Exit StatementContext. The default implementation does nothing.
     */
    @Override
    public void exitStatement(final StatementContext statementContext) {
    }

    /**
     * Enter {@code indexedAccessContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterIndexedAccess(
            final IndexedAccessContext indexedAccessContext) {
    }

    /**
     * Exit {@code indexedAccessContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitIndexedAccess(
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
    public void enterComparisonOperator(
            final ComparisonOperatorContext comparisonOperatorContext) {
    }

    /**
     * Exit {@code comparisonOperatorContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitComparisonOperator(
            final ComparisonOperatorContext comparisonOperatorContext) {
    }

    /**
     * Enter {@code arrayTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterArrayType(
            final ArrayTypeContext arrayTypeContext) {
    }

    /**
     * Exit {@code arrayTypeContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitArrayType(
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
    public void enterTypeParamContext(final TypeParamContext enumValueContext) {
    }

    /**
     * Exit {@code enumValueContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitTypeParamContext(final TypeParamContext enumValueContext) {
    }

    /**
     * Enter {@code arithmeticOperatorContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterArithmeticOperator(
            final ArithmeticOperatorContext arithmeticOperatorContext) {
    }

    /**
     * Exit {@code arithmeticOperatorContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitArithmeticOperator(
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
    public void enterQualifiedNameContext(final QualifiedNameContext ternaryContext) {
    }

    /**
     * Exit {@code ternaryContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitQualifiedNameContext(final QualifiedNameContext ternaryContext) {
    }

    /**
     * Enter {@code pairContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterPair(final PairContext pairContext) {
    }

    /**
     * Exit {@code pairContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitPair(final PairContext pairContext) {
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
    public void enterOperatorContext(final OperatorContext popupHolder) {
    }

    /**
     * Exit PopupHolder. The default implementation does nothing.
     */
    @Override
    public void exitOperatorContext(final OperatorContext popupHolder) {
    }

    /**
     * Enter {@code coalesceContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void enterBooleanLiteralContext(final BooleanLiteralContext coalesceContext) {
    }

    /**
     * Exit {@code coalesceContext}.
     * <p>
     * <p> The default implementation does nothing.</p>
     */
    @Override
    public void exitBooleanLiteralContext(final BooleanLiteralContext coalesceContext) {
    }

    /**
     * Enter EndOfInputContext. The default implementation does nothing.
     */
    @Override
    public void enterSliceContext(final SliceContext endOfInputContext) { }

    /**
     * Exit EndOfInputContext. The default implementation does nothing.
     */
    @Override
    public void exitSliceContext(final SliceContext endOfInputContext) { }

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
