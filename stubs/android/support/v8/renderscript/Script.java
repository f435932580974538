// Stand-in for the RenderScript support library: a script without a renderer. It keeps the last
// value written to each global slot and records kernel launches so they can be observed.
package android.support.v8.renderscript;

import java.util.HashMap;
import java.util.Map;

public class Script extends BaseObj {

    public static final class LaunchOptions {
    }

    private final Map<Integer, Object> vars = new HashMap<>();
    private int lastLaunchedSlot = -1;
    private Allocation lastInput;
    private Allocation lastOutput;

    Script(RenderScript rs) {
        super(rs);
    }

    protected void setVar(int index, double v) {
        vars.put(index, v);
    }

    protected void setVar(int index, int v) {
        vars.put(index, v);
    }

    protected void setVar(int index, BaseObj o) {
        vars.put(index, o);
    }

    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
        lastLaunchedSlot = slot;
        lastInput = ain;
        lastOutput = aout;
    }

    /** The last value written to the slot, or null if it was never written. */
    public Object getVar(int index) {
        return vars.get(index);
    }

    /** The slot of the last kernel launch, or -1 before any launch. */
    public int getLastLaunchedSlot() {
        return lastLaunchedSlot;
    }

    public Allocation getLastInput() {
        return lastInput;
    }

    public Allocation getLastOutput() {
        return lastOutput;
    }
}
