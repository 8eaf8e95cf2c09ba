package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Visitor with one method per context type. Each context's accept calls its matching method and
 * returns that Object unchanged. There are no default bodies, so a concrete implementation must
 * define every method listed.
 */
public interface ParseVisitor extends ParseTreeVisitor {
	/**
	 * Results are plain Object, so callers must cast to whatever their visitor produces.
	 */
	Object visitRootNode(final RootNode ctx);

	Object visitSingleOperandContext(final SingleOperandContext ctx);

	Object visitInnerContext(final InnerContext ctx);

	Object visitBlockStatementContext(final BlockStatementContext ctx);

	/**
	 * Called from BlockContext.accept. Nothing descends into the statements unless the
	 * implementation calls visitChildren or visits ctx.statements() itself.
	 */
	Object visitBlockContext(final BlockContext ctx);

	Object visitScopeContext(final ScopeContext ctx);

	Object visitAddStageAfterListener(final AddStageAfterListener ctx);

	Object visitStageEditListener(final StageEditListener ctx);

	Object visitAddStageListener(final AddStageListener ctx);

	Object visitDeleteStageListener(final DeleteStageListener ctx);

	Object visitDuplicateStageListener(final DuplicateStageListener ctx);

	Object visitDuplicateTaskListener(final DuplicateTaskListener ctx);

	Object visitInfoBarBase(final InfoBarBase ctx);

	Object visitRunnableAction(final RunnableAction ctx);

	Object visitCloseTabListener(final CloseTabListener ctx);

	Object visitClauseContext(final ClauseContext ctx);

	Object visitClassMemberContext(final ClassMemberContext ctx);

	Object visitMemberDeclContext(final MemberDeclContext ctx);

	Object visitFieldDeclListener(final FieldDeclListener ctx);

	Object visitTrackListener(final TrackListener ctx);

	Object visitStatementBody(final StatementBody ctx);

	Object visitUnitTab(final UnitTab ctx);

	Object visitIndexExprContext(final IndexExprContext ctx);

	Object visitCallExprContext(final CallExprContext ctx);

	Object visitParenListener(final ParenListener ctx);

	Object visitUnaryListener(final UnaryListener ctx);

	Object visitLoopListener(final LoopListener ctx);

	Object visitIfListener(final IfListener ctx);

	Object visitWhileListener(final WhileListener ctx);

	Object visitFunctionNode(final FunctionNode ctx);

	Object visitForListener(final ForListener ctx);

	Object visitSwitchListener(final SwitchListener ctx);

	Object visitCaseListener(final CaseListener ctx);

	Object visitResultsPanel(final ResultsPanel ctx);

	Object visitThrowListener(final ThrowListener ctx);

	Object visitTreeItem2(final TreeItem2 ctx);

	Object visitUserNode(final UserNode ctx);

	Object visitFunctionDeclContext(final FunctionDeclContext ctx);

	Object visitOperatorMenuListener(final OperatorMenuListener ctx);

	Object visitParameterContext(final ParameterContext ctx);

	Object visitImportListener(final ImportListener ctx);

	Object visitAssignContext(final AssignContext ctx);

	Object visitExportListener(final ExportListener ctx);

	Object visitNewExprListener(final NewExprListener ctx);

	Object visitTokenListContext(final TokenListContext ctx);

	Object visitAssignmentContext(final AssignmentContext ctx);

	Object visitVariableDeclContext(final VariableDeclContext ctx);

	Object visitSchemaPrefetcher(final SchemaPrefetcher ctx);

	Object visitTypeListener(final TypeListener ctx);

	Object visitCollectionType(final CollectionType ctx);

	Object visitReturnStmtContext(final ReturnStmtContext ctx);

	Object visitObjectLiteralListener(final ObjectLiteralListener ctx);

	Object visitMethodNameContext(final MethodNameContext ctx);

	Object visitPropertyListener(final PropertyListener ctx);

	Object visitEditorState(final EditorState ctx);

	Object visitIndexContext(final IndexContext ctx);

	Object visitAssignmentContext2(final AssignmentContext2 ctx);

	Object visitRenameKeyListener(final RenameKeyListener ctx);

	Object visitArgumentsContext(final ArgumentsContext ctx);

	Object visitKeyValueListener(final KeyValueListener ctx);

	Object visitTreeNode(final TreeNode ctx);

	Object visitViewerFactory(final ViewerFactory ctx);

	Object visitSpreadListener(final SpreadListener ctx);

	Object visitTemplateListener(final TemplateListener ctx);

	Object visitHashtagExpression(final HashtagExpression ctx);

	/**
	 * Called from ArrayLiteralContext.accept. ctx.expressions() is an empty list, not null, when
	 * the literal has no elements.
	 */
	Object visitArrayLiteralContext(final ArrayLiteralContext ctx);

	Object visitArrowFnListener(final ArrowFnListener ctx);

	Object visitPrefixedTermContext(final PrefixedTermContext ctx);

	Object visitListPredicates(final ListPredicates ctx);

	Object visitConnectionTree(final ConnectionTree ctx);

	Object visitMenuItemListener(final MenuItemListener ctx);

	Object visitRightOperandContext(final RightOperandContext ctx);

	Object visitAssignContext2(final AssignContext2 ctx);

	Object visitArgumentList(final ArgumentList ctx);

	Object visitIndexAccessContext(final IndexAccessContext ctx);

	/**
	 * Called from ArgumentListContext.accept. ctx.comma() yields only the first comma, so iterate
	 * ctx.arguments() instead of counting separators.
	 */
	Object visitArgumentListContext(final ArgumentListContext ctx);

	Object visitFilterPanel(final FilterPanel ctx);

	Object visitTabHost(final TabHost ctx);

	Object visitOptionalListener(final OptionalListener ctx);

	Object visitReturnListener(final ReturnListener ctx);

	/**
	 * Here ctx.target() is a TypeContext, not a BaseExprContext, and ctx.fieldName() is null if
	 * that token is absent.
	 */
	Object visitFieldAccessContext(final FieldAccessContext ctx);

	Object visitToolbarItem(final ToolbarItem ctx);

	Object visitInitialOperatorSelectionListener(final InitialOperatorSelectionListener ctx);

	Object visitNumberListener(final NumberListener ctx);

	Object visitTableSelectionDialog(final TableSelectionDialog ctx);

	Object visitBinaryOpContext(final BinaryOpContext ctx);

	Object visitIndexGroup(final IndexGroup ctx);

	Object visitStringListener(final StringListener ctx);

	Object visitGroupedAltContext(final GroupedAltContext ctx);

	Object visitUnaryContext(final UnaryContext ctx);

	Object visitTableView(final TableView ctx);

	/**
	 * ctx.operand() is null when the node has no BaseExprContext child, so check it before
	 * visiting.
	 */
	Object visitNegationContext(final NegationContext ctx);

	Object visitDeclListener(final DeclListener ctx);

	Object visitListContext2(final ListContext2 ctx);

	/**
	 * ctx.operand() and ctx.incrementOperator() can each be null on an incomplete tree.
	 */
	Object visitPostfixIncrementContext(final PostfixIncrementContext ctx);

	Object visitLabelListener(final LabelListener ctx);

	Object visitAddStageBeforeListener(final AddStageBeforeListener ctx);

	Object visitStateMap(final StateMap ctx);

	Object visitListExprContext(final ListExprContext ctx);

	Object visitSpreadExprListener(final SpreadExprListener ctx);

	Object visitAssignExprListener(final AssignExprListener ctx);

	Object visitConnectionNode(final ConnectionNode ctx);

	Object visitParenExprContext(final ParenExprContext ctx);

	Object visitRenameTaskListener(final RenameTaskListener ctx);

	Object visitContinueListener(final ContinueListener ctx);

	Object visitNegatedContext(final NegatedContext ctx);

	Object visitExprStatementListener(final ExprStatementListener ctx);

	Object visitBookmarkEntry(final BookmarkEntry ctx);

	Object visitTryListener(final TryListener ctx);

	Object visitLiteralExpression(final LiteralExpression ctx);

	Object visitReturnStatementContext(final ReturnStatementContext ctx);

	Object visitMemberAccess(final MemberAccess ctx);

	Object visitMethodCallContext(final MethodCallContext ctx);

	Object visitShowInputListener(final ShowInputListener ctx);

	/**
	 * ctx.expression() returns a TypeContext and may be null.
	 */
	Object visitExpressionStatementContext(final ExpressionStatementContext ctx);

	Object visitDeleteListener(final DeleteListener ctx);

	Object visitTypeofListener(final TypeofListener ctx);

	Object visitVoidListener(final VoidListener ctx);

	Object visitAwaitListener(final AwaitListener ctx);

	Object visitCommaListContext(final CommaListContext ctx);

	Object visitDeclContext(final DeclContext ctx);

	Object visitBookmarkOwner(final BookmarkOwner ctx);

	Object visitChainExpression(final ChainExpression ctx);

	Object visitDatabase(final Database ctx);

	Object visitStatementContext(final StatementContext ctx);

	Object visitIndexedAccessContext(final IndexedAccessContext ctx);

	Object visitBodyContext(final BodyContext ctx);

	Object visitComparisonOperatorContext(final ComparisonOperatorContext ctx);

	Object visitArrayTypeContext(final ArrayTypeContext ctx);

	Object visitListContext(final ListContext ctx);

	Object visitStructListener(final StructListener ctx);

	Object visitArithmeticOperatorContext(final ArithmeticOperatorContext ctx);

	Object visitBoundsContext(final BoundsContext ctx);

	Object visitTermContext(final TermContext ctx);

	Object visitExprListener(final ExprListener ctx);

	Object visitPairContext(final PairContext ctx);

	Object visitTypeContext(final TypeContext ctx);

	Object visitTailContext(final TailContext ctx);

	Object visitOperatorContext(final OperatorContext ctx);

	/**
	 * Either ctx.trueToken() or ctx.falseToken() may be null, so test each one before reading its
	 * text.
	 */
	Object visitBooleanLiteralContext(final BooleanLiteralContext ctx);

	Object visitTypeRefContext(final TypeRefContext ctx);
}
