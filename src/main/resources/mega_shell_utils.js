// Loaded into the legacy mongo shell at start: query redirection and the state requests of the program.
(function () {
  var g = this;
  var baseline = Object.keys(g);
  g.__t3_redirect_queries = false;
  g.__t3_query_redirect_not_available_message = "";
  g.__t3_last_query = null;
  var find = DBCollection.prototype.find, aggregate = DBCollection.prototype.aggregate;
  DBCollection.prototype.find = function (query, fields) {
    var cursor = find.apply(this, arguments);
    var data = { database: this.getDB().getName(), collection: this.getName(), query: query || {}, fields: fields || {}, sort: {}, skip: 0, limit: 0, options: {} };
    if (g.__t3_redirect_queries) g.__t3_last_query = { type: "find", data: data };
    ["sort", "skip", "limit"].forEach(function (name) {
      var original = cursor[name];
      cursor[name] = function (value) {
        data[name] = value;
        original.call(cursor, value);
        return cursor;
      };
    });
    return cursor;
  };
  DBCollection.prototype.aggregate = function (pipeline, options) {
    var stages = Array.isArray(pipeline) ? pipeline : Array.prototype.slice.call(arguments);
    var opts = Array.isArray(pipeline) ? options || {} : {};
    if (g.__t3_redirect_queries) g.__t3_last_query = { type: "aggregate", data: { database: this.getDB().getName(), collection: this.getName(), pipeline: stages, options: opts } };
    return aggregate.apply(this, arguments);
  };
  // canonical Extended JSON, as the program reads the state
  function ejson(v) {
    if (v === null || v === undefined) return null;
    if (typeof v === "number") return { $numberDouble: String(v) };
    if (typeof v === "string" || typeof v === "boolean") return v;
    if (v instanceof NumberLong) return { $numberLong: v.toString().replace(/^NumberLong\("?|"?\)$/g, "") };
    if (v instanceof NumberInt) return { $numberInt: String(v.toNumber()) };
    if (v instanceof ObjectId) return { $oid: v.str };
    if (v instanceof Date) return { $date: { $numberLong: String(v.getTime()) } };
    if (v instanceof RegExp) return { $regularExpression: { pattern: v.source, options: (v.ignoreCase ? "i" : "") + (v.multiline ? "m" : "") } };
    if (Array.isArray(v)) return v.map(ejson);
    var out = {};
    Object.keys(v).forEach(function (k) { out[k] = ejson(v[k]); });
    return out;
  }
  g.__t3_getState = function (status, environment, redirect) {
    var state = {};
    if (status) {
      var connected = false, host = "", name = "", users = "", mode = "primary", tags = "";
      try {
        var mongo = db.getMongo();
        name = db.getName();
        host = mongo.host;
        mode = mongo.getReadPrefMode();
        tags = JSON.stringify(mongo.getReadPrefTagSet() || null);
        connected = true;
        var auth = db.runCommand({ connectionStatus: 1 }).authInfo || {};
        users = (auth.authenticatedUsers || []).map(function (u) { return u.user; }).join(",");
      } catch (e) { }
      state.status = { statusOk: connected, host: host, db: name, users: users, prompt: name + "> ", readPrefMode: mode, readPrefTagSets: tags };
    }
    if (environment) {
      var variables = Object.keys(g).filter(function (k) { return baseline.indexOf(k) < 0 && k.indexOf("__t3") !== 0; });
      state.environment = { variables: variables.map(function (k) { return [k, String(typeof g[k]), ""]; }) };
    }
    if (redirect) {
      if (g.__t3_last_query) state.redirect = ejson(g.__t3_last_query);
      g.__t3_redirect_queries = false;
      g.__t3_last_query = null;
    }
    print(JSON.stringify(state));
  };
})();
