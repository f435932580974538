// Stand-in for the RenderScript support library: the element and dimensions of an allocation.
package android.support.v8.renderscript;

public class Type extends BaseObj {

    private final Element element;
    private final int x;
    private final int y;
    private final int z;

    private Type(RenderScript rs, Element element, int x, int y, int z) {
        super(rs);
        this.element = element;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public int getCount() {
        return x * Math.max(y, 1) * Math.max(z, 1);
    }

    public boolean hasFaces() {
        // Always false in this stub, whose builder has no way to add cube-map faces or mipmaps;
        // the library's Type reports what its builder set.
        return false;
    }

    public boolean hasMipmaps() {
        return false;
    }

    public static class Builder {

        private final RenderScript rs;
        private final Element element;
        private int x = 1;
        private int y;
        private int z;

        public Builder(RenderScript rs, Element e) {
            this.rs = rs;
            this.element = e;
        }

        public Builder setX(int value) {
            // This stub takes any value; the library's setter throws for values below 1.
            x = value;
            return this;
        }

        public Builder setY(int value) {
            y = value;
            return this;
        }

        public Builder setZ(int value) {
            z = value;
            return this;
        }

        public Type create() {
            return new Type(rs, element, x, y, z);
        }
    }
}
