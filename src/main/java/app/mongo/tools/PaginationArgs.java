package app.mongo.tools;

/**
 * Limit and skip of a find request as the client sent them; null when left out.
 */
record PaginationArgs(Integer limit, Integer skip) {
}
