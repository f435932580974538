// Stand-in for the RenderScript support library: placeholder for packed kernel arguments.
package android.support.v8.renderscript;

public class FieldPacker {

    public FieldPacker(int len) {
    }
}
