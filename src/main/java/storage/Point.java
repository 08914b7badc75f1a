package storage;

/**
 * A point in 3D space.
 */
public class Point {

	private double x;
	private double y;
	private double z;

	public Point(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	/**
	 * Whether this point lies in the cube of half-size d centred on other. The lower faces are in
	 * and the upper faces out, so the eight octants of a cube tile it and every point falls in
	 * exactly one of them.
	 */
	public boolean isNear(Point other, double d) {
		return x >= other.x - d && x < other.x + d
				&& y >= other.y - d && y < other.y + d
				&& z >= other.z - d && z < other.z + d;
	}
}
