package dbdoc.utils.document;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.DateFormatter;
import app.utils.EvalContext;
import t3.utils.merge.MergeSide;
import t3.utils.print.TextPrinter;

/**
 * A node of a document tree: a named and typed field value.
 */
public class DocumentEventListener {
    // path segment that is skipped when resolving segment lists
    public static final String bVV = "$";

    // the field names below are looked up by name in registerConverters

    // class-keyed attributes, created lazily
    private Map bVW = null;

    protected FieldType type;
    protected String                name;            // the field name
    protected Object         value;          // the field value
    protected DocumentRoot bVX        = null; // the document this node belongs to
    protected DocumentEventListener bVY = null; // the parent node
    protected boolean bVZ      = false; // marked
    protected boolean Od      = false; // hidden
    protected String  bmJ       = ""; // alias
    protected ArrayField bWa = null; // schema
    /** Context shared by all nodes of one tree; handed from parent to child on insert. */
    protected Object sharedContext = null;

    /**
     * Defaults to IDENTICAL. The setters accept null, and findCommonRoot treats null as not
     * one-sided.
     */
    private DiffKind bWb  = DiffKind.IDENTICAL; // match mode
    private MergeSide bWc; // converter
    private boolean   bWd; // pending
    private DocumentEventListener bWe; // origin

    public Map toMap(){
        Map res = new LinkedHashMap();
        // Only type, name and value are written, so fromMap rebuilds a detached node without
        // parent, document, flags or attributes. The type must be non-null here.
        res.put("type", type.getDescription());
        res.put("name", name);
        res.put("value", value);
        return res;
    }

    @SuppressWarnings("unchecked")
    public static DocumentEventListener fromMap(Map m){
        // The type is parsed from the description string that toMap writes.
        FieldType type = FieldType.fromString((String)m.get("type"));
        String name = (String)m.get("name");
        Object value = m.get("value");
        return new DocumentEventListener(name, type, value);
    }

    public DocumentEventListener(String aName, FieldType aType){
        name = aName;
        type = aType;
    }

    public DocumentEventListener(String aName, FieldType aType, Object aValue){
        this(aName, aType);
        value = aValue;
    }

    /**
     * The value stays null. The constructors without a parent argument leave the node detached.
     */
    public DocumentEventListener(DocumentEventListener aParent, String aName, FieldType aType){
        bVY = aParent;
        name = aName;
        type = aType;
    }

    public DocumentEventListener(DocumentEventListener aParent, String aName, FieldType aType, Object aValue){
        bVY = aParent;
        name = aName;
        type = aType;
        value = aValue;
    }

    public void setParent(DocumentEventListener parent){ this.bVY = parent; }

    /**
     * Read an attribute at this exact level with explicit null support
     *
     * @param key - attribute key
     * @return attribute if present or empty Optional if not present
     */
    public Optional getOwnAttribute(Class key) {
        // Empty both when no attribute was ever stored and when the key is missing. Parents are
        // not consulted.
        return Optional.ofNullable(bVW != null ? (Object)bVW.get(key) : null);
    }

    /**
     * Look up an attribute value by class key. Recursively traverse the document up to the
     * root in case this node doesn't have the value.
     *
     * @param key - attribute key
     * @return attribute if present or empty Optional if not present
     */
    @SuppressWarnings("unchecked")
    public <T> Optional<T> findAttribute(Class<T> key) {
        DocumentEventListener node = this;
        // The nearest node holding the key wins, so a value put on a child shadows the same key on
        // any ancestor.
        while(node != null) {
            Optional besValue = node.getOwnAttribute(key);
            if(besValue.isPresent()) {
                return (Optional<T>) besValue;
            } else {
                node = node.getParent();
            }
        }
        return Optional.empty();
    }

    /**
     * compute the value for a key using a supplier and return it. Implement a lazy cache for the attributes, re-using
     * the object if present at this level and not looking up the tree.
     *
     * @param key key
     * @param valueSupplier supplier for the missing value
     * @return the computed value (also the new value in the cache)
     */
    public Object computeAttribute(Class key, Supplier valueSupplier) {
        ensureAttributes();
        // ConcurrentHashMap.computeIfAbsent runs the supplier at most once per absent key and
        // stores nothing when it returns null, so a null result is recomputed on the next call.
        // Unlike findAttribute, ancestors are not consulted.
        return bVW.computeIfAbsent(key, _key -> valueSupplier.get());
    }

    /**
     * Store an attribute value at this node's level
     *
     * @param key attribute class
     * @param value value
     */
    public void putAttribute(Class key, Object value) {
        ensureAttributes();
        // The backing map is a ConcurrentHashMap, so a null key or value throws here. Absence is
        // expressed by not storing the key.
        bVW.put(key, value);
    }

    /**
     * Lazily make sure the attributes map is non-null. It stays null as long as no value is stored.
     */
    private synchronized void ensureAttributes() {
        // Synchronized so that two threads storing the first attribute cannot each create a map
        // and lose the other's entry.
        if(bVW == null) {
            bVW = new ConcurrentHashMap();
        }
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public Object visit(EvalContext v){ return v.evaluate(this); }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String string) {
        name = string;
    }

    public DocumentEventListener getParent() {
        return bVY;
    }

    /**
     * @return returns the top of the DocumentEventListener tree into which this DocumentEventListener is linked. Note that after creation the
     * documents are not necessarily connected into one tree. It depends whether they were inserted or appended to another one.
     */
    public DocumentEventListener getRoot(){
        DocumentEventListener root = this;
        while(root != null && root.getParent() != null){
            root = root.getParent();
        }
        return root;
    }

    public boolean isFixed(){ return false; }

    /**
     * @param node the node to look for
     * @return true if the node is one of the ancestors of this node
     */
    public boolean hasAncestor(DocumentEventListener node) {
        // Starts at the parent, so a node is never its own ancestor, and a null argument always
        // gives false.
        DocumentEventListener p = bVY;
        while (p != null) {
            if (p == node) return true;
            p = p.bVY;
        }
        return false;
    }

    public int getSize() {
        return 0;
    }

    public DocumentEventListener getChild(String aName) { return null; }

    public Collection getSiblings() {
        Collection l = new ArrayList();
        // Needs a parent. This node is left out by identity, not by equality.
        for(DocumentEventListener node : (List<DocumentEventListener>) bVY.getChildren()){
            if (node instanceof DocumentEventListener && node != this)
                l.add(node);
        }
        return l;
    }

    public boolean isMarked() {
        return bVZ;
    }


    public void setMarked(boolean wasMarked) {
        bVZ = wasMarked;
    }

    public boolean isHidden() {
        return Od;
    }

    public void setHidden(boolean hidden) {
        this.Od = hidden;
    }

    public String getAlias() {
        return bmJ;
    }

    public void setAlias(String alias) {
        this.bmJ = alias;
    }

    public DocumentRoot getDocument() {
        return bVX;
    }

    /**
     * @return returns the value of the _id field of the document or null if
     * asking on a non-document DocumentEventListener
     */
    public Object getDocumentId() {
        if (bVX !=null) {
            return bVX.getKeyedChild();
        } else {
            return null;
        }
    }

    /**
     * @return returns the value of the key (e.g. name) field of
     * the document or null if asking on a non-document DocumentEventListener
     */
    public Object getDocumentName() {
        if (bVX != null) {
            return bVX.getKeyedValue();
        } else {
            return null;
        }
    }

    /**
     * Unlike visit, which passes this node, this evaluates against the owning document. It gives
     * null when the node belongs to none.
     */
    public Object evaluate(EvalContext v) {
        DocumentRoot document = bVX;
        if (document!=null) {
            return document.getValueWith(v);
        } else {
        return null;
        }
    }

    /**
     * @return returns something like meta.comment.text .
     * The separator of the parts is the dot. The root of the path has
     * no prefix
     */
    public String getFullPath(){
        StringBuilder res = new StringBuilder(name);
        DocumentEventListener p = bVY;
        // The walk stops below the DocumentRoot, so the root's name never appears. A "text" node
        // under "comment" under "meta" under a root gives "meta.comment.text".
        while(p != null && !(p instanceof DocumentRoot)){
            // The dot is inserted before the parent's name so that the name ends up in front of
            // it.
            res.insert(0, '.');
            res.insert(0, p.name);
            p = p.bVY;
        }
        return res.toString();
    }

    /**
     * Get a list of the currently held path segments without actually building a string
     *
     * @return list of segments in top to bottom order
     */
    public List getPathSegments() {
        List res = new ArrayList();
        res.add(name);
        DocumentEventListener p = bVY;
        // Uses the same stopping rule as getFullPath, so joining these segments with dots gives
        // the same string.
        while(p != null && !(p instanceof DocumentRoot)){
            res.add(0, p.name);
            p = p.bVY;
        }
        return res;
    }

    /**
     * Get a list of the document model nodes containing path node name and types
     *
     * @return list of nodes in top to bottom order
     */
    public List getPathNodes() {
        List res = new ArrayList();
        res.add(this);
        DocumentEventListener p = bVY;
        // Holds the node objects themselves, in the same order as getPathSegments.
        while (p != null && !(p instanceof DocumentRoot)) {
            res.add(0, p);
            p = p.bVY;
        }
        return res;
    }

    public boolean isChildOfDocument(){
        return (bVY != null && bVY.getType() == FieldType.DOCUMENT);
    }

    public boolean isDocumentRoot(){
        String docPath = getFullPath();
        if (getDocument() == null) {
            return false;
        }
        // True only when this node's dotted path equals the document's key. A node with no
        // document is never a root.
        return docPath.equals(getDocument().getKey());
    }

    public boolean isArrayElement(){
        return ( bVY != null && bVY.getType() == FieldType.ARRAY);
    }

    public ArrayField getSchema() { return bWa; }

    public DiffKind getMatchMode() {
        return bWb;
    }

    public void setMatchMode(DiffKind matchMode) {
        this.bWb = matchMode;
    }

    public MergeSide getConverter() {
        return bWc;
    }

    public void setConverter(MergeSide converter) {
        this.bWc = converter;
    }

    public void assignMatchMode(DiffKind newState) {
        bWb = newState;
    }

    public DocumentEventListener getOrigin() {
        return bWe;
    }

    public void setOrigin(DocumentEventListener origin) {
        this.bWe = origin;
    }

    /** The node this one is compared with on the other side, or null. */
    public DocumentEventListener counterpart() {
        return bWe;
    }

    /** The dotted path that identifies the field in its document. */
    public String key() {
        return getFullPath();
    }

    /** How the node compares with its counterpart, which sets the colours it is drawn in. */
    public DiffKind style() {
        return bWb == null ? DiffKind.IDENTICAL : bWb;
    }

    public boolean isPending() {
        return bWd;
    }

    public void setPending(boolean pending) {
        this.bWd = pending;
    }


    /** Starting from this node, traverse name/type paths and resolve the final target node. The nodes are
     * identified by name and type.
     *
     * @param path list of path nodes using name and type of the nodes in their parent context
     * @param from the index of the first checked path element
     * @return the resolved DocumentEventListener or null if it can't be found
     */
    public DocumentEventListener resolveFrom(List path, int from) {
        return resolvePath(path, from, path.size());
    }

    /**
     * Inner worker of {@link #resolveFrom(List, int)} that traverse between two positions of the path. If the second index
     * is greater than the path size, it will simply behave like resolveFrom.
     *
     * @param path list of nodes whose name and type will be traversed as a path
     * @param from the starting index
     * @param to the final index, exclusive
     * @return the resolved DocumentEventListener
     */
    public DocumentEventListener resolvePath(List path, int from, int to) {
        if(path == null) {
            return this;
        }
        DocumentEventListener res = this;
        // The end is clamped to the path size. A start at or past the end leaves the loop unrun,
        // so this node itself comes back.
        for(int i = from, e = Math.min(path.size(), to); i < e; ++i) {
            DocumentEventListener node = (DocumentEventListener)path.get(i);
            // Scalars have no children, so any remaining path element under one fails.
            if(res instanceof ObjectField) {
                res = res.getChild(node.name);
            } else if(res instanceof ArrayField) {
                res = ((ArrayField)res).getElement(node.name);
            } else {
                res = null;
            }
            // A matching name is not enough: a child with the right name but a different type ends
            // the walk with null.
            if(res == null || res.getType() != node.type) {
                return null;
            }
        }
        return res;
    }

    /**
     * Resolve a list of name segments starting at this node. Objects are resolved with getChild, arrays
     * by element name; segments equal to the wildcard segment are skipped.
     *
     * @param path a list of string segments used as keys
     * @return the child node or null if it can't be found
     */
    public DocumentEventListener resolveSegments(List path) {
        // An empty list resolves to this node itself.
        if(path.isEmpty()) {
            return this;
        }

        DocumentEventListener res = this;
        for(int i= 0; i < path.size(); ++i) {
            String segment = (String)path.get(i);
            // The "$" segment is skipped, so "a.$.b" resolves the same node as "a.b".
            if(!segment.equals(bVV)) {
                if (res instanceof ObjectField) {
                    res = res.getChild(segment);
                } else if(res instanceof ArrayField) {
                    res = ((ArrayField)res).getElement(segment);
                } else {
                    res = null;
                }
                if(res == null) {
                    return null;
                }
            }
        }
        return res;
    }

    /**
     * Similar to resolveSegments, but taking a string that's supposed to represent the path, split on the "." chars
     * and then traversed.
     *
     * @param path a path created by a getFullPath call on a node
     * @return the node if found or null if it can't be resolved
     */
    public DocumentEventListener resolve(String path) {
        if(path == null) {
            return null;
        }
        // Names are split on every dot, so a field whose own name contains a dot cannot be reached
        // through this string form. resolveSegments with explicit segments still reaches it.
        return resolveSegments(Arrays.asList(path.split("\\.")));
    }

    /**
     * Resolve a value using a string path and as a shortcut return it instead of the node if found. Return null if the path isn't
     * found.
     *
     * @param path a path created by a getFullPath() call on a node
     * @return the value of the node or null if the path can't be found or is specified with null
     */
    public Object getValueAt(String path) {
        if(path == null) {
            return null;
        }
        // Splits the same way as resolve. A node whose value is null and a path that does not
        // resolve both yield null.
        DocumentEventListener node = resolveSegments(Arrays.asList(path.split("\\.")));
        if(node == null) {
            return null;
        }
        return node.getValue();
    }

    /** See if this node belongs to a one-side-only sub-tree and if yes, find its common root. Otherwise return null.
     *
     * @return null or the common root if found
     */
    public DocumentEventListener findCommonRoot() {
        // A null mode or any mode outside ONE_SIDE_ONLY means the node is not in a one-sided
        // subtree.
        if(bWb != null && DiffKind.ONE_SIDE_ONLY.contains(bWb)) {
            DocumentEventListener commonRoot = this;
            // Climbs while the parent shares this node's match mode, so the result is the topmost
            // node of the unbroken one-sided run. That is the tree root when every ancestor
            // matches.
            while(commonRoot.bVY != null && bWb.equals(commonRoot.bVY.bWb)) {
                commonRoot = commonRoot.bVY;
            }
            return commonRoot;
        }
        return null;
    }

    /**
     * Ignoring any other attributes, see if this value can be matched against the other node.
     * Pattern and byte[] values are compared by content since they don't implement value equality.
     *
     * @param other the node whose value to check
     * @return true if this node's value equals the other's
     */
    public boolean valueEquals(DocumentEventListener other) {
        // A null other is never equal, even when this value is null.
        if (other == null) {
            return false;
        }
        if (value instanceof Pattern) {
            if(! (other.value instanceof Pattern)) {
                return false;
            }
            Pattern p1 = (Pattern) value;
            Pattern p2 = (Pattern) other.value;
            // Two patterns are equal only when both source text and flags agree, so "a" with
            // CASE_INSENSITIVE differs from plain "a".
            return p1.flags() == p2.flags() && p1.pattern().equals(p2.pattern());
        } else if (value instanceof byte[]) {
            if(! (other.value instanceof byte[])) {
                return false;
            }
            // Compared element by element: two distinct arrays holding the same bytes are equal.
            return Arrays.equals((byte[])value, (byte[])other.value);
        }
        return Objects.equals(value, other.value);
    }

    /**
     * @return true if the value is null or an empty string, array or collection.
     */
    public boolean isEmpty() {
        // Any other value type, including numbers and booleans, is never empty.
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String)value).isEmpty();
        }
        // Only reference arrays match Object[]. A primitive array such as an empty byte[] falls
        // through and counts as not empty.
        if (value instanceof Object[]) {
            return ((Object[])value).length == 0;
        }
        if (value instanceof Collection) {
            return ((Collection)value).isEmpty();
        }
        return false;
    }

    public final boolean isNotEmpty() { return !isEmpty(); }

    @Override
    public String toString(){
        if (value == null) return "null";
        return value.toString();
    }

    public List getChildren() {
        return Lists.newArrayList();
    }

    /**
     * @return a list of the nodes in pre-order, starting at this node.
     */
    public List getPreOrderNodes() {
        return Lists.newArrayList(new NodeTraverser(this).preOrderTraversal(this));
    }

    /**
     * @return return a list of the DocumentEventListener tree leaves starting at this DocumentEventListener.
     */
    public List getLeaves() {
        List leaves = new ArrayList();
        // A non-scalar with no children adds nothing, so an empty object or array is never
        // reported as a leaf.
        if (!isScalar()) {
            for (DocumentEventListener node : (List<DocumentEventListener>) getChildren()) {
                leaves.addAll(node.getLeaves());
            }
        } else {
            leaves.add(this);
        }
        return leaves;
    }


    public boolean isDocumentNode() {
        // True only for the node that is itself the owning document object, compared by identity.
        return getDocument() == this;
    }

    /**
     * @return true for all types except documents, arrays and objects
     */
    public boolean isScalar(){
        // Needs a non-null type. Every type other than these three counts as a leaf.
        return !getType().equals(FieldType.DOCUMENT) &&
        !getType().equals(FieldType.ARRAY) &&
        !getType().equals(FieldType.OBJECT);
    }

    private String serialize(boolean isCaseSensitive){
        TextPrinter printer = new TextPrinter();
        String text = printer.print(this);
        if (!isCaseSensitive) {
            text = text.toLowerCase();
        }
        return text;
    }

    public Object applyToText(String target, boolean caseSensitive, StringPairMapper action){
        String temp = target;
        // When matching ignores case, both the target and the printed text are lowercased before
        // the action sees them.
        if (!caseSensitive) {
            temp = temp.toLowerCase(Locale.ROOT);
        }
        String pretty = serialize(caseSensitive);
        return action.apply(temp, pretty);
    }

    public boolean containsText(String target, boolean caseSensitive) {
        try {
            // Any exception while printing or matching, including a non-Boolean result, reads as
            // not found.
            Boolean res = (Boolean) applyToText(target, caseSensitive,(temp, pretty)-> pretty.contains(temp));
            return res;
        } catch (Exception e) {
            return false;
        }
    }

    public List matchText(String target, boolean caseSensitive)  {
        List res = new ArrayList();
        // A blank target gives an empty list without printing the node.
        if(StringUtils.isBlank(target)) {
            return res;
        }
        try {
            // The action receives (target, printed text) and passes them to findOccurrences the
            // other way round, text first. Any exception, including an unexpected result type,
            // gives an empty list.
            return (List) applyToText(target, caseSensitive, ((t, p) -> DateFormatter.findOccurrences(p,t)));
        } catch(Exception e) {
            return res;
        }
    }

    /** Return a list of begin/end substring text indices matching the target regular expression.
     *
     * @param target the regular expression to search for
     * @param caseSensitive whether matching is case sensitive
     * @return return list of matching pairs (start, end) within the printed text
     */
    public List findMatches(String target, boolean caseSensitive){
        List res = new ArrayList();
        if(StringUtils.isBlank(target)) {
            return res;
        }
        Pattern pattern;
        if (caseSensitive) {
            // The pattern is compiled outside the try, so an invalid expression throws
            // PatternSyntaxException to the caller instead of yielding an empty list.
            pattern = Pattern.compile(target, Pattern.UNICODE_CHARACTER_CLASS);
        } else {
            pattern = Pattern.compile(target, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS);
        }

        String temp;
        TextPrinter printer = new TextPrinter();
        try {
            temp = printer.print(this);
            Matcher matcher = pattern.matcher(temp);
            while (matcher.find()) {
                // Start is inclusive and end exclusive: "ab" in the printed text "xabab" gives
                // (1,3) and (3,5).
                res.add(new Pair(matcher.start(), matcher.end()));
            }
        } catch (Exception e) {
            return res;
        }
        return res;
    }

    /**
     * Creates a new node with the same name, type and value, but without parent or children.
     *
     * @return a new node with the same name, type and value
     */
    public DocumentEventListener copyShallow() {
        DocumentEventListener res = new DocumentEventListener(this.name, this.type);
        // The value object is shared, not cloned. Parent, document, flags, alias, schema, match
        // mode, origin and attributes all stay at their defaults.
        res.value = value;
        return res;
    }

    /**
     * Creates a detached deep copy of this node. Scalars copy name, type and value; composite
     * nodes override this to copy their children too.
     *
     * @return the copy
     */
    public DocumentEventListener copy() {
        DocumentEventListener res = copyShallow();
        res.bVZ = bVZ;
        res.Od = Od;
        res.bmJ = bmJ;
        return res;
    }

    /**
     * Applies a comparison result to this node. Composite nodes pass it on to their children.
     *
     * @param dk the comparison result
     */
    public void accept(DiffKind dk) {
        assignMatchMode(dk);
    }

    /**
     * @return true when this node or a node below it is marked (a chosen field, or a field
     * holding chosen ones)
     */
    public boolean isSelectable() {
        if (isMarked()) return true;
        for (Object child : getChildren()) {
            if (((DocumentEventListener)child).isSelectable()) return true;
        }
        return false;
    }

    /**
     * @return true when this node holds child nodes
     */
    public boolean hasChildren() {
        return !getChildren().isEmpty();
    }

    /** Same as {@link #getType()}. */
    public FieldType getFieldType() {
        return getType();
    }

    /** Same as {@link #getName()}. */
    public String getFieldName() {
        return getName();
    }

    /** Same as {@link #getFullPath()}. */
    public String getPath() {
        return getFullPath();
    }

    /** Same as {@link #getChild(String)}. */
    public DocumentEventListener getField(String aName) {
        return getChild(aName);
    }

    /** Same as {@link #getChild(String)}. */
    public DocumentEventListener getEntry(String aName) {
        return getChild(aName);
    }

    /** Same as {@link #getChild(String)}. */
    public DocumentEventListener getNode(String aName) {
        return getChild(aName);
    }

    public static void registerConverters( XStream conv ) {
        conv.aliasType("t3.utils.document.h", DocumentEventListener.class);
        try {
            // Each alias is tied to a field by looking up its name with getDeclaredField, so
            // renaming a field makes the lookup throw. One try covers the whole block, so every
            // alias after the failing one is skipped and only the error is logged.
            conv.aliasField("bgh", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVV").getName());
            conv.aliasField("bgi", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVW").getName());
            conv.aliasField("bgj", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVX").getName());
            conv.aliasField("bgk", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVY").getName());
            conv.aliasField("bgl", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVZ").getName());
            conv.aliasField("wB", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("Od").getName());
            conv.aliasField("bgm", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bmJ").getName());
            conv.aliasField("bgn", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWa").getName());
            conv.aliasField("bgo", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWb").getName());
            conv.aliasField("bgp", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWc").getName());
            conv.aliasField("bgq", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWd").getName());
            conv.aliasField("bgr", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWe").getName());


            // The three sets repeat the same twelve fields in the same order, each under a
            // different alias.
            conv.aliasField("bhj", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVV").getName());
            conv.aliasField("bhk", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVW").getName());
            conv.aliasField("bhl", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVX").getName());
            conv.aliasField("bhm", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVY").getName());
            conv.aliasField("bhn", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVZ").getName());
            conv.aliasField("wQ", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("Od").getName());
            conv.aliasField("bho", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bmJ").getName());
            conv.aliasField("bhp", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWa").getName());
            conv.aliasField("bhq", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWb").getName());
            conv.aliasField("bhr", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWc").getName());
            conv.aliasField("bhs", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWd").getName());
            conv.aliasField("bht", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWe").getName());

            conv.aliasField("bhL", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVV").getName());
            conv.aliasField("bhM", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVW").getName());
            conv.aliasField("bhN", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVX").getName());
            conv.aliasField("bhO", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVY").getName());
            conv.aliasField("bhP", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bVZ").getName());
            conv.aliasField("wR", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("Od").getName());
            conv.aliasField("bhQ", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bmJ").getName());
            conv.aliasField("bhR", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWa").getName());
            conv.aliasField("bhS", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWb").getName());
            conv.aliasField("bhT", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWc").getName());
            conv.aliasField("bhU", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWd").getName());
            conv.aliasField("bhV", DocumentEventListener.class, DocumentEventListener.class.getDeclaredField("bWe").getName());


        } catch( NoSuchFieldException e ) {
            Logger.error(e, "Field not found");
        }
    }
}
