package t3.utils.explain.ui;

/**
 * Cell implements this by inheriting its parent's section unless one is set directly.
 */
public interface PlanProvider {

    /**
     * Return explain plan section associated with the cell.
     *
     * @return execution plan section
     */
    Section getSection();
}
