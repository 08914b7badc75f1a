package algorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import storage.Code;
import storage.Point;
import storage.Range;

/**
 * 3D Hilbert curve in 3d space.
 *
 */
public class Hilbert {

	// The 8 children
	private Hilbert[] childs;
	// Center of this cube
	private Point center;
	// depth of this cube
	private int depth;
	// Size of this cube
	private double size;
	
	//depth for the top level tree
	public final static int DEPTH = 17;
	
	//root tree's center is CENTER, with half-size SIZE.
	/**
	 * Basic info of data extraction
	 */
	public final static Point CENTER = new Point(500000.0, 500000.0, 300000.0);
	public final static int SIZE = 500000;
	
	//construct the tree node with specific depth, center and size .
	public Hilbert(int depth, Point center, double size) {
		// The root visits the corners in identity order 0..7. Children get permutations of this
		// order.
		this(center, size, depth, 0, 1, 2, 3, 4, 5, 6, 7);
	}
	
	/**
	 * Builds a node with no children. Like the other constructor, it stores half the given size,
	 * so getCode puts the corners at center ± size/2.
	 */
	public Hilbert(Point center, double size, int depth) {
		this.center = center;
		this.depth = depth;
		this.size = size / 2;
	}

	/**
	 * Core method! Constructs the Hilbert curve recursively.
	 * 
	 * @param center
	 *            The center of this Hilbert curve
	 * @param size
	 *            The radius of this Hilbert curve
	 * @param curDepth
	 *            Specifies the fractal level of this Hilbert curve.
	 * @param x0
	 *            Specifies the first corner, or starting corner.
	 * @param x1
	 *            Specifies which corner should be visited second.
	 * @param x2
	 *            Specifies which corner should be visited third.
	 * @param x3
	 *            Specifies which corner should be visited fourth.
	 * @param x4
	 *            Specifies which corner should be visited fifth.
	 * @param x5
	 *            Specifies which corner should be visited sixth.
	 * @param x6
	 *            Specifies which corner should be visited seventh.
	 * @param x7
	 *            Specifies which corner should be visited eighth.
	 */
	private Hilbert(Point center, double size, int curDepth, int x0, int x1,
			int x2, int x3, int x4, int x5, int x6, int x7) {
		this.center = center;
		this.depth = curDepth;
		this.size = size / 2;

		// The test uses the value before the decrement, so children are built with curDepth - 1. A
		// node built with depth 0 is a leaf and childs stays null.
		if (curDepth-- > 0) {
			double nx = center.getX() - size;
			double ny = center.getY() - size;
			double nz = center.getZ() - size;

			double px = center.getX() + size;
			double py = center.getY() + size;
			double pz = center.getZ() + size;

			// Fixed corner labels 0..7. Each xN is a label, and the argument order x0..x7 is the
			// order in which the corners are visited.
			Point[] cube_corners = new Point[] { new Point(nx, py, nz),
					new Point(nx, py, pz), new Point(nx, ny, pz),
					new Point(nx, ny, nz), new Point(px, ny, nz),
					new Point(px, ny, pz), new Point(px, py, pz),
					new Point(px, py, nz) };

			// branching starts here
			size *= 0.5;

			// These eight permutations must match the ones in both getCode methods. Otherwise the
			// codes would not follow the order of the vertices.
			childs = new Hilbert[] {
					new Hilbert(cube_corners[x0], size, curDepth, x0, x3, x4,
							x7, x6, x5, x2, x1),
					new Hilbert(cube_corners[x1], size, curDepth, x0, x7, x6,
							x1, x2, x5, x4, x3),
					new Hilbert(cube_corners[x2], size, curDepth, x0, x7, x6,
							x1, x2, x5, x4, x3),
					new Hilbert(cube_corners[x3], size, curDepth, x2, x3, x0,
							x1, x6, x7, x4, x5),
					new Hilbert(cube_corners[x4], size, curDepth, x2, x3, x0,
							x1, x6, x7, x4, x5),
					new Hilbert(cube_corners[x5], size, curDepth, x4, x3, x2,
							x5, x6, x1, x0, x7),
					new Hilbert(cube_corners[x6], size, curDepth, x4, x3, x2,
							x5, x6, x1, x0, x7),
					new Hilbert(cube_corners[x7], size, curDepth, x6, x5, x2,
							x1, x0, x3, x4, x7) };
		}
	}
	
	
	/**
	 * returns an ArrayList of all vertices (at the depth resolution).
	 * 
	 * @param vertices
	 *            The ArrayList of vectors pointing to the vertices.
	 */
	public final void getVertices(ArrayList<Point> vertices, int curDepth) {

		// Descends curDepth more levels. A negative curDepth never reaches 0, so it descends to
		// the leaves.
		if (childs != null && curDepth-- != 0) {
			for (Hilbert h : childs) {
				h.getVertices(vertices, curDepth);
			}

		} else {
			vertices.add(center);
		}
	}
	
	/**
	 * returns an ArrayList of all vertices (at the depth resolution).
	 * 
	 * @return vertexList Returns an ArrayList of all vertices.
	 */
	public final ArrayList<Point> getVertices() {
		ArrayList<Point> vertices = new ArrayList<Point>();

		getVertices(vertices, this.depth);

		return vertices;
	}
	
	//get the hilbert-code of the point with specified depth
	public final Code getCode(Point p, int level) 
	{
		// The stored size is already half the constructor argument. For the getRange root (SIZE
		// 500000), the corners sit at center ± 250000.
		double curSize = size;
		double nx = center.getX() - curSize;
		double ny = center.getY() - curSize;
		double nz = center.getZ() - curSize;

		double px = center.getX() + curSize;
		double py = center.getY() + curSize;
		double pz = center.getZ() + curSize;

		Point[] cube_corners = new Point[] { new Point(nx, py, nz),
				new Point(nx, py, pz), new Point(nx, ny, pz),
				new Point(nx, ny, nz), new Point(px, ny, nz),
				new Point(px, ny, pz), new Point(px, py, pz),
				new Point(px, py, nz) };
		
		int count = 0;
		int position = -1;
		int a = 0;
		int b = 1;
		int c = 2;
		int d = 3;
		int e = 4;
		int f = 5;
		int g = 6;
		int h = 7;
		
		int[] range = new int[]{a, b, c, d, e, f, g, h};
		boolean flag = false;
		for(int index : range)
		{
			// The first corner in visiting order that matches is taken. count is then its rank
			// along the curve.
			if(p.isNear(cube_corners[index], curSize))
			{
				
				position = index;
				flag = true;
				break;
			}	
				
			count++;
		}
		// A point that matches no corner gets no code. getRange drops such points.
		if(!flag) return null;
		
		Code code = new Code();
		/*
		 * set the specific position in the hilbert code and its neighbors-projection on the curve determined by the coordinates. 
		 */
		//position
		int curDepth = 1;
		Code temp;
		// Each level adds rank * 8^(depth - curDepth), so the top level is the most significant
		// base-8 digit. Weights up to 8^20 = 2^60 fit in the low long. From exponent 21 on they go
		// into the high long; for example, expDepth 22 puts 8 there.
		int expDepth = depth - curDepth;
		if(expDepth >= 21){
			temp = new Code((long)Math.pow(8.0, expDepth-21), 0);
		}else{
			temp = new Code( 0, (long)Math.pow(8.0, expDepth));
		}
		code.add(temp.mul(count));
		curSize *= 0.5;
		curDepth++;
		// Same permutations as the constructor, with x0..x7 set to the identity a..h.
		switch(position)
		{
		case 0: 
			getCode(p, cube_corners[a], curSize, curDepth, a, d, e, h, g, f, c, b, code);
			break;
		case 1:
			getCode(p, cube_corners[b], curSize, curDepth, a, h, g, b, c, f, e, d, code);
			break;
		case 2:
			getCode(p, cube_corners[c], curSize, curDepth, a, h, g, b, c, f, e, d, code);
			break;
		case 3:
			getCode(p, cube_corners[d], curSize, curDepth, c, d, a, b, g, h, e, f, code);
			break;
		case 4:
			getCode(p, cube_corners[e], curSize, curDepth, c, d, a, b, g, h, e, f, code);
			break;
		case 5:
			getCode(p, cube_corners[f], curSize, curDepth, e, d, c, f, g, b, a, h, code);
			break;
		case 6:
			getCode(p, cube_corners[g], curSize, curDepth, e, d, c, f, g, b, a, h, code);
			break;
		case 7:
			getCode(p, cube_corners[h], curSize, curDepth, g, f, c, b, a, d, e, h, code);
			break;
		}
		// The level is stored from bit 32 of the high long upward. Digit weights placed in the
		// high long must stay below 2^32 so they do not mix with it. For example, level 3 ORs in 3
		// << 32.
		code.setHigh(((long)level << 32) | code.getHigh());
		return code;
	}
	
	private int getCode(Point p, Point curCenter, double curSize, int curDepth, int x0, int x1,
			int x2, int x3, int x4, int x5, int x6, int x7, Code code) {
		// Recursion stops after the deepest level, so the code has one digit per level.
		if(curDepth > this.depth) return 0;
		else
		{
			double nx = curCenter.getX() - curSize;
			double ny = curCenter.getY() - curSize;
			double nz = curCenter.getZ() - curSize;

			double px = curCenter.getX() + curSize;
			double py = curCenter.getY() + curSize;
			double pz = curCenter.getZ() + curSize;

			Point[] cube_corners = new Point[] { new Point(nx, py, nz),
					new Point(nx, py, pz), new Point(nx, ny, pz),
					new Point(nx, ny, nz), new Point(px, ny, nz),
					new Point(px, ny, pz), new Point(px, py, pz),
					new Point(px, py, nz) };
			
			int count = 0;
			int position = -1;
			
			int[] range = new int[]{x0, x1, x2, x3, x4, x5, x6, x7};
			boolean flag = false;
			for(int index : range)
			{
				if(p.isNear(cube_corners[index], curSize))
				{
					flag = true;
					position = index;
					break;
				}	
				count++;
			}
			if(!flag) return -1;
			
			/*
			 * set the specific position in the hilbert code and its neighbors-projection on the curve determined by the coordinates. 
			 */
			//position
			int expDepth = depth - curDepth;
			Code temp;
			if(expDepth >= 21){
				temp = new Code((long)Math.pow(8.0, expDepth-21), 0);
			}else{
				temp = new Code( 0, (long)Math.pow(8.0, expDepth));
			}
			code.add(temp.mul(count));
			curSize *= 0.5;
			curDepth++;
			// position holds a corner label, not a rank, so it is compared against the labels
			// x0..x7.
			if(position == x0)
			{
				getCode(p, cube_corners[x0], curSize, curDepth, x0, x3, x4,
						x7, x6, x5, x2, x1, code);
			}
			else if(position == x1)
			{
				getCode(p, cube_corners[x1], curSize, curDepth, x0, x7, x6,
						x1, x2, x5, x4, x3, code);
			}
			else if(position == x2)
			{
				getCode(p, cube_corners[x2], curSize, curDepth, x0, x7, x6,
						x1, x2, x5, x4, x3, code);
			}
			else if(position == x3)
			{
				getCode(p, cube_corners[x3], curSize, curDepth, x2, x3, x0,
						x1, x6, x7, x4, x5, code);
			}
			else if(position == x4)
			{
				getCode(p, cube_corners[x4], curSize, curDepth, x2, x3, x0,
						x1, x6, x7, x4, x5, code);
			}
			else if(position == x5)
			{
				getCode(p, cube_corners[x5], curSize, curDepth, x4, x3, x2,
						x5, x6, x1, x0, x7, code);
			}
			else if(position == x6)
			{
				getCode(p, cube_corners[x6], curSize, curDepth, x4, x3, x2,
						x5, x6, x1, x0, x7, code);
			}
			else if(position == x7)
			{
				getCode(p, cube_corners[x7], curSize, curDepth, x6, x5, x2,
						x1, x0, x3, x4, x7, code);
			}
		}
		return 0;
	}
	
	/**
	 * 
	 * @param level ->tree level
	 * @param leftBottom - left bottom
	 * @param rightTop - right top
	 * @return list of range of query list
	 */
	@SuppressWarnings("all")
	public static List<Range> getRange(int level, Point leftBottom, Point rightTop)
	{
		List<Range> rangeList = new ArrayList<Range>();
		// Levels outside 0..DEPTH return an empty list.
		if(level > DEPTH || level < 0) return rangeList;
		
		//the center of the whole data set
		Hilbert hilbert = new Hilbert(CENTER, SIZE, level);
		
		//the minimum cell size is equal to the one in the leave nodes
		
		double cellSize = hilbert.size * 4 / Math.pow(2,hilbert.depth);
		System.out.println(hilbert.depth + " " + hilbert.size + " " + cellSize);
		List<Code> queryList = new ArrayList<Code>();
		
		double xTemp;
		double yTemp;
		double zTemp; 
		
		// Samples one point per cell. Each bound is extended by one cell so the cells on the upper
		// edges are included.
		for(xTemp = leftBottom.getX(); xTemp < rightTop.getX() + cellSize; xTemp += cellSize)
		{
			for(yTemp = leftBottom.getY(); yTemp < rightTop.getY() + cellSize; yTemp += cellSize)
			{
				for(zTemp = leftBottom.getZ(); zTemp < rightTop.getZ() + cellSize; zTemp += cellSize)
				{
					Point temp = new Point(xTemp, yTemp, zTemp);
					Code tempCode = hilbert.getCode(temp, level);
					if(tempCode != null) queryList.add(tempCode);
				}
			}
		}
		
		// Sorting puts consecutive codes next to each other so they can be merged into ranges.
		Collections.sort(queryList);
		
		if(queryList.size() == 0) return rangeList;
		
		Code beginCode = queryList.get(0);
		Code endCode = beginCode;
		for(int i = 1; i < queryList.size(); i++) 
		{
			Code tempCode = queryList.get(i);
			// A code one greater than the current end extends the run. Any other code closes the
			// run and starts a new one.
			if(endCode.add(1L).equals(tempCode))
			{
				endCode = tempCode;
			}
			else
			{
				rangeList.add(new Range(beginCode, endCode));
				endCode = tempCode;
				beginCode = tempCode;
			}
		}
		// The last run is still open here. queryList is non-empty at this point, so at least one
		// range is always returned.
		rangeList.add(new Range(beginCode, endCode));
		return rangeList;
	}
	/**
	 * 
	 * @return the minimum cell size in the bottom level.
	 */
	public double getMinSize()
	{
		// Same formula as the cellSize in getRange.
		return this.size * 4 / Math.pow(2,this.depth);
	}
}
