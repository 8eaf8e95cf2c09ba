/*
 * Masks a BSON document by passing it and the random source to the rule wrapper's apply, and
 * returns whatever that call returns.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.resolvers;

import java.util.Random;

import org.bson.Document;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRuleWrapper;

/**
 * Finds the fields of a document that the masking rules name (dotted paths, through embedded
 * documents and arrays) and replaces their values with the masked ones.
 */
public class FieldMaskResolver {

	/** Masks the document in place and returns it. */
	public Document mask(Document document, MaskingRuleWrapper rules, Random random) {
		return rules.apply(document, random);
	}
}
