/*
 * Holds the text of one value row and never stores null.
 */
package app.utils.connman;

/**
 * One editable value row; an empty value means none has been entered yet.
 */
class ValueItem {

    String value;

    ValueItem(String value) {
        this.value = value == null ? "" : value;
    }
}
