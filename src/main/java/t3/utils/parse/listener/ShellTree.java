/*
 * Rebuilds a finished parse tree using this package's context classes instead of the generated
 * ones. A static table, loaded once from a properties resource, maps each generated context's
 * simple name to reflective constructors. convert walks the tree depth first and makes the
 * matching node under its new parent. It copies the start and stop tokens and the recognition
 * error, and gives the node fresh terminal and error nodes holding the same tokens. The input tree
 * is only read.
 */
package t3.utils.parse.listener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ErrorNodeImpl;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

/**
 * Turns the tree the generated {@link ShellParserRule} builds into the context classes of this
 * package (tree-classes.properties names the class for each generated context), keeping tokens,
 * error nodes, start/stop tokens and recognition errors.
 */
final class ShellTree {

	/**
	 * Keyed by generated simple name. Holds one constructor for a rule class, or two for an
	 * alternative: the base rule constructor first, then the copy constructor. Filled only by the
	 * static block.
	 */
	private static final Map<String, Constructor<?>[]> MAKERS = new HashMap<>();

	static {
		final Properties names = new Properties();
		try (InputStream in = ShellTree.class.getResourceAsStream("tree-classes.properties")) {
			names.load(in);
			for (final String generated : names.stringPropertyNames()) {
				// An entry Foo=Bar makes the key FooContext point to the makers of class Bar in
				// this package.
				final Class<?> target = Class.forName(ShellTree.class.getPackageName() + "." + names.getProperty(generated));
				MAKERS.put(generated + "Context", makers(target));
			}
		} catch (IOException | ReflectiveOperationException e) {
			// An unreadable resource, or an unknown class or constructor, fails class
			// initialisation, so every later use of ShellTree fails as well.
			throw new ExceptionInInitializerError(e);
		}
	}

	private ShellTree() {
	}

	/**
	 * A rule class is made from its parent and invoking state; an alternative is made from its
	 * rule's base context, which is made first.
	 */
	private static Constructor<?>[] makers(final Class<?> target) throws NoSuchMethodException {
		for (final Constructor<?> c : target.getConstructors()) {
			// A public constructor whose only parameter is a context type marks an alternative
			// class, and that parameter type is its base rule context.
			if (c.getParameterCount() == 1 && ParserRuleContext.class.isAssignableFrom(c.getParameterTypes()[0])) {
				return new Constructor<?>[] { c.getParameterTypes()[0].getConstructor(ParserRuleContext.class, int.class), c };
			}
		}
		return new Constructor<?>[] { target.getConstructor(ParserRuleContext.class, int.class) };
	}

	static ParserRuleContext convert(final ParserRuleContext ctx) {
		return convert(ctx, null);
	}

	private static ParserRuleContext convert(final ParserRuleContext ctx, final ParserRuleContext parent) {
		final ParserRuleContext node;
		try {
			final Constructor<?>[] makers = MAKERS.get(ctx.getClass().getSimpleName());
			Object made = makers[0].newInstance(parent, ctx.invokingState);
			if (makers.length > 1) {
				((ParserRuleContext) made).start = ctx.start;
				((ParserRuleContext) made).stop = ctx.stop;
				made = makers[1].newInstance(made);
			}
			node = (ParserRuleContext) made;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no tree class for " + ctx.getClass().getSimpleName(), e);
		}
		node.start = ctx.start;
		node.stop = ctx.stop;
		node.exception = ctx.exception;
		if (ctx.children != null) {
			for (final ParseTree child : ctx.children) {
				if (child instanceof ErrorNode) {
					node.addErrorNode(new ErrorNodeImpl(((ErrorNode) child).getSymbol()));
				} else if (child instanceof TerminalNode) {
					node.addChild(new TerminalNodeImpl(((TerminalNode) child).getSymbol()));
				} else {
					node.addChild(convert((ParserRuleContext) child, node));
				}
			}
		}
		return node;
	}
}
