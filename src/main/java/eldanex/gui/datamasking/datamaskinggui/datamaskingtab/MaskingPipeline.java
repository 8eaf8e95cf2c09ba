/*
 * create turns the given entries into a rule set held as the defaults. It skips anything that is
 * not a Map.Entry with a DMConfigurationInfo value and calls copy() on each setting it keeps.
 * apply stores a copy of edited rules and applyDefaults switches back. build hands whichever set
 * is current, falling back to the defaults, to a new MaskingTransform along with the context and
 * the resolver.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.Map;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.resolvers.FieldMaskResolver;
import t3.utils.pipeline.documents.context.JobContext;

/**
 * Builds the {@link MaskingTransform} of a masking run (e.g. the output preview of an import): the
 * rules given at creation ({@link #applyDefaults()}) or those edited in the masking editor
 * ({@link #apply(MaskingRuleWrapper)}).
 */
public class MaskingPipeline {

	private final JobContext context;

	private final MaskingRuleWrapper defaults = new MaskingRuleWrapper();

	private final FieldMaskResolver resolver;

	private MaskingRuleWrapper rules;

	private MaskingPipeline(JobContext context, FieldMaskResolver resolver) {
		this.context = context;
		this.resolver = resolver;
	}

	/**
	 * @param context where the masked documents go
	 * @param rules   the rules, as entries field path -> masking method
	 *                ({@code Map.Entry<String, DMConfigurationInfo>}); may be empty
	 * @param resolver masks the fields of a document
	 */
	public static MaskingPipeline create(JobContext context, List rules, FieldMaskResolver resolver) {
		MaskingPipeline ret = new MaskingPipeline(context, resolver);
		for (Object rule : rules) {
			if (rule instanceof Map.Entry && ((Map.Entry<?, ?>) rule).getValue() instanceof DMConfigurationInfo) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) rule;
				// Each setRule rebuilds the tree; a later entry with the same path replaces the
				// earlier one.
				ret.defaults.setRule(String.valueOf(entry.getKey()), ((DMConfigurationInfo) entry.getValue()).copy());
			}
		}
		return ret;
	}

	/** Uses the given rules (e.g. the masking editor's result). */
	public void apply(MaskingRuleWrapper edited) {
		// Copied through the copy constructor, so rules added or removed in the editor afterwards
		// do not reach this pipeline.
		rules = new MaskingRuleWrapper(edited);
	}

	/** Uses the rules given at creation. */
	public void applyDefaults() {
		// Not copied: build then uses the defaults object itself.
		rules = defaults;
	}

	public MaskingTransform build() {
		return new MaskingTransform(context, rules == null ? defaults : rules, resolver);
	}
}
