/*
 * Parser of the shell scripts. The rules stand in the order of the rule numbers the tree classes of
 * this package return from getRuleIndex; ShellTree turns the parsed tree into those classes.
 */
parser grammar ShellParserRule;

options { tokenVocab = ShellValue; }

@header {
import java.util.ArrayList;
import org.antlr.v4.runtime.atn.PredictionMode;
import org.antlr.v4.runtime.misc.ParseCancellationException;
}

@members {
	/** Parses the whole input into the tree of this package's classes. */
	public RootNode parseRoot() {
		removeErrorListener(ConsoleErrorListener.INSTANCE);
		// the fast prediction first; a script it cannot read is read again with full prediction and error recovery
		final List<? extends ANTLRErrorListener> listeners = new ArrayList<>(getErrorListeners());
		removeErrorListeners();
		setErrorHandler(new BailErrorStrategy());
		getInterpreter().setPredictionMode(PredictionMode.SLL);
		ProgramContext tree;
		try {
			tree = program();
		} catch (ParseCancellationException e) {
			reset();
			setErrorHandler(new StatementRecovery());
			getInterpreter().setPredictionMode(PredictionMode.LL);
			listeners.forEach(this::addErrorListener);
			return (RootNode) ShellTree.convert(program());
		}
		listeners.forEach(this::addErrorListener);
		return (RootNode) ShellTree.convert(tree);
	}

	/**
	 * After a syntax error the parse goes on with the next statement: the error is reported where
	 * it stands, and the rest of the broken statement, up to its line's end or ';', is skipped (kept
	 * as error nodes of the statement).
	 */
	private static final class StatementRecovery extends DefaultErrorStrategy {
		@Override
		public void recover(Parser recognizer, RecognitionException e) {
			final ParserRuleContext ctx = recognizer.getContext();
			if (!(ctx.parent instanceof SourceElementContext)) {
				for (RuleContext up = ctx.parent; up != null; up = up.parent) {
					if (up.parent instanceof SourceElementContext) {
						throw e;
					}
				}
				super.recover(recognizer, e);
				return;
			}
			final BufferedTokenStream in = (BufferedTokenStream) recognizer.getInputStream();
			for (boolean first = true; in.LA(1) != Token.EOF; first = false) {
				final Token next = in.LT(1);
				final List<Token> before = in.getHiddenTokensToLeft(next.getTokenIndex());
				if (!first && before != null && before.stream().anyMatch(t -> t.getText().contains("\n"))) {
					break;
				}
				recognizer.consume();
				if (next.getType() == SemiColon) {
					break;
				}
			}
		}
	}

	/** True when a line ends between the last token read and the next one. */
	private boolean lineAhead() {
		int i = getCurrentToken().getTokenIndex() - 1;
		for (; i >= 0; i--) {
			Token t = _input.get(i);
			if (t.getChannel() == Token.DEFAULT_CHANNEL) {
				return false;
			}
			if (t.getType() == ShellValue.LineTerminator || t.getText().contains("\n")) {
				return true;
			}
		}
		return false;
	}

	/** True when the next token is the given word. */
	private boolean word(String text) {
		return text.equals(getCurrentToken().getText());
	}

	/** An expression statement starts neither with a brace nor with a function or class. */
	private boolean expressionMayStart() {
		int t = _input.LA(1);
		return t != ShellValue.OpenBrace && t != ShellValue.Function_ && t != ShellValue.Class
				&& !(t == ShellValue.Async && _input.LA(2) == ShellValue.Function_);
	}
}

// a closing bracket left over from a broken statement is reported, and the statements after it are read
program: HashBangLine? sourceElements? (stray=(CloseBrace | CloseParen | CloseBracket) {notifyErrorListeners($stray, "unexpected '" + $stray.text + "'", null);} sourceElements?)* EOF;

sourceElement: statement;

statement
	: block
	| variableStatement
	| importStatement
	| exportStatement
	| emptyStatement_
	| classDeclaration
	| functionDeclaration
	| shellCommand
	| expressionStatement
	| ifStatement
	| iterationStatement
	| continueStatement
	| breakStatement
	| returnStatement
	| yieldStatement
	| withStatement
	| labelledStatement
	| switchStatement
	| throwStatement
	| tryStatement
	| debuggerStatement
	;

block: OpenBrace statementList? CloseBrace;

statementList: statement+;

importStatement: Import importFromBlock;

importFromBlock
	: importDefault? (importNamespace | moduleItems) importFrom eos
	| StringLiteral eos
	;

moduleItems: OpenBrace (aliasName ',')* (aliasName ','?)? CloseBrace;

importDefault: aliasName ',';

importNamespace: ('*' | identifierName) (As identifierName)?;

importFrom: From StringLiteral;

aliasName: identifierName (As identifierName)?;

exportStatement
	: Export (exportFromBlock | declaration) eos            # ExportDeclaration
	| Export Default singleExpression eos                   # ExportDefaultDeclaration
	;

exportFromBlock
	: importNamespace importFrom eos
	| moduleItems importFrom? eos
	;

declaration: variableStatement | classDeclaration | functionDeclaration;

variableStatement: variableDeclarationList eos;

variableDeclarationList: varModifier variableDeclaration (',' variableDeclaration)*;

variableDeclaration: assignable ('=' singleExpression)?;

emptyStatement_: ';';

expressionStatement: {expressionMayStart()}? expressionSequence eos;

ifStatement: If '(' expressionSequence ')' statement (Else statement)?;

iterationStatement
	: Do statement While '(' expressionSequence ')' eos                                                        # DoStatement
	| While '(' expressionSequence ')' statement                                                               # WhileStatement
	| For '(' (expressionSequence | variableDeclarationList)? ';' expressionSequence? ';' expressionSequence? ')' statement  # ForStatement
	| For '(' (singleExpression | variableDeclarationList) In expressionSequence ')' statement                  # ForInStatement
	| For Await? '(' (singleExpression | variableDeclarationList) {word("of")}? identifier expressionSequence ')' statement  # ForOfStatement
	;

varModifier: Var | let_ | Const;

continueStatement: Continue ({!lineAhead()}? identifier)? eos;

breakStatement: Break ({!lineAhead()}? identifier)? eos;

returnStatement: Return ({!lineAhead()}? expressionSequence)? eos;

yieldStatement: Yield ({!lineAhead()}? expressionSequence)? eos;

withStatement: With '(' expressionSequence ')' statement;

switchStatement: Switch '(' expressionSequence ')' caseBlock;

caseBlock: OpenBrace caseClauses? (defaultClause caseClauses?)? CloseBrace;

caseClauses: caseClause+;

caseClause: Case expressionSequence ':' statementList?;

defaultClause: Default ':' statementList?;

labelledStatement: identifier ':' statement;

throwStatement: Throw {!lineAhead()}? expressionSequence eos;

tryStatement: Try block (catchProduction finallyProduction? | finallyProduction);

catchProduction: Catch ('(' assignable? ')')? block;

finallyProduction: Finally block;

debuggerStatement: Debugger eos;

// a helper command of the shell: use db, show collections, it, exit...
shellCommand: (Use | Show | Help | It | Exit | Quit | Edit) ({!lineAhead()}? shellCommandArgument)? eos;

// rules 40, 41, 43 and 44 keep the numbers of the tree classes; no statement leads to them
shellSetting: Shell102 identifierName numericLiteral;

shellSettingStatement: Shell99 shellSetting eos;

shellCommandArgument: (identifierName | StringLiteral | numericLiteral | '-' | '.' | '*') ({!lineAhead()}? (identifierName | StringLiteral | numericLiteral | '-' | '.' | '*'))*;

shellOption: Shell100 identifierName;

shellFlag: Shell101 identifierName;

functionDeclaration: Async? Function_ '*'? identifier '(' formalParameterList? ')' functionBody;

classDeclaration: Class identifier classTail;

classTail: (Extends singleExpression)? OpenBrace classElement* CloseBrace;

classElement
	: (Static | Async)* methodDefinition
	| Static? '#'? propertyName ('=' singleExpression)? eos
	| emptyStatement_
	;

methodDefinition
	: '*'? '#'? propertyName '(' formalParameterList? ')' functionBody
	| '*'? '#'? getter '(' ')' functionBody
	| '*'? '#'? setter '(' formalParameterList? ')' functionBody
	;

formalParameterList
	: formalParameterArg (',' formalParameterArg)* (',' lastFormalParameterArg)?
	| lastFormalParameterArg
	;

formalParameterArg: assignable ('=' singleExpression)?;

lastFormalParameterArg: Ellipsis singleExpression;

functionBody: OpenBrace sourceElements? CloseBrace;

sourceElements: sourceElement+;

arrayLiteral: '[' elementList ']';

elementList: ','* arrayElement? (','+ arrayElement)* ','*;

arrayElement: Ellipsis? singleExpression;

propertyAssignment
	: propertyName ':' singleExpression                                        # PropertyExpressionAssignment
	| propertyName ':' '#' identifier                                          # HashtagValue
	| '[' singleExpression ']' ':' singleExpression                            # ComputedPropertyExpressionAssignment
	| Async? '*'? propertyName '(' formalParameterList? ')' functionBody       # FunctionProperty
	| getter '(' ')' functionBody                                              # PropertyGetter
	| setter '(' formalParameterArg ')' functionBody                           # PropertySetter
	| Ellipsis? singleExpression                                               # PropertyShorthand
	;

propertyName
	: identifierName
	| StringLiteral
	| numericLiteral
	| '[' singleExpression ']'
	;

arguments: '(' (argument (',' argument)* ','?)? ')';

argument: Ellipsis? (singleExpression | identifier);

expressionSequence: singleExpression (',' singleExpression)*;

singleExpression
	: anonymousFunction                                                        # FunctionExpression
	| Class identifier? classTail                                              # ClassExpression
	| singleExpression ('?' '.')? '[' expressionSequence ']'                        # MemberIndexExpression
	| singleExpression '?'? '.' '#'? identifierName                            # MemberDotExpression
	| singleExpression arguments                                               # ArgumentsExpression
	| New singleExpression arguments?                                          # NewExpression
	| New '.' identifier                                                       # MetaExpression
	| singleExpression {!lineAhead()}? '++'                                    # PostIncrementExpression
	| singleExpression {!lineAhead()}? '--'                                    # PostDecreaseExpression
	| Delete singleExpression                                                  # DeleteExpression
	| Void singleExpression                                                    # VoidExpression
	| Typeof singleExpression                                                  # TypeofExpression
	| '++' singleExpression                                                    # PreIncrementExpression
	| '--' singleExpression                                                    # PreDecreaseExpression
	| '+' singleExpression                                                     # UnaryPlusExpression
	| '-' singleExpression                                                     # UnaryMinusExpression
	| '~' singleExpression                                                     # BitNotExpression
	| '!' singleExpression                                                     # NotExpression
	| Await singleExpression                                                   # AwaitExpression
	| <assoc=right> singleExpression '**' singleExpression                     # PowerExpression
	| singleExpression ('*' | '/' | '%') singleExpression                      # MultiplicativeExpression
	| singleExpression ('+' | '-') singleExpression                            # AdditiveExpression
	| singleExpression '??' singleExpression                                   # CoalesceExpression
	| singleExpression ('<<' | '>>' | '>>>') singleExpression                  # BitShiftExpression
	| singleExpression ('<' | '>' | '<=' | '>=') singleExpression              # RelationalExpression
	| singleExpression Instanceof singleExpression                             # InstanceofExpression
	| singleExpression In singleExpression                                     # InExpression
	| singleExpression ('==' | '!=' | '===' | '!==') singleExpression          # EqualityExpression
	| singleExpression '&' singleExpression                                    # BitAndExpression
	| singleExpression '^' singleExpression                                    # BitXOrExpression
	| singleExpression '|' singleExpression                                    # BitOrExpression
	| singleExpression '&&' singleExpression                                   # LogicalAndExpression
	| singleExpression '||' singleExpression                                   # LogicalOrExpression
	| <assoc=right> singleExpression '?' singleExpression ':' singleExpression # TernaryExpression
	| <assoc=right> singleExpression '=' singleExpression                      # AssignmentExpression
	| <assoc=right> singleExpression assignmentOperator singleExpression       # AssignmentOperatorExpression
	| Import '(' singleExpression ')'                                          # ImportExpression
	| singleExpression templateStringLiteral                                   # TemplateStringExpression
	| Yield ({!lineAhead()}? singleExpression)?                                # YieldExpression
	| This                                                                     # ThisExpression
	| identifier                                                               # IdentifierExpression
	| Super                                                                    # SuperExpression
	| literal                                                                  # LiteralExpression
	| arrayLiteral                                                             # ArrayLiteralExpression
	| objectLiteral                                                            # ObjectLiteralExpression
	| '(' expressionSequence ')'                                               # ParenthesizedExpression
	;

assignable: identifier | arrayLiteral | objectLiteral;

objectLiteral: OpenBrace (propertyAssignment (',' propertyAssignment)* ','?)? CloseBrace;

anonymousFunction
	: functionDeclaration                                                      # FunctionDecl
	| Async? Function_ '*'? '(' formalParameterList? ')' functionBody          # AnonymousFunctionDecl
	| Async? arrowFunctionParameters '=>' arrowFunctionBody                    # ArrowFunction
	;

arrowFunctionParameters: identifier | '(' formalParameterList? ')';

arrowFunctionBody: functionBody | singleExpression;

assignmentOperator: '*=' | '/=' | '%=' | '+=' | '-=' | '<<=' | '>>=' | '>>>=' | '&=' | '^=' | '|=' | '**=' | '??=' | '&&=' | '||=';

literal
	: NullLiteral
	| BooleanLiteral
	| StringLiteral
	| templateStringLiteral
	| RegularExpressionLiteral
	| numericLiteral
	| bigintLiteral
	;

templateStringLiteral: BackTick templateStringAtom* BackTick;

templateStringAtom: TemplateStringAtom | TemplateStringStartExpression singleExpression TemplateCloseBrace;

numericLiteral: DecimalLiteral | HexIntegerLiteral | OctalIntegerLiteral | OctalIntegerLiteral2 | BinaryIntegerLiteral;

bigintLiteral: BigDecimalIntegerLiteral | BigHexIntegerLiteral | BigOctalIntegerLiteral | BigBinaryIntegerLiteral;

getter: {word("get")}? identifier propertyName;

setter: {word("set")}? identifier propertyName;

identifierName: identifier | reservedWord;

identifier: Identifier | NonStrictLet | Async | As | From | Yield | Use | Show | Help | It | Exit | Quit | Edit;

reservedWord: keyword | NullLiteral | BooleanLiteral;

keyword
	: Break | Do | Instanceof | Typeof | Case | Else | New | Var | Catch | Finally | Return | Void | Continue
	| For | Switch | While | Debugger | Function_ | This | With | Default | If | Throw | Delete | In | Try
	| Class | Enum | Extends | Super | Const | Export | Import | Implements | let_ | Private | Public
	| Interface | Package | Protected | Static | Yield | Async | Await | From | As
	;

let_: NonStrictLet | StrictLet;

eos: ';' | {_input.LA(1) == EOF || _input.LA(1) == ShellValue.CloseBrace || lineAhead()}?<fail={"missing ';' or line end before '" + getCurrentToken().getText() + "'"}>;
