/*
 * Picks which part of a pipeline an aggregation run computes.
 */
package t3.eldanex.gui.aggregation;

/**
 * What an aggregation run computes: the whole pipeline, or the documents entering (Input) or
 * leaving (Output) one stage.
 */
public enum ExecutionState {
	FullPipeline, Input, Output
}
