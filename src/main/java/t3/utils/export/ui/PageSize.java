/*
 * Offers the page sizes 10, 25 and 50. Each carries its position as an index from 0 to 2, in
 * declaration order. SIZE_10 is the default, exposed both as the constant and as its integer size.
 */
package t3.utils.export.ui;

enum PageSize {
    SIZE_10(10, 0),
    SIZE_25(25, 1),
    SIZE_50(50, 2);

    private final int size;
    private final int index;
    private static final PageSize DEFAULT_SIZE;

    private PageSize(int size2, int index2) {
        this.size = size2;
        this.index = index2;
    }

    public int getSize() {
        return this.size;
    }

    public int getIndex() {
        return this.index;
    }

    public String getSizeAsString() {
        return String.valueOf(this.size);
    }

    public static int getDefaultSizeAsInt() {
        return DEFAULT_SIZE.getSize();
    }

    public static PageSize getDefaultSize() {
        return DEFAULT_SIZE;
    }

    static {
        // The default is assigned in the static block, which runs after all constants exist.
        DEFAULT_SIZE = SIZE_10;
    }
}
