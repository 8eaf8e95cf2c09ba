/*
 * Two choices: mark the matched field's name or its value.
 */
package app.utils;

/**
 * Which part of a search result a highlighting column marks: the field name (key) or the field
 * value.
 */
public enum HighlightMode {
	KEY,
	VALUE
}
