/*
 * Declares one visit method for each parse-tree node type, each returning the caller's result type
 * T. The node classes' accept methods check for this interface and call their own method. An
 * implementation therefore gets typed callbacks, while any other ParseTreeVisitor only gets
 * visitChildren. Because each accept names its method directly, renaming or removing a method here
 * breaks the node class that calls it.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Extending ANTLR's ParseTreeVisitor means an implementation also needs visit, visitChildren,
 * visitTerminal and visitErrorNode. Subclassing AbstractParseTreeVisitor supplies default versions
 * of these that walk the children.
 */
public interface ParseVisitor<T> extends ParseTreeVisitor<T> {
	T visitRootNode(final RootNode ctx);

	T visitSingleOperand(final SingleOperandContext ctx);

	T visitInnerContext(final InnerContext ctx);

	/**
	 * Called by BlockStatementContext.accept. Dispatch does not go down into children by itself,
	 * so the implementation has to visit block() if it wants the statements.
	 */
	T visitBlockStatementContext(final BlockStatementContext ctx);

	/**
	 * Called by BlockContext.accept. To handle the statements, loop over ctx.statements() or call
	 * visitChildren.
	 */
	T visitBlockContext(final BlockContext ctx);

	T visitScopeContext(final ScopeContext ctx);

	T visitAddStageAfterListener(final AddStageAfterListener ctx);

	T visitLabelContext(final LabelContext ctx);

	T visitAddStageListener(final AddStageListener ctx);

	T visitDeleteStageListener(final DeleteStageListener ctx);

	T visitDuplicateStageListener(final DuplicateStageListener ctx);

	T visitDuplicateTaskListener(final DuplicateTaskListener ctx);

	T visitInfoBarBase(final InfoBarBase ctx);

	T visitRunnableAction(final RunnableAction ctx);

	T visitTypeDeclContext(final TypeDeclContext ctx);

	T visitClauseContext(final ClauseContext ctx);

	/**
	 * Called by ClassMemberContext.accept. memberDecl() and type() each return null when absent.
	 */
	T visitClassMemberContext(final ClassMemberContext ctx);

	T visitConditionContext(final ConditionContext ctx);

	T visitLoopContext(final LoopContext ctx);

	T visitTrackListener(final TrackListener ctx);

	T visitStatementBody(final StatementBody ctx);

	T visitUnitTab(final UnitTab ctx);

	T visitIndexExprContext(final IndexExprContext ctx);

	T visitCallExprContext(final CallExprContext ctx);

	T visitForContext(final ForContext ctx);

	T visitWhileContext(final WhileContext ctx);

	T visitIfContext(final IfContext ctx);

	T visitExpressionContext(final ExpressionContext ctx);

	T visitLiteralContext(final LiteralContext ctx);

	T visitFunctionNode(final FunctionNode ctx);

	T visitNewContext(final NewContext ctx);

	T visitCastContext(final CastContext ctx);

	T visitSwitchContext(final SwitchContext ctx);

	T visitResultsPanel(final ResultsPanel ctx);

	T visitCaseContext(final CaseContext ctx);

	T visitTreeItem2(final TreeItem2 ctx);

	T visitUserNode(final UserNode ctx);

	/**
	 * Called by FunctionDeclContext.accept. visit(ctx.body()) reaches visitBlockContext through
	 * BlockContext.accept, but body() can be null.
	 */
	T visitFunctionDeclContext(final FunctionDeclContext ctx);

	T visitOperatorMenuListener(final OperatorMenuListener ctx);

	/**
	 * Called by ParameterContext.accept. typeSpec() and type() can be null independently of each
	 * other.
	 */
	T visitParameterContext(final ParameterContext ctx);

	T visitBreakContext(final BreakContext ctx);

	T visitAssignContext(final AssignContext ctx);

	T visitContinueContext(final ContinueContext ctx);

	T visitThrowContext(final ThrowContext ctx);

	T visitTokenListContext(final TokenListContext ctx);

	/**
	 * The method name does not match its parameter type, AssignmentContext, and it is a separate
	 * method from visitAssignmentContext2. Search for callers by the type.
	 */
	T visitAssignment(final AssignmentContext ctx);

	/**
	 * Called by VariableDeclContext.accept. name(), type() and keyword() each return the first
	 * matching child or null.
	 */
	T visitVariableDeclContext(final VariableDeclContext ctx);

	T visitTokenListOperandContext(final TokenListOperandContext ctx);

	T visitTryContext(final TryContext ctx);

	T visitCollectionType(final CollectionType ctx);

	T visitReturnStmtContext(final ReturnStmtContext ctx);

	T visitCatchContext(final CatchContext ctx);

	T visitFinallyContext(final FinallyContext ctx);

	T visitImportContext(final ImportContext ctx);

	T visitEditorState(final EditorState ctx);

	T visitIndexContext(final IndexContext ctx);

	/**
	 * Called by AssignmentContext2.accept. Its target() is a DeclContext, so visiting that child
	 * lands in visitDeclContext.
	 */
	T visitAssignmentContext2(final AssignmentContext2 ctx);

	T visitRenameKeyListener(final RenameKeyListener ctx);

	T visitArgumentsContext(final ArgumentsContext ctx);

	T visitModifierContext(final ModifierContext ctx);

	T visitTreeNode(final TreeNode ctx);

	T visitViewerFactory(final ViewerFactory ctx);

	T visitMapContext(final MapContext ctx);

	T visitSetContext(final SetContext ctx);

	T visitHashtagExpression(final HashtagExpression ctx);

	/**
	 * Called by ArrayLiteralContext.accept. Elements come from expressions(), which is empty for a
	 * literal with no elements.
	 */
	T visitArrayLiteralContext(final ArrayLiteralContext ctx);

	T visitTernaryContext(final TernaryContext ctx);

	/**
	 * The parameter type is PrefixedTermContext, although the method name leaves off the suffix.
	 */
	T visitPrefixedTerm(final PrefixedTermContext ctx);

	T visitListPredicates(final ListPredicates ctx);

	T visitConnectionTree(final ConnectionTree ctx);

	T visitMenuItemListener(final MenuItemListener ctx);

	T visitRightOperandContext(final RightOperandContext ctx);

	T visitAssignContext2(final AssignContext2 ctx);

	T visitArgumentList(final ArgumentList ctx);

	/**
	 * Called by IndexAccessContext.accept. The target and index children are reached with target()
	 * and index(), and either may be null.
	 */
	T visitIndexAccessContext(final IndexAccessContext ctx);

	/**
	 * Called by ArgumentListContext.accept. arguments() lists the argument expressions in order.
	 */
	T visitArgumentListContext(final ArgumentListContext ctx);

	T visitFilterPanel(final FilterPanel ctx);

	T visitTabHost(final TabHost ctx);

	T visitModuleContext(final ModuleContext ctx);

	T visitImplementsContext(final ImplementsContext ctx);

	/**
	 * Called by FieldAccessContext.accept. fieldName() is a terminal, so visiting it goes to
	 * visitTerminal rather than a method here.
	 */
	T visitFieldAccessContext(final FieldAccessContext ctx);

	T visitToolbarItem(final ToolbarItem ctx);

	T visitInitialOperatorSelectionListener(final InitialOperatorSelectionListener ctx);

	T visitExtendsContext(final ExtendsContext ctx);

	T visitTableSelectionDialog(final TableSelectionDialog ctx);

	/**
	 * The parameter type is BinaryOpContext, although the method name leaves off the suffix.
	 */
	T visitBinaryOp(final BinaryOpContext ctx);

	T visitIndexGroup(final IndexGroup ctx);

	T visitMethodDeclContext(final MethodDeclContext ctx);

	T visitGroupedAlt(final GroupedAltContext ctx);

	T visitUnaryContext(final UnaryContext ctx);

	T visitTableView(final TableView ctx);

	/**
	 * Called by NegationContext.accept. The operand comes from operand().
	 */
	T visitNegationContext(final NegationContext ctx);

	T visitFieldDeclContext(final FieldDeclContext ctx);

	T visitListContext2(final ListContext2 ctx);

	/**
	 * Called by PostfixIncrementContext.accept. The operand comes from operand().
	 */
	T visitPostfixIncrementContext(final PostfixIncrementContext ctx);

	T visitParamsContext(final ParamsContext ctx);

	T visitAddStageBeforeListener(final AddStageBeforeListener ctx);

	T visitStateMap(final StateMap ctx);

	T visitListExprContext(final ListExprContext ctx);

	T visitObjectContext(final ObjectContext ctx);

	T visitIdentifierContext(final IdentifierContext ctx);

	T visitConnectionNode(final ConnectionNode ctx);

	T visitParenExprContext(final ParenExprContext ctx);

	T visitAdditiveExpression(final AdditiveExpression ctx);

	T visitLambdaContext(final LambdaContext ctx);

	T visitNegated(final NegatedContext ctx);

	T visitNewArrayContext(final NewArrayContext ctx);

	T visitBookmarkEntry(final BookmarkEntry ctx);

	T visitCastExprContext(final CastExprContext ctx);

	T visitLiteralExpression(final LiteralExpression ctx);

	/**
	 * Called by ReturnStatementContext.accept. returnValue() is null when the node has no TreeNode
	 * child, so check it before visiting.
	 */
	T visitReturnStatementContext(final ReturnStatementContext ctx);

	T visitMemberAccess(final MemberAccess ctx);

	/**
	 * Called by MethodCallContext.accept. target() and methodName() can each be null.
	 */
	T visitMethodCallContext(final MethodCallContext ctx);

	T visitIndexExpression(final IndexExpression ctx);

	/**
	 * Called by ExpressionStatementContext.accept. Its single child comes from expression().
	 */
	T visitExpressionStatementContext(final ExpressionStatementContext ctx);

	T visitClassDeclContext(final ClassDeclContext ctx);

	T visitInterfaceDeclContext(final InterfaceDeclContext ctx);

	T visitEnumDeclContext(final EnumDeclContext ctx);

	T visitPackageContext(final PackageContext ctx);

	T visitCommaListContext(final CommaListContext ctx);

	T visitDeclContext(final DeclContext ctx);

	T visitBookmarkOwner(final BookmarkOwner ctx);

	T visitChainExpression(final ChainExpression ctx);

	T visitDatabase(final Database ctx);

	T visitStatement(final StatementContext ctx);

	T visitIndexedAccess(final IndexedAccessContext ctx);

	T visitBodyContext(final BodyContext ctx);

	T visitComparisonOperator(final ComparisonOperatorContext ctx);

	T visitArrayType(final ArrayTypeContext ctx);

	T visitListContext(final ListContext ctx);

	T visitTypeParamContext(final TypeParamContext ctx);

	T visitArithmeticOperator(final ArithmeticOperatorContext ctx);

	T visitBoundsContext(final BoundsContext ctx);

	T visitTermContext(final TermContext ctx);

	T visitQualifiedNameContext(final QualifiedNameContext ctx);

	T visitPair(final PairContext ctx);

	T visitTypeContext(final TypeContext ctx);

	T visitTailContext(final TailContext ctx);

	T visitOperatorContext(final OperatorContext ctx);

	/**
	 * Called by BooleanLiteralContext.accept. The literal's value follows from whichever of
	 * trueToken() or falseToken() is non-null.
	 */
	T visitBooleanLiteralContext(final BooleanLiteralContext ctx);

	T visitSliceContext(final SliceContext ctx);
}
