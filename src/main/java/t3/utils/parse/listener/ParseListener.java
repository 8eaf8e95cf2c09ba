/*
 * Declares one enter and one exit callback for each parse-tree context type, extending ANTLR's
 * ParseTreeListener. A context's enterRule checks whether a listener is a ParseListener and then
 * calls the matching enter method, and exitRule does the same with the exit method.
 * ParseTreeWalker goes depth-first: for each node it calls enterEveryRule, then the node's enter
 * method, then the children, then the node's exit method, then exitEveryRule. Every method here is
 * abstract, so an implementing class must define all of them, even for node types it ignores.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Extending ParseTreeListener lets implementations be passed to ParseTreeWalker. That also
 * requires visitTerminal, visitErrorNode, enterEveryRule and exitEveryRule.
 */
public interface ParseListener extends ParseTreeListener {

    /**
     * Callback names do not always follow the parameter type. Some drop the Context suffix, such
     * as enterAssignment, enterStatement, enterPair, enterBinaryOp and enterNegated, so
     * dispatching code must use exactly these names.
     */
    void enterRootNode(RootNode ctx);

    void exitRootNode(RootNode ctx);

    void enterSingleOperand(SingleOperandContext ctx);

    void exitSingleOperand(SingleOperandContext ctx);

    void enterInnerContext(InnerContext ctx);

    void exitInnerContext(InnerContext ctx);

    void enterBlockStatementContext(BlockStatementContext ctx);

    void exitBlockStatementContext(BlockStatementContext ctx);

    void enterBlockContext(BlockContext ctx);

    void exitBlockContext(BlockContext ctx);

    /**
     * ScopeContext calls this pair. The AddStageAfterListener child that ScopeContext exposes
     * fires its own enter and exit between these two calls.
     */
    void enterScopeContext(ScopeContext ctx);

    void exitScopeContext(ScopeContext ctx);

    /**
     * This pair fires nested inside a ScopeContext pair whenever that scope has an
     * AddStageAfterListener child.
     */
    void enterAddStageAfterListener(AddStageAfterListener ctx);

    void exitAddStageAfterListener(AddStageAfterListener ctx);

    void enterLabelContext(LabelContext ctx);

    void exitLabelContext(LabelContext ctx);

    void enterAddStageListener(AddStageListener ctx);

    void exitAddStageListener(AddStageListener ctx);

    void enterDeleteStageListener(DeleteStageListener ctx);

    void exitDeleteStageListener(DeleteStageListener ctx);

    void enterDuplicateStageListener(DuplicateStageListener ctx);

    void exitDuplicateStageListener(DuplicateStageListener ctx);

    void enterDuplicateTaskListener(DuplicateTaskListener ctx);

    void exitDuplicateTaskListener(DuplicateTaskListener ctx);

    void enterInfoBarBase(InfoBarBase ctx);

    void exitInfoBarBase(InfoBarBase ctx);

    void enterRunnableAction(RunnableAction ctx);

    void exitRunnableAction(RunnableAction ctx);

    void enterTypeDeclContext(TypeDeclContext ctx);

    void exitTypeDeclContext(TypeDeclContext ctx);

    void enterClauseContext(ClauseContext ctx);

    void exitClauseContext(ClauseContext ctx);

    void enterClassMemberContext(ClassMemberContext ctx);

    void exitClassMemberContext(ClassMemberContext ctx);

    void enterConditionContext(ConditionContext ctx);

    void exitConditionContext(ConditionContext ctx);

    void enterLoopContext(LoopContext ctx);

    void exitLoopContext(LoopContext ctx);

    void enterTrackListener(TrackListener ctx);

    void exitTrackListener(TrackListener ctx);

    void enterStatementBody(StatementBody ctx);

    void exitStatementBody(StatementBody ctx);

    void enterUnitTab(UnitTab ctx);

    void exitUnitTab(UnitTab ctx);

    /**
     * IndexExprContext and CallExprContext share InnerContext and ArgumentList children, yet each
     * calls only its own pair. Handling one does not handle the other.
     */
    void enterIndexExprContext(IndexExprContext ctx);

    void exitIndexExprContext(IndexExprContext ctx);

    /**
     * Runs before the callee and argument children are walked; the matching exit runs after all of
     * them.
     */
    void enterCallExprContext(CallExprContext ctx);

    void exitCallExprContext(CallExprContext ctx);

    void enterForContext(ForContext ctx);

    void exitForContext(ForContext ctx);

    void enterWhileContext(WhileContext ctx);

    void exitWhileContext(WhileContext ctx);

    void enterIfContext(IfContext ctx);

    void exitIfContext(IfContext ctx);

    void enterExpressionContext(ExpressionContext ctx);

    void exitExpressionContext(ExpressionContext ctx);

    void enterLiteralContext(LiteralContext ctx);

    void exitLiteralContext(LiteralContext ctx);

    void enterFunctionNode(FunctionNode ctx);

    void exitFunctionNode(FunctionNode ctx);

    void enterNewContext(NewContext ctx);

    void exitNewContext(NewContext ctx);

    void enterCastContext(CastContext ctx);

    void exitCastContext(CastContext ctx);

    void enterSwitchContext(SwitchContext ctx);

    void exitSwitchContext(SwitchContext ctx);

    void enterResultsPanel(ResultsPanel ctx);

    void exitResultsPanel(ResultsPanel ctx);

    void enterCaseContext(CaseContext ctx);

    void exitCaseContext(CaseContext ctx);

    void enterTreeItem2(TreeItem2 ctx);

    void exitTreeItem2(TreeItem2 ctx);

    void enterUserNode(UserNode ctx);

    void exitUserNode(UserNode ctx);

    void enterFunctionDeclContext(FunctionDeclContext ctx);

    void exitFunctionDeclContext(FunctionDeclContext ctx);

    void enterOperatorMenuListener(OperatorMenuListener ctx);

    void exitOperatorMenuListener(OperatorMenuListener ctx);

    void enterParameterContext(ParameterContext ctx);

    void exitParameterContext(ParameterContext ctx);

    void enterBreakContext(BreakContext ctx);

    void exitBreakContext(BreakContext ctx);

    void enterAssignContext(AssignContext ctx);

    void exitAssignContext(AssignContext ctx);

    void enterContinueContext(ContinueContext ctx);

    void exitContinueContext(ContinueContext ctx);

    void enterThrowContext(ThrowContext ctx);

    void exitThrowContext(ThrowContext ctx);

    void enterTokenListContext(TokenListContext ctx);

    void exitTokenListContext(TokenListContext ctx);

    /**
     * AssignmentContext, AssignContext, AssignContext2 and AssignmentContext2 are separate types,
     * and each has its own pair. A handler written for one does not see the others.
     */
    void enterAssignment(AssignmentContext ctx);

    void exitAssignment(AssignmentContext ctx);

    void enterVariableDeclContext(VariableDeclContext ctx);

    void exitVariableDeclContext(VariableDeclContext ctx);

    void enterTokenListOperandContext(TokenListOperandContext ctx);

    void exitTokenListOperandContext(TokenListOperandContext ctx);

    void enterTryContext(TryContext ctx);

    void exitTryContext(TryContext ctx);

    void enterCollectionType(CollectionType ctx);

    void exitCollectionType(CollectionType ctx);

    /**
     * Called by ReturnStmtContext. ReturnStatementContext is a different type with its own pair,
     * so a listener that cares about both must implement both.
     */
    void enterReturnStmtContext(ReturnStmtContext ctx);

    void exitReturnStmtContext(ReturnStmtContext ctx);

    void enterCatchContext(CatchContext ctx);

    void exitCatchContext(CatchContext ctx);

    void enterFinallyContext(FinallyContext ctx);

    void exitFinallyContext(FinallyContext ctx);

    void enterImportContext(ImportContext ctx);

    void exitImportContext(ImportContext ctx);

    void enterEditorState(EditorState ctx);

    void exitEditorState(EditorState ctx);

    void enterIndexContext(IndexContext ctx);

    void exitIndexContext(IndexContext ctx);

    void enterAssignmentContext2(AssignmentContext2 ctx);

    void exitAssignmentContext2(AssignmentContext2 ctx);

    void enterRenameKeyListener(RenameKeyListener ctx);

    void exitRenameKeyListener(RenameKeyListener ctx);

    void enterArgumentsContext(ArgumentsContext ctx);

    void exitArgumentsContext(ArgumentsContext ctx);

    void enterModifierContext(ModifierContext ctx);

    void exitModifierContext(ModifierContext ctx);

    void enterTreeNode(TreeNode ctx);

    void exitTreeNode(TreeNode ctx);

    void enterViewerFactory(ViewerFactory ctx);

    void exitViewerFactory(ViewerFactory ctx);

    void enterMapContext(MapContext ctx);

    void exitMapContext(MapContext ctx);

    void enterSetContext(SetContext ctx);

    void exitSetContext(SetContext ctx);

    void enterHashtagExpression(HashtagExpression ctx);

    void exitHashtagExpression(HashtagExpression ctx);

    void enterArrayLiteralContext(ArrayLiteralContext ctx);

    void exitArrayLiteralContext(ArrayLiteralContext ctx);

    void enterTernaryContext(TernaryContext ctx);

    void exitTernaryContext(TernaryContext ctx);

    void enterPrefixedTerm(PrefixedTermContext ctx);

    void exitPrefixedTerm(PrefixedTermContext ctx);

    void enterListPredicates(ListPredicates ctx);

    void exitListPredicates(ListPredicates ctx);

    void enterConnectionTree(ConnectionTree ctx);

    void exitConnectionTree(ConnectionTree ctx);

    void enterMenuItemListener(MenuItemListener ctx);

    void exitMenuItemListener(MenuItemListener ctx);

    void enterRightOperandContext(RightOperandContext ctx);

    void exitRightOperandContext(RightOperandContext ctx);

    /**
     * AssignContext2 fires this before its BaseExprContext, TypeContext and token children are
     * walked. The exit fires after them, so an exit handler can rely on work done for both
     * children.
     */
    void enterAssignContext2(AssignContext2 ctx);

    void exitAssignContext2(AssignContext2 ctx);

    void enterArgumentList(ArgumentList ctx);

    void exitArgumentList(ArgumentList ctx);

    void enterIndexAccessContext(IndexAccessContext ctx);

    void exitIndexAccessContext(IndexAccessContext ctx);

    /**
     * ArgumentList and ArgumentListContext are distinct types with separate pairs.
     */
    void enterArgumentListContext(ArgumentListContext ctx);

    void exitArgumentListContext(ArgumentListContext ctx);

    void enterFilterPanel(FilterPanel ctx);

    void exitFilterPanel(FilterPanel ctx);

    void enterTabHost(TabHost ctx);

    void exitTabHost(TabHost ctx);

    void enterModuleContext(ModuleContext ctx);

    void exitModuleContext(ModuleContext ctx);

    void enterImplementsContext(ImplementsContext ctx);

    void exitImplementsContext(ImplementsContext ctx);

    void enterFieldAccessContext(FieldAccessContext ctx);

    void exitFieldAccessContext(FieldAccessContext ctx);

    void enterToolbarItem(ToolbarItem ctx);

    void exitToolbarItem(ToolbarItem ctx);

    void enterInitialOperatorSelectionListener(InitialOperatorSelectionListener ctx);

    void exitInitialOperatorSelectionListener(InitialOperatorSelectionListener ctx);

    void enterExtendsContext(ExtendsContext ctx);

    void exitExtendsContext(ExtendsContext ctx);

    void enterTableSelectionDialog(TableSelectionDialog ctx);

    void exitTableSelectionDialog(TableSelectionDialog ctx);

    void enterBinaryOp(BinaryOpContext ctx);

    void exitBinaryOp(BinaryOpContext ctx);

    void enterIndexGroup(IndexGroup ctx);

    void exitIndexGroup(IndexGroup ctx);

    void enterMethodDeclContext(MethodDeclContext ctx);

    void exitMethodDeclContext(MethodDeclContext ctx);

    void enterGroupedAlt(GroupedAltContext ctx);

    void exitGroupedAlt(GroupedAltContext ctx);

    void enterUnaryContext(UnaryContext ctx);

    void exitUnaryContext(UnaryContext ctx);

    void enterTableView(TableView ctx);

    void exitTableView(TableView ctx);

    void enterNegationContext(NegationContext ctx);

    void exitNegationContext(NegationContext ctx);

    void enterFieldDeclContext(FieldDeclContext ctx);

    void exitFieldDeclContext(FieldDeclContext ctx);

    void enterListContext2(ListContext2 ctx);

    void exitListContext2(ListContext2 ctx);

    void enterPostfixIncrementContext(PostfixIncrementContext ctx);

    void exitPostfixIncrementContext(PostfixIncrementContext ctx);

    void enterParamsContext(ParamsContext ctx);

    void exitParamsContext(ParamsContext ctx);

    void enterAddStageBeforeListener(AddStageBeforeListener ctx);

    void exitAddStageBeforeListener(AddStageBeforeListener ctx);

    void enterStateMap(StateMap ctx);

    void exitStateMap(StateMap ctx);

    /**
     * ListExprContext and CommaListContext both extend BaseExprContext and hold item lists. Nested
     * items, including nested lists, fire their own pairs inside this one.
     */
    void enterListExprContext(ListExprContext ctx);

    void exitListExprContext(ListExprContext ctx);

    void enterObjectContext(ObjectContext ctx);

    void exitObjectContext(ObjectContext ctx);

    void enterIdentifierContext(IdentifierContext ctx);

    void exitIdentifierContext(IdentifierContext ctx);

    void enterConnectionNode(ConnectionNode ctx);

    void exitConnectionNode(ConnectionNode ctx);

    /**
     * Brackets the walk of the ParenExprContext's ArgumentList child, whose enterArgumentList and
     * exitArgumentList fire in between.
     */
    void enterParenExprContext(ParenExprContext ctx);

    void exitParenExprContext(ParenExprContext ctx);

    void enterAdditiveExpression(AdditiveExpression ctx);

    void exitAdditiveExpression(AdditiveExpression ctx);

    void enterLambdaContext(LambdaContext ctx);

    void exitLambdaContext(LambdaContext ctx);

    void enterNegated(NegatedContext ctx);

    void exitNegated(NegatedContext ctx);

    void enterNewArrayContext(NewArrayContext ctx);

    void exitNewArrayContext(NewArrayContext ctx);

    void enterBookmarkEntry(BookmarkEntry ctx);

    void exitBookmarkEntry(BookmarkEntry ctx);

    void enterCastExprContext(CastExprContext ctx);

    void exitCastExprContext(CastExprContext ctx);

    void enterLiteralExpression(LiteralExpression ctx);

    void exitLiteralExpression(LiteralExpression ctx);

    void enterReturnStatementContext(ReturnStatementContext ctx);

    void exitReturnStatementContext(ReturnStatementContext ctx);

    void enterMemberAccess(MemberAccess ctx);

    void exitMemberAccess(MemberAccess ctx);

    void enterMethodCallContext(MethodCallContext ctx);

    void exitMethodCallContext(MethodCallContext ctx);

    void enterIndexExpression(IndexExpression ctx);

    void exitIndexExpression(IndexExpression ctx);

    void enterExpressionStatementContext(ExpressionStatementContext ctx);

    void exitExpressionStatementContext(ExpressionStatementContext ctx);

    void enterClassDeclContext(ClassDeclContext ctx);

    void exitClassDeclContext(ClassDeclContext ctx);

    void enterInterfaceDeclContext(InterfaceDeclContext ctx);

    void exitInterfaceDeclContext(InterfaceDeclContext ctx);

    void enterEnumDeclContext(EnumDeclContext ctx);

    void exitEnumDeclContext(EnumDeclContext ctx);

    void enterPackageContext(PackageContext ctx);

    void exitPackageContext(PackageContext ctx);

    /**
     * Called by CommaListContext. Its items fire in tree order, not in accessor order.
     */
    void enterCommaListContext(CommaListContext ctx);

    void exitCommaListContext(CommaListContext ctx);

    /**
     * DeclContext calls this around its TypeContext, TreeNode and BookmarkOwner children. Those
     * children fire in the order they sit in the tree.
     */
    void enterDeclContext(DeclContext ctx);

    void exitDeclContext(DeclContext ctx);

    void enterBookmarkOwner(BookmarkOwner ctx);

    void exitBookmarkOwner(BookmarkOwner ctx);

    void enterChainExpression(ChainExpression ctx);

    void exitChainExpression(ChainExpression ctx);

    void enterDatabase(Database ctx);

    void exitDatabase(Database ctx);

    void enterStatement(StatementContext ctx);

    void exitStatement(StatementContext ctx);

    void enterIndexedAccess(IndexedAccessContext ctx);

    void exitIndexedAccess(IndexedAccessContext ctx);

    void enterBodyContext(BodyContext ctx);

    void exitBodyContext(BodyContext ctx);

    void enterComparisonOperator(ComparisonOperatorContext ctx);

    void exitComparisonOperator(ComparisonOperatorContext ctx);

    void enterArrayType(ArrayTypeContext ctx);

    void exitArrayType(ArrayTypeContext ctx);

    void enterListContext(ListContext ctx);

    void exitListContext(ListContext ctx);

    void enterTypeParamContext(TypeParamContext ctx);

    void exitTypeParamContext(TypeParamContext ctx);

    void enterArithmeticOperator(ArithmeticOperatorContext ctx);

    void exitArithmeticOperator(ArithmeticOperatorContext ctx);

    void enterBoundsContext(BoundsContext ctx);

    void exitBoundsContext(BoundsContext ctx);

    void enterTermContext(TermContext ctx);

    void exitTermContext(TermContext ctx);

    void enterQualifiedNameContext(QualifiedNameContext ctx);

    void exitQualifiedNameContext(QualifiedNameContext ctx);

    void enterPair(PairContext ctx);

    void exitPair(PairContext ctx);

    /**
     * TypeContext appears under AssignContext2, DeclContext and ReturnStmtContext, so this pair
     * fires nested inside each of theirs.
     */
    void enterTypeContext(TypeContext ctx);

    void exitTypeContext(TypeContext ctx);

    void enterTailContext(TailContext ctx);

    void exitTailContext(TailContext ctx);

    /**
     * Fires once for each OperatorContext the walk reaches, whichever token the node holds. The
     * handler must test the token getters to tell operators apart.
     */
    void enterOperatorContext(OperatorContext ctx);

    void exitOperatorContext(OperatorContext ctx);

    /**
     * Reachable under OperatorContext through getOperand, so it can fire between that node's enter
     * and exit.
     */
    void enterBooleanLiteralContext(BooleanLiteralContext ctx);

    void exitBooleanLiteralContext(BooleanLiteralContext ctx);

    /**
     * SliceContext can sit under IndexExprContext. An exception thrown from any callback
     * propagates out of the walk and stops it.
     */
    void enterSliceContext(SliceContext ctx);

    void exitSliceContext(SliceContext ctx);
}
