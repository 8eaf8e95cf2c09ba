/*
 * Double-dispatch target for the parse-tree nodes: each node's accept calls visit(this), and
 * because this has the node's own static type, Java picks the matching overload here at compile
 * time. Adding a node class whose accept calls visit(this) needs a matching overload here;
 * otherwise the call binds to the inherited ParseTreeVisitor visit(ParseTree) instead.
 */
package t3.utils.parse.context;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by the parser.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface AstVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Overloads differ only in parameter type, so the static type at the call site picks one;
	 * passing a node typed as ParseTree or ParserRuleContext binds to the inherited
	 * visit(ParseTree), not to these.
	 */
	T visit(ToolbarItem ctx);
	T visit(ConnectionNode ctx);
	T visit(SelectStatementContext ctx);
	T visit(InsertStatementContext ctx);
	T visit(BookmarkOwner ctx);
	T visit(PanelHost ctx);
	T visit(UpdateStatementContext ctx);
	T visit(NewFolderListener ctx);
	T visit(DeleteStatementContext ctx);
	T visit(UnscheduleTaskListener ctx);
	T visit(BookmarkSentinel ctx);
	T visit(IfStatementContext ctx);
	T visit(WhileStatementContext ctx);
	T visit(Collection2 ctx);
	T visit(ForStatementContext ctx);
	T visit(TableViewController ctx);
	T visit(BucketNode ctx);
	T visit(PlaceholderPanel ctx);
	T visit(ThrowStatementContext ctx);
	T visit(IndexGroup ctx);
	T visit(IndexEntryNode ctx);
	T visit(TryStatementContext ctx);
	T visit(BookmarkEntry ctx);
	T visit(CatchClauseContext ctx);
	T visit(ClassBodyContext ctx);
	T visit(FinallyClauseContext ctx);
	T visit(PasteQueryListener ctx);
	T visit(OperatorFocusListener ctx);
	T visit(TemplateSelectionListener ctx);
	T visit(RunPipelineListener ctx);
	T visit(ShowOutputListener ctx);
	T visit(SwitchStatementContext ctx);
	T visit(CaseClauseContext ctx);
	T visit(DefaultClauseContext ctx);
	T visit(ClassDeclarationContext ctx);
	T visit(MenuItemListener ctx);
	T visit(ListPredicates ctx);
	T visit(ConnectionTree ctx);
	T visit(DeleteTaskListener ctx);
	T visit(MenuContributor ctx);
	T visit(DuplicateTaskListener ctx);
	T visit(TreeNode ctx);
	T visit(ExpressionStatementContext ctx);
	T visit(MethodDeclarationContext ctx);
	T visit(FieldDeclarationContext ctx);
	T visit(ParameterListContext ctx);
	T visit(ParameterContext ctx);
	T visit(ModifierListContext ctx);
	T visit(ModifierContext ctx);
	T visit(CollectionType ctx);
	T visit(BlockStatementContext ctx);
	T visit(ViewerFactory ctx);
	T visit(FunctionNode ctx);
	T visit(ExpressionListContext ctx);
	T visit(OverviewContent ctx);
	T visit(BinaryExpressionContext ctx);
	T visit(TrackListener ctx);
	T visit(UserNode ctx);
	T visit(HackoladeImporter ctx);
	T visit(UnaryExpressionContext ctx);
	T visit(CallExpressionContext ctx);
	T visit(SortOrder ctx);
	T visit(MemberAccessContext ctx);
	T visit(IndexAccessContext ctx);
	T visit(ConditionalExpressionContext ctx);
	T visit(ModelOwner ctx);
	T visit(CustomQueryDialog ctx);
	T visit(RunnableAction ctx);
	T visit(SaveStageListener ctx);
	T visit(ArrayLiteralContext ctx);
	T visit(ObjectLiteralContext ctx);
	T visit(ModifiersContext ctx);
	/**
	 * Called from AssignmentContext.accept; an implementation that only wants to descend can
	 * return visitChildren(ctx).
	 */
	T visit(AssignmentContext ctx);
	T visit(DeleteStageListener ctx);
	T visit(DuplicateStageListener ctx);
	T visit(PopupHolder ctx);
	T visit(FolderNode ctx);
	T visit(InitialOperatorSelectionListener ctx);
	T visit(FilterPanel ctx);
	T visit(MenuSeparators ctx);
	T visit(SliceExpressionContext ctx);
	T visit(ImportDeclarationContext ctx);
	T visit(PackageDeclarationContext ctx);
	T visit(FieldContext ctx);
	T visit(TableModel ctx);
	T visit(AnnotationContext ctx);
	T visit(OverviewPanel ctx);
	T visit(CommentContext ctx);
	T visit(IdentifierContext ctx);
	T visit(UnitTab ctx);
	T visit(SchemaPrefetcher ctx);
	T visit(TableViewState ctx);
	T visit(AddStageBeforeListener ctx);
	T visit(QualifiedNameContext ctx);
	/**
	 * Reached from ArgumentContext.accept; CastContext and ReturnTypeContext also wrap a single
	 * TypeContext but have their own overloads, so one implementation can treat the same child
	 * differently per parent.
	 */
	T visit(ArgumentContext ctx);
	T visit(EditorState ctx);
	T visit(TabHost ctx);
	T visit(TableSelectionDialog ctx);
	T visit(TypeParameterContext ctx);
	T visit(AddStageAfterListener ctx);
	T visit(CastContext ctx);
	T visit(EditTaskListener ctx);
	T visit(TypeArgumentContext ctx);
	T visit(OperandContext ctx);
	T visit(WildcardContext ctx);
	T visit(LambdaContext ctx);
	T visit(AddStageListener ctx);
	T visit(CopyQueryListener ctx);
	T visit(ReturnTypeContext ctx);
	T visit(NewExpressionContext ctx);
	T visit(RenameTaskListener ctx);
	T visit(ErrorNodeContext ctx);
	T visit(InfoBarBase ctx);
	T visit(TypeContext ctx);
	T visit(CatchParameterContext ctx);
	T visit(MoveStageUpListener ctx);
	T visit(RunTaskListener ctx);
	/**
	 * Target of LiteralContext.accept; the implementation can tell the literal kind by which of
	 * getTrueToken, getFalseToken and getNullToken returns non-null.
	 */
	T visit(LiteralContext ctx);
	T visit(OperatorMenuListener ctx);
	T visit(ResourceContext ctx);
	T visit(EnumConstantContext ctx);
	/**
	 * Every method here is abstract, so a class implementing AstVisitor directly must supply a
	 * body for each overload, including ones for node kinds it never meets.
	 */
	T visit(EnumDeclarationContext ctx);
}
