// Stand-in for the RenderScript support library: the runtime error thrown by scripts.
package android.support.v8.renderscript;

public class RSRuntimeException extends RuntimeException {

    public RSRuntimeException(String message) {
        super(message);
    }
}
