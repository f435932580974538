/*
 * Tests the ScaleScript wrapper on a RenderScript made with a null context. The setters are read
 * back through getVar to check which of slots 0 to 7 each one fills. scaleImage must launch kernel
 * slot 1 with its own input and output only when both allocations hold U8_4 elements and share one
 * X by Y shape. Any other pair throws RSRuntimeException with a fixed message and launches
 * nothing.
 */
package com.cytalix.editor.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import com.ixrivio.render.ScaleScript;

import org.junit.Test;

/**
 * The "scale" script wrapper: its setters' slots and the checks before its kernel launch.
 */
public class ScaleScriptTest {
    /**
     * JUnit makes a new test object for each test method, so every test gets its own RenderScript
     * for its scripts and allocations.
     */
    private final RenderScript rs = RenderScript.create(null);

    /**
     * Builds a 2D allocation of x columns by y rows; (U8_4, 256, 1), for example, is the one-row
     * table passed to setLookupTable.
     */
    private Allocation allocation(Element element, int x, int y) {
        return Allocation.createTyped(rs, new Type.Builder(rs, element).setX(x).setY(y).create());
    }

    @Test
    public void settersWriteSlotsZeroToSevenInOrder() {
        ScaleScript script = new ScaleScript(rs);
        Allocation table = allocation(Element.U8_4(rs), 256, 1);
        script.setScaleFactor(1.5);
        script.setOffsetX(2.5);
        script.setOffsetY(3.5);
        script.setAngle(4.5);
        script.setAlpha(0.5);
        script.setLookupTable(table);
        script.setMode(6);
        script.setQuality(7);
        // Doubles box to Double and ints to Integer, and equals compares type as well as value, so
        // a mode of 6 read back as 6.0 would fail.
        Object[] expected = {1.5, 2.5, 3.5, 4.5, 0.5, table, 6, 7};
        for (int slot = 0; slot < expected.length; slot++) {
            assertEquals(expected[slot], script.getVar(slot));
        }
    }

    @Test
    public void scaleImageLaunchesKernelOneOnlyOnU84AllocationsOfOneShape() {
        ScaleScript script = new ScaleScript(rs);
        Allocation in = allocation(Element.U8_4(rs), 4, 3);
        Allocation out = allocation(Element.U8_4(rs), 4, 3);
        script.scaleImage(in, out);
        assertEquals(1, script.getLastLaunchedSlot());
        assertEquals(in, script.getLastInput());
        assertEquals(out, script.getLastOutput());

        // A fresh script has launched nothing, so the -1 checked at the end shows that none of the
        // three refused calls reached the kernel.
        ScaleScript refused = new ScaleScript(rs);
        expectRefusal(refused, allocation(Element.I32(rs), 4, 3), out, "Type mismatch with U8_4!");
        expectRefusal(refused, in, allocation(Element.F64(rs), 4, 3), "Type mismatch with U8_4!");
        // 3x4 against 4x3 has the same cell count and element, so only the shape check can refuse
        // it.
        expectRefusal(refused, in, allocation(Element.U8_4(rs), 3, 4), "Dimension mismatch between parameters ain and aout!");
        assertEquals(-1, refused.getLastLaunchedSlot());
    }

    /**
     * If scaleImage returns normally, fail throws an AssertionError, which is not an
     * RSRuntimeException and so escapes the catch and fails the test.
     */
    private static void expectRefusal(ScaleScript script, Allocation in, Allocation out, String message) {
        try {
            script.scaleImage(in, out);
            fail("launched with " + message);
        } catch (RSRuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
