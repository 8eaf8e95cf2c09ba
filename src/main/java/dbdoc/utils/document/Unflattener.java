package dbdoc.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.utils.DefaultingMap;

/**
 * The Unflattener "unflattens" <code>Field</code>s from a flat hierarchy, where
 * the preceding part of the name (before the top-level separator - see
 * {@link ParserOptions#isSeparateKeysOnDots()}) indicates the <code>Parent Field</code>. It also
 * "aggregates" <code>Fields</code> that have only <code>Children</code> that
 * are identifiable as array indexes into an <code>ArrayField</code><br>
 * <br>
 * For example the input of:
 * <ul>
 * <li><code>foo -> "value1"</code></li>
 * <li><code>bar.0 -> "value2"</code></li>
 * <li><code>bar.1 -> "value3"</code</li>
 * <li><code>baz.a -> "value4"</code></li>
 * <li><code>baz.b -> "value5"</code></li>
 * </ul>
 * can be "unflattened" under different configurations:
 * <ul>
 * <li>When {@link Unflattener} is configured with <br>
 * {@link ParserOptions#isSeparateKeysOnDots()}<code> == false</code> and <br>
 * {@link ParserOptions#getArrayDetectionMode()}<code> == </code>{@link ArrayDetectionMode#DO_NOT_DETECT}<code></code><br>
 * the output is:
 * <ul>
 * <li><code>foo -> "value1"</code></li>
 * <li><code>bar.0 -> "value2"</code></li>
 * <li><code>bar.1 -> "value3"</code></li>
 * <li><code>baz.a -> "value4"</code></li>
 * <li><code>baz.b -> "value5"</code></li>
 * </ul>
 * Unchanged.</li>
 * <li>When {@link Unflattener} is configured with <br>
 * {@link ParserOptions#isSeparateKeysOnDots()}<code> == false</code> and <br>
 * {@link ParserOptions#getArrayDetectionMode()} is <b>not</b><code> == </code>{@link ArrayDetectionMode#DO_NOT_DETECT}<code></code><br>
 * the output is:
 * <ul>
 * <li><code>foo -> "value1"</code></li>
 * <li><code>bar -> ["value2", "value3"]</code></li>
 * <li><code>baz.a -> "value4"</code></li>
 * <li><code>baz.b -> "value5"</code></li>
 * </ul></li>
 * <li>When {@link Unflattener} is configured with <br>
 * {@link ParserOptions#isSeparateKeysOnDots()}<code> == true</code> and <br>
 * {@link ParserOptions#getArrayDetectionMode()}<code> == </code>{@link ArrayDetectionMode#DO_NOT_DETECT}<code></code><br>
 * the output is:
 * <ul>
 * <li><code>foo -> "value1"</code></li>
 * <li><code>bar -> { 0 : "value2", 1: "value3" }</code></li>
 * <li><code>baz -> { a : "value4", b: "value5" }</li>
 * </ul>
 * </li>
 * <li>When {@link Unflattener} is configured with <br>
 * {@link ParserOptions#isSeparateKeysOnDots()}<code> == true</code> and <br>
 * {@link ParserOptions#getArrayDetectionMode()} is <b>not</b> <code> == </code>{@link ArrayDetectionMode#DO_NOT_DETECT}<code></code><br>
 * the output is:
 * <ul>
 * <li><code>foo -> "value1"</code></li>
 * <li><code>bar -> ["value2", "value3"]</code></li>
 * <li><code>baz -> { "a" : "value4", "b": "value5" }</li>
 * </ul>
 * </li>
 * </ul>
 *
 * @see {@link ParserOptions} for details on how the Unflattener can be
 *      configured
 *
 */
public class Unflattener {

    /**
     * Splits at the first dot: "a.b.c" gives "a" and "b.c". Keys with a leading or trailing dot,
     * or no dot, do not match.
     */
    private static final Pattern SPLIT_PATH_PATTERN = Pattern.compile("^([^.]+)[.](.+)$");
    /**
     * Empty, or a dot-free head not starting with '.' or '$', then zero or more ".digits" parts:
     * "bar.0.1" matches, "bar.x" and "bar." do not.
     */
    private static final Pattern VALID_KEY_PATTERN = Pattern.compile("^([^.$][^.]*([.]([0-9]+))*)?$");
    /**
     * Digits, optionally followed by ".digits" groups: "3" and "3.1" match, "3a" does not.
     */
    private static final Pattern NUMERIC_INDEX_PATTERN = Pattern.compile("^[0-9]+([.]([0-9]+))*$");
    /**
     * Empty, or dot-separated segments that are each non-empty and do not start with '$': "a.b"
     * passes; "a..b", ".a", "a." and "a.$b" fail.
     */
    private static final Pattern SAFE_KEY_PATTERN = Pattern.compile("^([^.$][^.]*([.]([^.$][^.]*))*)?$");

    protected final ParserOptions config;
    protected final boolean arrayDetectionEnabled;

    public Unflattener(ParserOptions config) {
        this.config = config;
        // Detection is fixed here once, while separateKeysOnDots is read from config on each call.
        arrayDetectionEnabled = config.getArrayDetectionMode() != ArrayDetectionMode.DO_NOT_DETECT;
    }

    public ParserOptions getConfig() {
        return config;
    }

    private static boolean isIndex(String key) {
        // The anchors make find require the whole key to match.
        return NUMERIC_INDEX_PATTERN.matcher(key).find();
    }

    /**
     * Expands a key into a collection of "prefixes," which are each formed by
     * the previous prefix concatenated (using a '.') with an additional full
     * section of the path.
     * <p>
     * For example: The input "foo.bar.abc.123" will produce the following
     * collection ["foo", "foo.bar", "foo.bar.abc"]<br>
     * <br>
     * This method is used internally to determine if it is possible to use the
     * path notation in the document to expand into sub-document fields.
     *
     * @param key
     *            a dotted field name
     * @return all proper prefixes of the key
     */
    static Set<String> expandPrefixes(String key) {
        Set<String> prefixes = new HashSet<>();
        String prefix = "";
        String path = key;
        // Group 2 is never empty, so the loop exits only through the break. A key with no dot, or
        // with a leading dot, yields an empty set.
        while (path != null) {
            Matcher m = SPLIT_PATH_PATTERN.matcher(path);
            if (!m.find()) { // terminal case: no "."
                break;
            }
            String f = m.group(1);
            path = m.group(2);
            prefix += prefix.isEmpty() ? f : "." + f;
            prefixes.add(prefix);
        }
        return prefixes;
    }

    /**
     * Processes a <code>Stream</code> of <code>String</code>s and determines if
     * any of them <i>conflict</i> with one another, such as a prefix of another
     * key
     *
     * @param keys
     *            a stream of <code>String</code>s corresponding to field names
     * @param separateKeysOnDots
     *            whether the names are separated at the '.' (dot) character, as
     *            defined by top-level separator - see
     *            {@link ParserOptions#isSeparateKeysOnDots()}
     * @return all names that have at least one conflicting name
     */
	static Set<String> findConflictingKeys(Stream<String> keys, boolean separateKeysOnDots) {
        Set<String> addedPrefixes = new HashSet<>();
        Set<String> fullKeys = new HashSet<>();
        // Keeps discovery order (reverse-sorted), which the exception's error map then follows.
        Set<String> matchedKeys = new LinkedHashSet<>();
        // Reverse order puts "a.b" before "a", so a short key arrives after its longer keys have
        // already recorded it as a prefix. Example: ["a", "a.b", "c"] with splitting reports only
        // "a". Without splitting, only exact duplicates are reported.
        keys.sorted(Comparator.reverseOrder()).forEach(k -> {
            if (fullKeys.contains(k) || addedPrefixes.contains(k)) {
                matchedKeys.add(k);
            }else {
                fullKeys.add(k);
                if (separateKeysOnDots) {
                    Set<String> prefixes = expandPrefixes(k);
                    if (prefixes.stream().anyMatch(fullKeys::contains)) { // at least one
                        							    // prefix exists
                        // as a key
                        matchedKeys.add(k);
                    }else {
                        addedPrefixes.addAll(prefixes);
                    }
                }
            }
        });
        return matchedKeys;
    }

    /**
     * Tests a list of <code>String</code>s to ensure that they are all
     * <i>valid</i> according to the configuration options provided when this
     * <code>Unflattener</code> was constructed. Typically, this means testing
     * for naming collisions after performing "unflattening" in order to
     * possibly prevent data loss. In particular, MongoDB does not allow
     * "document" field names (i.e. object representations) to contain the '$'
     * (dollar sign) or '.' (dot) characters.
     *
     * @param keys
     *            a collection of field names, probably from a flattened
     *            document
     * @throws InvalidFieldNameException
     *             thrown with specific information about the source of invalid
     *             names
     */
    public void validateKeys(Collection<String> keys) throws InvalidFieldNameException {
        // Copied so the removeAll calls below leave the caller's collection untouched.
        Collection<String> keysRemaining = new ArrayList<>(keys);
        boolean separateKeysOnDots = config.isSeparateKeysOnDots();

        // Strings starting with the '$' character are not allowed under any
        // configuration
        List<String> invalidStartCharacters = keysRemaining.stream().filter(k -> k.startsWith("$")).collect(Collectors.toList());
        // Each stage removes its hits, so every key is reported for at most one reason.
        keysRemaining.removeAll(invalidStartCharacters);

        // Keys containing '.' characters may not be allowed depending on the
        // array detection mode
        List<String> dotsWithoutIndex = Collections.<String>emptyList();
        List<String> dotsWithNoSepKeys = Collections.<String>emptyList();
        if (arrayDetectionEnabled && !separateKeysOnDots) {
            // "bar.0" passes; "bar.x" and "bar." are rejected.
            dotsWithoutIndex = keysRemaining.stream().filter(k -> !VALID_KEY_PATTERN.matcher(k).find()).collect(Collectors.toList());
            keysRemaining.removeAll(dotsWithoutIndex);
        }else if(!separateKeysOnDots) {
            dotsWithNoSepKeys = keysRemaining.stream().filter(k -> k.contains(".")).collect(Collectors.toList());
            keysRemaining.removeAll(dotsWithNoSepKeys);
        }else {
            // dots should be disallowed unless *surrounded* by characters on
            // both sides (cannot *begin* or *end* key with a dot)
            keysRemaining.stream().filter(k -> !SAFE_KEY_PATTERN.matcher(k).find()).forEach(invalidStartCharacters::add);
            keysRemaining.removeAll(invalidStartCharacters);
        }

        // Now would be a good time to see if any key, under the given
        // configuration, collides with some other key
        Set<String> collisions = findConflictingKeys(keysRemaining.stream(), config.isSeparateKeysOnDots());
        keysRemaining.removeAll(collisions);

        // All problems are thrown together in one exception. Empty input passes.
        if (!Stream.of(invalidStartCharacters, dotsWithoutIndex, dotsWithNoSepKeys, collisions).allMatch(Collection::isEmpty)) {
            throw new InvalidFieldNameException(invalidStartCharacters, dotsWithNoSepKeys, dotsWithoutIndex,
                    collisions);
        }
    }

    /**
     * Parses a list of {@link DocumentEventListener}s introduced from a flattened document into
     * a single <code>Document</code> (as an unflattened hierarchy of
     * <code>Field</code>s and <code>ArrayField</code>s). The complexity of the
     * final document depends on the configuration of the Unflattener, as
     * established during its construction, with {@link ParserOptions}.
     *
     * @param nodes
     *            a list of fields from a flattened document
     * @return a <code>Document</code> with possible inner fields and inner
     *         arrays
     */
    public DocumentRoot unflatten(List<DocumentEventListener> nodes) {
        // try with the config's document structure
        if (config.isSeparateKeysOnDots() || arrayDetectionEnabled) {
            // On NoSuchElementException, the flat document below is built instead.
            try {
            	DocumentRoot doc = new DocumentRoot();
                // create the document "node" from this list
                CompositeField cf = unflattenNodes(nodes);
                // add each of the nodes from the unflattened "node" into real
                // document
                ((List<DocumentEventListener>) cf.getChildren()).forEach(doc::add);
                // Only the composite's children are moved into the document. If every top-level
                // key is an index, those are the array's elements.
                return doc;
            }catch (java.util.NoSuchElementException ignore) {
                // fall back to a flat document
            }
        }
        // create a "flat" document if unflattening fails
        DocumentRoot doc = new DocumentRoot();
        // Nodes are added under whatever names they currently hold.
        nodes.forEach(doc::add);
        return doc;
    }

    /**
     * Unflattens nodes into a single collection. This method may throw
     * <code>NoSuchElementException</code> if the provided nodes do not contain
     * enough information to form well-defined collections according to the
     * object's {@link ParserOptions}, which can be accessed through
     * {@link #getConfig()}.
     *
     * @param nodes
     *            a list of object representations
     * @return an object or array field
     * @throws java.util.NoSuchElementException
     *             if unflattening fails
     */
    protected CompositeField unflattenNodes(List<DocumentEventListener> nodes)
            throws java.util.NoSuchElementException {
        // fields with multi-part paths in their name will be
        // sorted with other fields that match to those parts
        Map<String, DocumentEventListener> selfStanding = new LinkedHashMap<>(nodes.size());
        // LinkedHashMaps keep the output in first-appearance order. The add on
        // children.get(parentName) below relies on the supplier given here to provide the list for
        // a parent not yet seen.
        Map<String, List<DocumentEventListener>> children = new DefaultingMap<>(new LinkedHashMap<>(), (parentName) -> {
            return new ArrayList<>();
        });
        
        
        for (DocumentEventListener node : nodes) {
            Matcher m = SPLIT_PATH_PATTERN.matcher(node.getName());
            if (m.find()) {
                String parentName = m.group(1);
                String childName = m.group(2);
                // With detection on and splitting off, "bar.0" is grouped under "bar" as "0",
                // while "baz.a" stays self-standing.
                if (config.isSeparateKeysOnDots() || (arrayDetectionEnabled && isIndex(childName))) {
                    // Renamed in place. Fallbacks below restore the full name by prefixing the
                    // parent key.
                    node.setName(childName);
                    children.get(parentName).add(node);
                }else {
                    // A later node with the same name replaces an earlier one in this map.
                    selfStanding.put(node.getName(), node);
                }
            }else {
                selfStanding.put(node.getName(), node);
            }
        }
        // handle the sorted objects
        for (var entry : children.entrySet()) {
            String pk = entry.getKey();
            List<DocumentEventListener> fields = entry.getValue();
            if (config.isSeparateKeysOnDots() || arrayDetectionEnabled) { 
            	/* parent key should be an object if dots are allowed or an array if detection is enabled */
                DocumentEventListener cf;
                try {
                    // Each recursion level strips one segment: "a.b.c" is grouped as "b.c" under
                    // "a", then as "c" under "b".
                    cf = unflattenNodes(fields);
                    // A kind the configuration does not allow (an array without detection, an
                    // object without splitting) is handled like a failed recursion.
                    if ((!arrayDetectionEnabled && cf instanceof ArrayField) || (!config.isSeparateKeysOnDots() && cf instanceof ObjectField)) {
                        throw new java.util.NoSuchElementException();
                    }
                }catch (java.util.NoSuchElementException e) {
                    // Puts the group back at this level under its full dotted names.
                    fields.forEach(n -> {
                        n.setName(pk + "." + n.getName());
                        selfStanding.put(n.getName(), n);
                    });
                    continue;
                }
                cf.setName(pk);
                selfStanding.put(pk, cf);
            }else {
                fields.forEach(n -> {
                    n.setName(pk + "." + n.getName());
                    selfStanding.put(n.getName(), n);
                });
            }
        }
        // This is a weird spot for it, but check if this handling should be for
        // arrays
        if (arrayDetectionEnabled && selfStanding.keySet().stream().allMatch(Unflattener::isIndex)) {
            Map<Integer, DocumentEventListener> indices = new HashMap<>();
            try {
                selfStanding.values().forEach(
                        n -> indices.put(Integer.parseInt(n.getName()), n));
            }catch (NumberFormatException e) {
                // The caller catches this and keeps these nodes flat.
                throw new java.util.NoSuchElementException();
            }
            ArrayField arr = new ArrayField("");
            switch (config.getArrayDetectionMode()) {
                // Ascending index order; nodes with isNotEmpty false are dropped and gaps close:
                // {0:a, 2:"", 5:b} becomes [a, b].
                case REMOVE_EMPTY:
                    // drop empty elements
                    indices.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getKey))
                                    .map(Map.Entry::getValue).filter(DocumentEventListener::isNotEmpty)
                                    .forEach(arr::add);
                    break;
                // Ascending order, all nodes kept, gaps closed: {0:a, 2:c} becomes [a, c].
                case SQUASH:
                    indices.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getKey))
                    				.map(Map.Entry::getValue).forEach(arr::add);
                    break;
                // Position equals index: {0:a, 2:c} becomes [a, NULL, c]. A lone index 5 yields
                // five fillers before the node.
                case EXACT:
                    // missing indexes are filled with null fields
                    DocumentEventListener n = null;
                    for (int i = 0; !indices.isEmpty(); i++) {
                        if ((n = indices.remove(i)) == null) {
                            n = new DocumentEventListener("", FieldType.NULL, null);
                        }
                        arr.add(n);
                    }
                    break;
                default:
                    // The caller catches this and keeps these nodes flat.
                    throw new java.util.NoSuchElementException();
            }
            return arr;
        }
        // should be a normal object if we've made it here
        ObjectField obj = new ObjectField("");
        selfStanding.values().forEach(obj::add);
        return obj;
    }
}
