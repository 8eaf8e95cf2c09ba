/*
 * Kinds of index-edit events; CreateIndexDialog reacts differently to each while OK is disabled.
 */
package t3.eldanex.gui.index;

public enum IndexChangeEvent {
	INDEX_INFO_CHANGED, //
	INDEX_INFO_CHANGED_FORCEFUL, //
	INDEX_COPIED, //
	TIMESERIES_INDEX_MODIFIED,//
}
