// Stand-in for the RenderScript support library: an allocation that only knows its type (it
// holds no data).
package android.support.v8.renderscript;

public class Allocation extends BaseObj {

    private final Type type;

    private Allocation(RenderScript rs, Type type) {
        super(rs);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(rs, type);
    }
}
