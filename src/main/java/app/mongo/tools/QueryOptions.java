package app.mongo.tools;

/**
 * The filter, sort and projection of a find request, each as JSON text or null.
 */
record QueryOptions(String filter, String sort, String projection) {
}
