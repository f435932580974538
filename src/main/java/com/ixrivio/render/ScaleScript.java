package com.ixrivio.render;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

/**
 * Class encapsulating the RenderScript script "scale".
 */
public class ScaleScript extends ScriptC {

	/**
	 * Java-side copies of the script globals. Each setter writes the script slot first, so a copy
	 * changes only after setVar has returned.
	 */
	private double scaleFactor;
	private double offsetX;
	private double offsetY;
	private double angle;
	private double alpha;
	private Allocation lookupTable;
	private int mode;
	private int quality;

	private Element doubleElement;
	private Element allocationElement;
	private Element intElement;
	private Element pixelElement;

	/**
	 * public constructor
	 *
	 * @param rs
	 */
	public ScaleScript(RenderScript rs) {
		// Both the 32-bit and 64-bit bitcode are passed so the runtime can load whichever matches
		// the device.
		super(rs, "scale",
				ScaleBitCode.getBitCode32(),
				ScaleBitCode.getBitCode64());

		this.doubleElement = Element.F64(rs);
		this.allocationElement = Element.ALLOCATION(rs);
		this.intElement = Element.I32(rs);
		// Both allocations given to scaleImage must be compatible with this four-channel unsigned
		// byte element.
		this.pixelElement = Element.U8_4(rs);
	}

	/**
	 * synchronized interface function, as a setter
	 *
	 * @param scaleFactor
	 */
	public synchronized void setScaleFactor(double scaleFactor) {
		// Slot indices 0 to 7 must follow the order of the globals in the script "scale". A wrong
		// index writes a different variable.
		this.setVar(0, scaleFactor);
		this.scaleFactor = scaleFactor;
	}

	/**
	 * synchronized interface function, as a setter
	 *
	 * @param offsetX
	 */
	public synchronized void setOffsetX(double offsetX) {
		this.setVar(1, offsetX);
		this.offsetX = offsetX;
	}

	/**
	 * synchronized interface function, as a setter
	 *
	 * @param offsetY
	 */
	public synchronized void setOffsetY(double offsetY) {
		this.setVar(2, offsetY);
		this.offsetY = offsetY;
	}

	/**
	 * synchronized interface function, as a setter
	 *
	 * @param angle
	 */
	public synchronized void setAngle(double angle) {
		this.setVar(3, angle);
		this.angle = angle;
	}

	/**
	 * synchronized interface function, as setter
	 *
	 * @param alpha
	 */
	public synchronized void setAlpha(double alpha) {
		this.setVar(4, alpha);
		this.alpha = alpha;
	}

	/**
	 * synchronized interface function, as setter
	 *
	 * @param lookupTable
	 */
	public synchronized void setLookupTable(Allocation lookupTable) {
		this.setVar(5, lookupTable);
		this.lookupTable = lookupTable;
	}

	/**
	 * synchronized interface function, as a setter
	 *
	 * @param mode
	 */
	public synchronized void setMode(int mode) {
		this.setVar(6, mode);
		this.mode = mode;
	}

	/**
	 * synchronized interface function, as a setter
	 *
	 * @param quality
	 */
	public synchronized void setQuality(int quality) {
		this.setVar(7, quality);
		this.quality = quality;
	}

	/**
	 * interface function launching the kernel at slot 1 without launch options
	 *
	 * @param ain
	 * @param aout
	 */
	public void scaleImage(Allocation ain, Allocation aout) {
		this.scaleImage(ain, aout, null);
	}

	/**
	 * interface function launching the kernel at slot 1
	 *
	 * @param ain
	 * @param aout
	 * @param sc
	 */
	public void scaleImage(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
		Type t0, t1;
		// The input and output element types are checked separately, so either side failing throws
		// the same error.
		if (!ain.getType().getElement().isCompatible(this.pixelElement)) {
			throw new RSRuntimeException("Type mismatch with U8_4!");
		} else if (!aout.getType().getElement().isCompatible(this.pixelElement)) {
			throw new RSRuntimeException("Type mismatch with U8_4!");
		} else {
			t0 = ain.getType();
			t1 = aout.getType();
			// Input and output must match in count, every dimension, faces and mipmaps, because
			// the kernel pairs each input cell with one output cell.
			if (t0.getCount() != t1.getCount() || t0.getX() != t1.getX() || t0.getY() != t1.getY() || t0.getZ() != t1.getZ() || t0.hasFaces() != t1.hasFaces() || t0.hasMipmaps() != t1.hasMipmaps()) {
				throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
			} else {
				// Kernel slot 1. The null is the user-data argument, and sc may be null to cover
				// the whole allocation.
				this.forEach(1, ain, aout, null, sc);
			}
		}
	}
}
