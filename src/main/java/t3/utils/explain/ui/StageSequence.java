package t3.utils.explain.ui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Captures the sequence of stages in an execution plan: ie, the visual result of applying
 * a {@link StageVisitor} to an execution plan.
 */
public abstract class StageSequence extends PlanHolder {
    
    private List<Cell> stages = new ArrayList<>();
    
    public void addStage(Cell stage) {
        stages.add(stage);
    }

    /**
     * Returns the maximum element width.
     */
    public int getMaxWidth() {
        // An empty sequence yields 0.
        return stages.stream()
                .map(stage -> stage.getWidth())
                .max(Integer::compareTo).orElse(0);
    }

    /**
     * Returns the maximum element height.
     */
    public int getMaxHeight() {
        return stages.stream()
                .map(stage -> stage.getHeight())
                .max(Integer::compareTo).orElse(0);
    }

    /**
     * Renders the stages within the client area of the specified canvas.
     *
     * @param canvas
     */
    public void paint(Canvas canvas) {
        // end runs even if painting a stage throws, so begin and end calls stay paired.
        canvas.visitBegin();
        try {
            for (var stage : stages) {
            	canvas.visit(stage);
            }
        } finally {
            canvas.visitEnd();
        }
    }

    /**
     * Returns the stage at the mouse location x and y.
     *
     * @param canvas
     * @param x Canvas x coordinate
     * @param y Canvas y coordinate
     * @return the stage object or null
     */
    public Cell findStageAt(Canvas canvas, int x, int y) {
    	// The search runs in reverse because later stages are painted on top; the topmost hit wins
    	// where stages overlap.
    	for (var stage : Lists.reverse(stages)) {
    		var result = stage.findCellAt(canvas, x, y);
    		if (result != null) {
    			return result;
    		}
    	}
    	return null;
    }
}
