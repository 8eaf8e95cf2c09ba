/*
 * Lexer of the shell scripts (JavaScript with the shell's helper commands). Token types come from
 * imports/ShellTokens.tokens, as the tree classes read them by number.
 */
lexer grammar ShellValue;

options { tokenVocab = ShellTokens; }

@header {
import java.util.ArrayDeque;
}

@members {
	/** The retry mode: a slash is always a division, never the start of a regular expression. */
	boolean lenient;
	/** Helper commands (use, show, it...) are read at the start of a statement. */
	boolean interactive;
	private int lastType = -1;
	private boolean lineSeen;
	/** Open braces per template substitution being read. */
	private final ArrayDeque<int[]> templates = new ArrayDeque<>();

	@Override
	public Token nextToken() {
		Token t = super.nextToken();
		if (t.getType() == LineTerminator || t.getType() == MultiLineComment && t.getText().contains("\n")) {
			lineSeen = true;
		} else if (t.getChannel() == Token.DEFAULT_CHANNEL) {
			lastType = t.getType();
			lineSeen = false;
		}
		return t;
	}

	private boolean regexAllowed() {
		if (lenient) {
			return false;
		}
		switch (lastType) {
		case Identifier: case NullLiteral: case BooleanLiteral: case This: case Super: case CloseBracket: case CloseParen:
		case CloseBrace: case StringLiteral: case DecimalLiteral: case HexIntegerLiteral: case OctalIntegerLiteral:
		case OctalIntegerLiteral2: case BinaryIntegerLiteral: case BigHexIntegerLiteral: case BigOctalIntegerLiteral:
		case BigBinaryIntegerLiteral: case BigDecimalIntegerLiteral: case PlusPlus: case MinusMinus:
		case RegularExpressionLiteral: case BackTick:
			return false;
		default:
			return true;
		}
	}

	/** A helper command word stands first in its statement and is followed by an argument (if it takes one) or the line's end. */
	private boolean helperAt(boolean takesArgument) {
		if (!interactive || !(lastType == -1 || lastType == SemiColon || lastType == CloseBrace || lineSeen)) {
			return false;
		}
		int i = 1;
		int c = _input.LA(i);
		if (c != ' ' && c != '\t' && c != '\r' && c != '\n' && c != ';' && c != IntStream.EOF) {
			return false;
		}
		while (c == ' ' || c == '\t') {
			c = _input.LA(++i);
		}
		if (c == '\r' || c == '\n' || c == ';' || c == IntStream.EOF) {
			return true;
		}
		return takesArgument && (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '"' || c == '\'' || c == '-');
	}

	private void openBrace() {
		if (!templates.isEmpty()) {
			templates.peek()[0]++;
		}
	}

	private void closeBrace() {
		if (templates.isEmpty()) {
			return;
		}
		if (templates.peek()[0] == 0) {
			templates.peek()[0] = -1;
			setType(TemplateCloseBrace);
			popMode();
		} else {
			templates.peek()[0]--;
		}
	}
}

HashBangLine: '#!' {getCharIndex() == 2}? ~[\r\n\u2028\u2029]*;
MultiLineComment: '/*' .*? '*/' -> channel(HIDDEN);
SingleLineComment: '//' ~[\r\n\u2028\u2029]* -> channel(HIDDEN);
RegularExpressionLiteral: '/' RegexStart RegexPart* '/' IdPart* {regexAllowed()}?;

OpenBracket: '[';
CloseBracket: ']';
OpenParen: '(';
CloseParen: ')';
OpenBrace: '{' { openBrace(); };
CloseBrace: '}' { closeBrace(); };
SemiColon: ';';
Comma: ',';
Assign: '=';
QuestionMark: '?';
Colon: ':';
Ellipsis: '...';
Dot: '.';
PlusPlus: '++';
MinusMinus: '--';
Plus: '+';
Minus: '-';
BitNot: '~';
Not: '!';
Multiply: '*';
Divide: '/';
Modulus: '%';
Power: '**';
NullCoalesce: '??';
Hashtag: '#';
RightShiftArithmetic: '>>';
LeftShiftArithmetic: '<<';
RightShiftLogical: '>>>';
LessThan: '<';
MoreThan: '>';
LessThanEquals: '<=';
GreaterThanEquals: '>=';
Equals_: '==';
NotEquals: '!=';
IdentityEquals: '===';
IdentityNotEquals: '!==';
BitAnd: '&';
BitXOr: '^';
BitOr: '|';
And: '&&';
Or: '||';
MultiplyAssign: '*=';
DivideAssign: '/=';
ModulusAssign: '%=';
PlusAssign: '+=';
MinusAssign: '-=';
LeftShiftArithmeticAssign: '<<=';
RightShiftArithmeticAssign: '>>=';
RightShiftLogicalAssign: '>>>=';
BitAndAssign: '&=';
BitXorAssign: '^=';
BitOrAssign: '|=';
PowerAssign: '**=';
// logical assignments: types past the numbered ones
NullishAssign: '??=';
AndAssign: '&&=';
OrAssign: '||=';
ARROW: '=>';

NullLiteral: 'null';
BooleanLiteral: 'true' | 'false';

DecimalLiteral
	: Digits ('.' Digits?)? Exponent?
	| '.' Digits Exponent?
	;
HexIntegerLiteral: '0' [xX] HexDigit+;
OctalIntegerLiteral: '0' [0-7]+;
OctalIntegerLiteral2: '0' [oO] [0-7]+;
BinaryIntegerLiteral: '0' [bB] [01]+;
BigHexIntegerLiteral: '0' [xX] HexDigit+ 'n';
BigOctalIntegerLiteral: '0' [oO] [0-7]+ 'n';
BigBinaryIntegerLiteral: '0' [bB] [01]+ 'n';
BigDecimalIntegerLiteral: Digits 'n';

Break: 'break';
Do: 'do';
Instanceof: 'instanceof';
Typeof: 'typeof';
Case: 'case';
Else: 'else';
New: 'new';
Var: 'var';
Catch: 'catch';
Finally: 'finally';
Return: 'return';
Void: 'void';
Continue: 'continue';
For: 'for';
Switch: 'switch';
While: 'while';
Debugger: 'debugger';
Function_: 'function';
This: 'this';
With: 'with';
Default: 'default';
If: 'if';
Throw: 'throw';
Delete: 'delete';
In: 'in';
Try: 'try';
As: 'as';
From: 'from';

// the shell's helper commands
Use: 'use' {helperAt(true)}?;
Show: 'show' {helperAt(true)}?;
Help: 'help' {helperAt(true)}?;
It: 'it' {helperAt(false)}?;
Exit: 'exit' {helperAt(false)}?;
Quit: 'quit' {helperAt(false)}?;
Edit: 'edit' {helperAt(true)}?;

Class: 'class';
Enum: 'enum';
Extends: 'extends';
Super: 'super';
Const: 'const';
Export: 'export';
Import: 'import';
Async: 'async';
Await: 'await';
Implements: 'implements';
NonStrictLet: 'let';
Private: 'private';
Public: 'public';
Interface: 'interface';
Package: 'package';
Protected: 'protected';
Static: 'static';
Yield: 'yield';

Identifier: IdStart IdPart*;

StringLiteral
	: '"' (~["\\\r\n] | Escape)* '"'
	| '\'' (~['\\\r\n] | Escape)* '\''
	;

BackTick: '`' { templates.push(new int[] {-1}); } -> pushMode(TEMPLATE);

WhiteSpaces: [\t\u000B\u000C\u0020\u00A0\uFEFF]+ -> channel(HIDDEN);
LineTerminator: [\r\n\u2028\u2029] -> channel(HIDDEN);
HtmlComment: '<!--' .*? '-->' -> channel(HIDDEN);
CDataComment: '<![CDATA[' .*? ']]>' -> channel(HIDDEN);
UnexpectedCharacter: .;

fragment Digits: [0-9] ('_'? [0-9])*;
fragment Exponent: [eE] [+-]? Digits;
fragment HexDigit: [0-9a-fA-F];
fragment Escape: '\\' (~[\r\n] | '\r'? '\n');
fragment IdStart: [\p{L}$_] | '\\u' HexDigit HexDigit HexDigit HexDigit;
fragment IdPart: IdStart | [\p{Mn}\p{Mc}\p{Nd}\p{Pc}\u200C\u200D];
fragment RegexStart: ~[*\r\n\u2028\u2029\\/[] | RegexEscape | RegexClass;
fragment RegexPart: ~[\r\n\u2028\u2029\\/[] | RegexEscape | RegexClass;
fragment RegexEscape: '\\' ~[\r\n\u2028\u2029];
fragment RegexClass: '[' (~[\r\n\u2028\u2029\]\\] | RegexEscape)* ']';

mode TEMPLATE;
TemplateEnd: '`' { templates.pop(); setType(BackTick); } -> popMode;
TemplateStringStartExpression: '${' { templates.peek()[0] = 0; } -> pushMode(DEFAULT_MODE);
TemplateStringAtom: ~[`$\\] | '\\' . | '$';
