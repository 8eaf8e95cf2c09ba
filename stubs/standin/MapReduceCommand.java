package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

/**
 * Part of the database server stand-in: the mapReduce command, run on the stand-in's data with a
 * JavaScript engine (Nashorn). map is called once per document with the document as
 * {@code this} and emits (key, value) pairs; the values of a key are reduced when there is more
 * than one, then finalized; the results go inline or into an output collection (replace, merge,
 * or reduce with what it holds).
 */
class MapReduceCommand {

	private static final String PRELUDE = "var __groups = {}, __keys = [];"
			+ "function emit(k, v) { var s = JSON.stringify(k); if (s === undefined) { s = String(k); }"
			+ " if (!(s in __groups)) { __groups[s] = { key: k, values: [] }; __keys.push(s); } __groups[s].values.push(v); }"
			+ "Array.sum = function (a) { var t = 0; for (var i = 0; i < a.length; i++) { t += a[i]; } return t; };"
			+ "function __map(f, doc) { f.call(doc); }"
			+ "function __results(reduce, finalize) { var out = [];"
			+ " for (var i = 0; i < __keys.length; i++) { var g = __groups[__keys[i]];"
			+ "  var v = g.values.length == 1 ? g.values[0] : reduce(g.key, g.values);"
			+ "  if (finalize) { v = finalize(g.key, v); } out.push([g.key, v]); } return out; }";

	/** Runs the command; {@code collection} resolves (and creates) a collection of the database. */
	static Document run(Document query, java.util.function.Function<String, MongoCollection<?>> collection) {
		ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
		try {
			engine.eval(PRELUDE);
			Object map = engine.eval("(" + code(query.get("map")) + ")");
			Object reduce = engine.eval("(" + code(query.get("reduce")) + ")");
			Object finalize = query.get("finalize") == null ? null : engine.eval("(" + code(query.get("finalize")) + ")");
			Invocable js = (Invocable) engine;
			// Only the query option narrows the input. sort, limit and scope are never read,
			// unlike MongoDB's mapReduce, where limit caps the documents mapped and scope adds
			// globals to the functions.
			Document filter = query.get("query") instanceof Document q ? q : new Document();
			for (Document doc : collection.apply(String.valueOf(query.get("mapReduce"))).handleQuery(filter)) {
				js.invokeFunction("__map", map, doc);
			}
			Document out = query.get("out") instanceof Document o ? o : new Document("replace", query.get("out"));
			String mode = out.keySet().iterator().next();
			// Only the first key of out is used, so a db or nonAtomic field beside it has no
			// effect. In MongoDB, db sends the output collection to another database.
			MongoCollection<?> target = "inline".equals(mode) ? null : collection.apply(String.valueOf(out.get(mode)));
			if ("reduce".equals(mode)) {
				for (Document old : target.queryAll()) {
					js.invokeFunction("emit", old.get("_id"), old.get("value"));
				}
			}
			List<Document> results = new ArrayList<>();
			for (Object pair : ((ScriptObjectMirror) js.invokeFunction("__results", reduce, finalize)).values()) {
				ScriptObjectMirror kv = (ScriptObjectMirror) pair;
				results.add(new Document("_id", toJava(kv.getSlot(0))).append("value", toJava(kv.getSlot(1))));
			}
			if (target == null) {
				return new Document("results", results).append("ok", 1.0);
			}
			for (Document result : results) {
				if (!"replace".equals(mode)) {
					target.deleteDocuments(new Document("_id", result.get("_id")), 1);
				}
			}
			if ("replace".equals(mode)) {
				target.deleteDocuments(new Document(), 0);
			}
			target.insertDocuments(results, true);
			return new Document("result", out.get(mode)).append("ok", 1.0);
		} catch (ScriptException | NoSuchMethodException | RuntimeException e) {
			throw new MongoServerError(139, "JSInterpreterFailure", "Error: " + e.getMessage());
		}
	}

	private static String code(Object function) {
		if (function == null) {
			throw new MongoServerError(40414, "Location40414", "BSON field 'mapReduce.map' and 'mapReduce.reduce' are required");
		}
		if (function instanceof Document carrier && carrier.get("\u00a7value") instanceof de.bwaldvogel.mongo.bson.BinData data) {
			// Code as BsonCarriers carries it: its BSON string (length, UTF-8, NUL)
			return new String(data.getData(), 4, data.getData().length - 5, java.nio.charset.StandardCharsets.UTF_8);
		}
		return function instanceof de.bwaldvogel.mongo.bson.BsonJavaScript js ? js.getCode() : String.valueOf(function);
	}

	private static Object toJava(Object value) {
		if (value instanceof ScriptObjectMirror mirror) {
			if (mirror.isArray()) {
				List<Object> list = new ArrayList<>();
				mirror.values().forEach(v -> list.add(toJava(v)));
				return list;
			}
			Document doc = new Document();
			for (Map.Entry<String, Object> e : mirror.entrySet()) {
				doc.put(e.getKey(), toJava(e.getValue()));
			}
			return doc;
		}
		return value instanceof Number n && !(value instanceof Double) ? n.doubleValue() : value;
	}
}
