/*
 * Holds full-line regexes for restore tool output. The shared prefix, namespace, count and size
 * fragments come from the inherited ToolLogPatterns. Most patterns capture the meaningful text in
 * a "message" group; some add named groups such as "source", "namespace", "documents" or
 * "failures". RestoreLog reads these group names, so renaming a group breaks its lookups.
 */
package t3.log;

import java.util.regex.Pattern;

/**
 * Regexes for matching single lines of restore tool output; each anchors the whole line after the
 * shared prefix and exposes the text in a "message" group.
 */
class RestoreLogPatterns extends t3.utils.tools.log.ToolLogPatterns {
    /**
     * Only static patterns live here, so no instance is ever made.
     */
    private RestoreLogPatterns() {
    }

    /**
     * The error text is captured whole, and the inner alternation tries first to find a collection
     * namespace inside it before falling back to any text.
     */
    public static final Pattern errorPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*(?<message>error:\\s*" + ERROR_PREFIX + "\\s+" + namedGroup(Pattern.compile("(.*?(collection\\s*:?\\s*" + NAMESPACE + "\\s+).*?)|(.*?)"), "errorMessage") + ")\\s*$");
    /**
     * Nothing may follow "from" except whitespace, so a line naming a source does not match.
     */
    public static final Pattern preparingCollectionsPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*(?<message>preparing\\s+collections\\s+to\\s+restore\\s+from)\\s*$");
    /**
     * The source group takes the rest of the line lazily, so trailing whitespace is left to the
     * final \s* and not captured.
     */
    public static final Pattern restoringIndexesPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*(?<message>restoring\\s+indexes\\s+for\\s+collection\\s+" + NAMESPACE + "\\s+from\\s+metadata\\s*(?<source>.*?))\\s*$");
    /**
     * The collection part is optional, so both the bare message and the one naming a collection
     * match.
     */
    public static final Pattern noIndexesPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*(?<message>no\\s+indexes\\s+to\\s+restore(\\s+for\\s+collection\\s+" + NAMESPACE + ")?)\\s*$");
    /**
     * The failure count is optional, so lines reporting only documents restored still match.
     */
    public static final Pattern finishedRestoringPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*(?<message>finished\\s+restoring\\s+" + NAMESPACE + "\\s+\\(" + DOCUMENT_COUNT + "(,\\s+" + FAILURE_COUNT + ")?\\))\\s*$");
    /**
     * The counts are not grouped here; RestoreLog parses them again from the message with its own
     * pattern.
     */
    public static final Pattern documentsRestoredPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*(?<message>[0-9]+\\s+document\\(s\\)\\s+restored\\s+successfully\\.\\s+[0-9]+\\s+document\\(s\\)\\s+failed\\s+to\\s+restore\\.)\\s*$");
    /**
     * The inline "d" flag only turns on Unix line mode for the group; the literal text matched is
     * still "done".
     */
    public static final Pattern donePattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*(?<message>(?d)done)\\s*$");
    /**
     * Lets "from" be followed directly by the source with no space, and the source may be empty.
     */
    public static final Pattern readingMetadataPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*(?<message>reading\\s+metadata\\s+for\\s+" + NAMESPACE + "\\s+from\\s*(?<source>.*?))\\s*$");
    public static final Pattern restoringPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*(?<message>restoring\\s+" + NAMESPACE + "\\s+from\\s*(?<source>.*?))\\s*$");
    /**
     * Matches a progress bar line, capturing done and total sizes with their units and the
     * percentage, such as "1.2MB/4.0MB (30.0%)".
     */
    public static final Pattern progressPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*" + PROGRESS_BAR + "\\s+" + NAMESPACE + "\\s+" + namedGroup(NUMBER, "done") + "\\s*" + namedGroup(SIZE_UNIT, "doneUnit") + "\\s*/" + namedGroup(NUMBER, "total") + "\\s*" + namedGroup(SIZE_UNIT, "totalUnit") + "\\s*\\(" + namedGroup(NUMBER, "percentage") + "%\\)\\s*$");
    /**
     * The message is everything after "Failed:" and its following whitespace, without trailing
     * whitespace.
     */
    public static final Pattern failedPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*Failed:\\s+(?<message>.*?)\\s*$");
    /**
     * More specific than failedPattern, so it must be tried before it or every such line is taken
     * as a plain failure.
     */
    public static final Pattern clusteredIndexErrorPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*Failed:\\s+" + NAMESPACE + ":.*BSON\\s+field\\s+'create.clusteredIndex'\\s+is\\s+an\\s+unknown\\s+field.\\s*$");
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE; unlike the others this pattern has no line prefix.
     */
    public static final Pattern assertionPattern = Pattern.compile("^\\s*assertion:\\s*(?<message>.*?)\\s*$", 2);
    /**
     * Matches only this exact warning text, word for word, with any run of whitespace between
     * words.
     */
    public static final Pattern deprecatedDbArgsPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*(?<message>the\\s+--db\\s+and\\s+--collection\\s+args\\s+should\\s+only\\s+be\\s+used\\s+when\\s+restoring\\s+from\\s+a\\s+BSON\\s+file.\\s+Other\\s+uses\\s+are\\s+deprecated\\s+and\\s+will\\s+not\\s+exist\\s+in\\s+the\\s+future;\\s+use\\s+--nsInclude\\s+instead)\\s*$");
    /**
     * Unlike most patterns here, the message holds only the location after the fixed words, not
     * the whole phrase.
     */
    public static final Pattern checkingCollectionDataPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*checking\\s+for\\s+collection\\s+data\\s+in\\s+(?<message>.*?)\\s*$");
    /**
     * As with the pattern above, only the text after the fixed words is captured.
     */
    public static final Pattern buildingCollectionListPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s*building\\s+a\\s+list\\s+of\\s+collections\\s+(?<message>.*?)\\s*$");
    /**
     * Needs at least one whitespace character after the prefix, so a bare prefix with nothing
     * after it does not match.
     */
    public static final Pattern blankLinePattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s+$");
    /**
     * There is no trailing \s* before $, so the line must end with the closing brace.
     */
    public static final Pattern indexDocumentPattern = Pattern.compile("^\\s*" + LINE_PREFIX + "\\s+index:\\s+&idx.IndexDocument\\{.*\\}$");
}
