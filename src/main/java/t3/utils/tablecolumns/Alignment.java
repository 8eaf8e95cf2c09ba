/*
 * Package-private set of three alignment choices: left, right or none.
 */
package t3.utils.tablecolumns;

enum Alignment {
    LEFT,
    RIGHT,
    NONE
}
