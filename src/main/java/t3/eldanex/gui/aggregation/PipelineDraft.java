/*
 * Holds a named pipeline draft: a raw list of stages and a raw map of extras. Only the name can be
 * changed after construction.
 */
package t3.eldanex.gui.aggregation;

import java.util.List;
import java.util.Map;

public class PipelineDraft {
    private String name;
    private List stages;
    private Map extras;

    public PipelineDraft(String name, List stages, Map extras) {
        this.name = name;
        // The list and map are stored as given, not copied, so later changes by the caller show
        // through the getters.
        this.stages = stages;
        this.extras = extras;
    }

    public String getName() {
        return name;
    }

    public List getStages() {
        return stages;
    }

    public Map getExtras() {
        return extras;
    }

    public void setName(String name) {
        this.name = name;
    }
}
