// Stand-in for the RenderScript support library: the type of one cell, only the elements this
// app uses.
package android.support.v8.renderscript;

public class Element extends BaseObj {

    private enum DataKind { FLOAT_64, SIGNED_32, UNSIGNED_8, ALLOCATION }

    private final DataKind kind;
    private final int vectorSize;

    private Element(RenderScript rs, DataKind kind, int vectorSize) {
        super(rs);
        this.kind = kind;
        this.vectorSize = vectorSize;
    }

    /**
     * Each call makes a new Element, unlike the library, which caches one per RenderScript
     * context.
     */
    public static Element F64(RenderScript rs) {
        return new Element(rs, DataKind.FLOAT_64, 1);
    }

    public static Element I32(RenderScript rs) {
        return new Element(rs, DataKind.SIGNED_32, 1);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(rs, DataKind.UNSIGNED_8, 4);
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element(rs, DataKind.ALLOCATION, 1);
    }

    public boolean isCompatible(Element e) {
        return kind == e.kind && vectorSize == e.vectorSize;
    }
}
