/*
 * Immutable pair of ints whose equals and hashCode compare both values, so equal pairs work as
 * hash keys.
 */
package t3.utils.explain.ui;

import java.util.Objects;

public class Dimension {

    public final int first, second;

    public Dimension(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a Dimension.
        if (o == null || getClass() != o.getClass()) return false;
        Dimension dimension = (Dimension) o;
        return first == dimension.first && second == dimension.second;
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
