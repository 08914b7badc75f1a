/*
 * Checks the Hilbert grid numbering at small levels. The vertex list and getCode must visit every
 * cell once, with each step moving to a face neighbour. getRange must expand a box into code runs
 * that cover exactly the cells getCode gives for that box. Cells are built with corner, so each
 * expected cell is known by its integer indices.
 */
package algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import storage.Code;
import storage.Point;
import storage.Range;

public class HilbertTest {

	private static boolean neighbours(Point p, Point q, double cell) {
		return Math.abs(p.getX() - q.getX()) + Math.abs(p.getY() - q.getY()) + Math.abs(p.getZ() - q.getZ()) == cell;
	}

	// Lower corner of cell (x, y, z) of the root cube, plus offset cells on each axis.
	private static Point corner(int x, int y, int z, double cell, double offset) {
		return new Point(Hilbert.CENTER.getX() - Hilbert.SIZE + (x + offset) * cell,
				Hilbert.CENTER.getY() - Hilbert.SIZE + (y + offset) * cell,
				Hilbert.CENTER.getZ() - Hilbert.SIZE + (z + offset) * cell);
	}

	@Test
	public void verticesFollowTheCurve() {
		// At level 2 there are 8^2 = 64 vertices, and their coordinate strings must also form a
		// set of 64, so no vertex repeats.
		List<Point> vertices = new Hilbert(2, Hilbert.CENTER, Hilbert.SIZE).getVertices();
		assertEquals(64, vertices.size());
		Set<String> distinct = new HashSet<String>();
		for (int i = 0; i < vertices.size(); i++) {
			Point p = vertices.get(i);
			distinct.add(p.getX() + "," + p.getY() + "," + p.getZ());
			if (i > 0) {
				assertTrue(neighbours(vertices.get(i - 1), p, Hilbert.SIZE));
			}
		}
		assertEquals(64, distinct.size());
	}

	@Test
	public void getCodeNumbersTheCellsAlongTheCurve() {
		Hilbert hilbert = new Hilbert(Hilbert.CENTER, Hilbert.SIZE, 2);
		double cell = hilbert.getMinSize();
		assertEquals(250000, cell, 0);
		Point[] byCode = new Point[64];
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				for (int z = 0; z < 4; z++) {
					Point p = corner(x, y, z, cell, 0.5);
					Code code = hilbert.getCode(p, 2);
					// The level sits in high from bit 32, and the 64 level-2 codes all fit in low,
					// so low serves as the array index; assertNull there shows that no two cells
					// share a code.
					assertEquals(2L << 32, code.getHigh());
					assertNull(byCode[(int) code.getLow()]);
					byCode[(int) code.getLow()] = p;
					// The lower corner (offset 0) must give the same code as the centre (offset
					// 0.5), because a cell's lower faces belong to it.
					assertEquals(code, hilbert.getCode(corner(x, y, z, cell, 0), 2));
				}
			}
		}
		for (int i = 1; i < 64; i++) {
			assertTrue(neighbours(byCode[i - 1], byCode[i], cell));
		}
		assertNull(hilbert.getCode(new Point(-1, 0, 0), 2));
		// Four cells span the root cube at level 2, so corner 4 lies on its upper face, which
		// getCode treats as outside.
		assertNull(hilbert.getCode(corner(4, 0, 0, cell, 0), 2));
	}

	@Test
	public void getRangeCoversTheSampledCellsOnce() {
		int level = 3;
		Hilbert hilbert = new Hilbert(Hilbert.CENTER, Hilbert.SIZE, level);
		double cell = hilbert.getMinSize();
		List<Code> expected = new ArrayList<Code>();
		for (int x = 1; x <= 3; x++) {
			for (int y = 2; y <= 3; y++) {
				for (int z = 0; z <= 4; z++) {
					expected.add(hilbert.getCode(corner(x, y, z, cell, 0), level));
				}
			}
		}
		Collections.sort(expected);
		List<Code> covered = new ArrayList<Code>();
		// The box runs from the lower corner of cell (1,2,0) to that of (3,3,4), and the cells
		// whose lower corner lies on the upper bound count as inside: 3*2*5 = 30 cells.
		for (Range range : Hilbert.getRange(level, corner(1, 2, 0, cell, 0), corner(3, 3, 4, cell, 0))) {
			for (Code code = range.getBegin(); code.compareTo(range.getEnd()) <= 0; code = code.add(1L)) {
				covered.add(code);
			}
		}
		Collections.sort(covered);
		assertEquals(expected, covered);
		assertTrue(Hilbert.getRange(18, corner(0, 0, 0, cell, 0), corner(1, 1, 1, cell, 0)).isEmpty());
		assertTrue(Hilbert.getRange(-1, corner(0, 0, 0, cell, 0), corner(1, 1, 1, cell, 0)).isEmpty());
	}
}
