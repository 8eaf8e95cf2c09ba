package app.utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Helpers for managing unique names
 */

public class UniqueNames {

	private static final HashMap counters = new HashMap();

	/**
	 * Assigns unique (and non-null) labels to a set of objects
	 *
	 * @param items    the objects to be found a label
	 * @param labeller the {@code Labeller} that retrieves the labels
	 */
	public static void assignUniqueLabels(Collection items, Labeller labeller) {
		// Labels are unique only within a group id, compared case-insensitively.
		Map labelsByItemGroup = new HashMap();

		//Add a label count map for analyzed objects
		items.forEach(aObject -> {
			String groupId = labeller.getGroupId(aObject);
			// First pass: every trimmed label in a group is recorded with count 0 (unused).
			Map<String, Integer> labelCounts = (Map<String, Integer>) labelsByItemGroup.getOrDefault(groupId, new HashMap());

			String label = labeller.getLabel(aObject).trim();
			labeller.setLabel(aObject, label);

			labelCounts.put(label.toLowerCase(), 0);

			labelsByItemGroup.put(groupId, labelCounts);
		});
		for (Object o : items) {
			String label = labeller.getLabel(o);

			//Objects may have the same label currently.
			//If yes, we must avoid it and give them customized labels
			String idx = label.toLowerCase();
			Map<String, Integer> labelCounts = (Map<String, Integer>) labelsByItemGroup.get(labeller.getGroupId(o));

			// Second pass: 0 means first use, and 1 or more means the label was already taken by
			// an earlier item.
			int labelCount = labelCounts.get(idx);
			//We will get 0 if the label is unique
			if (labelCount > 0) {
				//check whether label with count is unique
				String newLabel = label + " (" + labelCount + ")";
				// Skips suffixes already used in the group. With "A", "A", "A (1)": the second "A"
				// becomes "A (2)".
				while (labelCounts.containsKey(newLabel.toLowerCase())) {
					labelCount++;
					newLabel = label + " (" + labelCount + ")";
				}

				//use the unique label with count
				labelCounts.put(idx, labelCount);
				idx = newLabel.toLowerCase();
				labeller.setLabel(o, newLabel);
			}

			//add a 1 to labelCounts because we are going to use label from now on
			labelCounts.put(idx, 1);
		}
	}

	/**
	 * Uniquify a list of elements, uniquified wrt a list of already used elements.
	 *
	 * @param elements list of elements for which we want unique names
	 * @param used     elements already used, the source of the "non-final chars"
	 */
	public static List uniquify(List elements, List used) {
		// counters is static and cleared here, so concurrent calls interfere with each other.
		counters.clear();
		List lusedItemsLc = (List) used.stream().map(e -> ((String) e).trim().toLowerCase()).collect(Collectors.toList());
		List uniqueElements = new ArrayList(); //collect the unique tokens.
		elements.forEach(element -> {
			String unique = (String) element;
			String uniqueLc = unique.trim().toLowerCase();
			if (lusedItemsLc.contains(uniqueLc)) { // is element already used, then only change element as needed.
				// Additional logic, if unique toke already really unique, might already have non final chars
				Matcher areFinalCharsRequired = Pattern.compile("\\([0-9]+\\)$").matcher(unique);
				if (areFinalCharsRequired.find()) {
					String noNonUniqueIdx = "";
					if(areFinalCharsRequired.start() > 0){
						//remove non-final chars
						noNonUniqueIdx = unique.substring(0, areFinalCharsRequired.start() - 1);
					}
					//now get the incrementaltot
					int incrementalTot = Integer.parseInt(areFinalCharsRequired.group(0).replaceAll("\\((.*?)\\)", "$1"));
					//now if already in counters, use it
					incrementalTot = (Integer) counters.getOrDefault(noNonUniqueIdx, incrementalTot);
					incrementalTot++;
					unique = formatUnique(noNonUniqueIdx, incrementalTot, lusedItemsLc);
				} else { // this unique token does not have other identical unique tokens (before this on the same list), or it has
					Integer uniq = (Integer) counters.getOrDefault(unique, 1);
					// A base seen once before jumps ahead one step past its last stored value.
					int incrementalTot = (uniq > 1) ? (uniq + 1) : uniq;
					unique = formatUnique(unique, incrementalTot, lusedItemsLc);
				}
			}

			uniqueElements.add(unique);
			// Every result is added to the used list, so later elements in the same call avoid it.
			lusedItemsLc.add(unique.trim().toLowerCase());
		});
		return uniqueElements;
	}

	private static String formatUnique(String noNonUniqueIdx, Integer incrementalTot, List lusedItemsLc) {
		String unique;
		do {
			unique = MessageFormat.format("{0} ({1})", noNonUniqueIdx, incrementalTot);
			// Records the last number tried for this base, so the next element with the same base
			// continues from there.
			counters.put(noNonUniqueIdx, incrementalTot);
			incrementalTot++;
		} while (lusedItemsLc.contains(unique.trim().toLowerCase()));
		return unique;
	}

	public static String uniqueName(String original, Collection<String> others) {
		String unique = original;
		int i = 0;
		// Case-insensitive. With others holding "a" and "a (1)", the result for "a" is "a (2)".
		while (others.stream().map(String::toLowerCase).toList().contains(unique.toLowerCase())) {
			unique = original + String.format(" (%s)", ++i);
		}
		return unique;
	}
}
