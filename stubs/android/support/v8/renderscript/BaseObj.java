// Stand-in for the RenderScript support library: common base of RenderScript objects.
package android.support.v8.renderscript;

public class BaseObj {

    final RenderScript rs;

    BaseObj(RenderScript rs) {
        this.rs = rs;
    }
}
