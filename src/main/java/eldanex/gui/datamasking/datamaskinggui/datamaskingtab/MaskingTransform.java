/*
 * Applies a unit's masking rules to each document of a run and adds the result to the job context.
 * One Random is kept per transform, so every document of the run draws from the same sequence.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Random;

import org.bson.Document;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.resolvers.FieldMaskResolver;
import t3.utils.pipeline.documents.context.JobContext;

/**
 * Masks documents with a set of masking rules and writes each masked document into the job
 * context. Built by {@link MaskingPipeline}.
 */
public class MaskingTransform {

	private final JobContext context;

	private final MaskingRuleWrapper rules;

	private final FieldMaskResolver resolver;

	private final Random random = new Random();

	MaskingTransform(JobContext context, MaskingRuleWrapper rules, FieldMaskResolver resolver) {
		this.context = context;
		this.rules = rules;
		this.resolver = resolver;
	}

	public JobContext getContext() {
		return context;
	}

	/**
	 * Masks the document in place (nothing when the rules are disabled), adds it to the context
	 * and returns it.
	 */
	public Document transform(Document document) {
		// A disabled rule set still passes the document on unchanged, so it is still added to the
		// context.
		Document out = rules.isEnabled() ? resolver.mask(document, rules, random) : document;
		context.addDocument(out);
		return out;
	}
}
