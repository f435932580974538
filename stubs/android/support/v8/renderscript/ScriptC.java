// Stand-in for the RenderScript support library: base of generated script classes. The bitcode
// is accepted but not loaded.
package android.support.v8.renderscript;

public class ScriptC extends Script {

    protected ScriptC(RenderScript rs, String resName, byte[] bitcode32, byte[] bitcode64) {
        super(rs);
    }
}
