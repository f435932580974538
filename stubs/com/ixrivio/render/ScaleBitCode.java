// Stand-in for the compiled bitcode of the RenderScript kernel "scale". These are small
// placeholder arrays, not real bitcode; the stand-in ScriptC never loads them.
package com.ixrivio.render;

public class ScaleBitCode {

    public static byte[] getBitCode32() {
        return new byte[] {0, 0, 0, 32};
    }

    public static byte[] getBitCode64() {
        return new byte[] {0, 0, 0, 64};
    }
}
