/*
 * Exercises DataBase against a live MariaDB table, infocolor, which a plain JDBC connection
 * empties before each test and reads back afterwards. Each test writes the five POINTS lines to a
 * temporary file and runs one storing path at level 3. It then compares the table, or the files
 * written to a temporary folder, with the grouping that expected derives from getCode.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import algorithm.Hilbert;

/**
 * Runs against the MariaDB server named by HILBERT_DB_URL (see README).
 */
public class DataBaseTest {

	static final String URL = System.getenv().getOrDefault("HILBERT_DB_URL", "jdbc:mariadb://localhost:3306/hilbert");
	static final int LEVEL = 3;
	// The first two share a cell; five points in four cells.
	static final List<String> POINTS = Arrays.asList("10.5,20.5,30.5", "100.5,200.5,300.5",
			"130000.5,10.5,30.5", "500000.5,500000.5,300000.5", "900000.5,900000.5,700000.5");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection conn;
	private DataBase db;
	private Hilbert hilbert = new Hilbert(Hilbert.CENTER, Hilbert.SIZE, LEVEL);
	private String src;
	private String dir;

	@Before
	public void setUp() throws Exception {
		conn = DriverManager.getConnection(URL, "root", "<db-password>");
		conn.createStatement().executeUpdate("delete from infocolor");
		db = new DataBase(URL);
		db.open();
		File file = tmp.newFile();
		Files.write(file.toPath(), POINTS);
		src = file.getPath();
		dir = tmp.newFolder().getPath();
	}

	@After
	public void tearDown() throws Exception {
		db.close();
		conn.close();
	}

	/**
	 * Recomputes a point's level-3 code, which is the key the stored rows are compared by.
	 */
	private Code code(String point) {
		String[] split = point.split(",");
		return hilbert.getCode(new Point(Double.parseDouble(split[0]), Double.parseDouble(split[1]),
				Double.parseDouble(split[2])), LEVEL);
	}

	// code -> the first n points of that code joined by ";"
	private Map<Code, String> expected(int n) {
		Map<Code, String> groups = new HashMap<Code, String>();
		for (String point : POINTS.subList(0, n)) {
			groups.merge(code(point), point, (a, b) -> a + ";" + b);
		}
		return groups;
	}

	/**
	 * Reads every row into a map keyed by the Hcode and Lcode columns, the two halves of a Code.
	 */
	private Map<Code, String> rows() throws SQLException {
		Map<Code, String> rows = new HashMap<Code, String>();
		ResultSet result = conn.createStatement().executeQuery("select Hcode, Lcode, Data from infocolor");
		while (result.next()) {
			rows.put(new Code(result.getLong(1), result.getLong(2)), result.getString(3));
		}
		return rows;
	}

	@Test
	public void insertStoresOneRowPerCode() throws SQLException {
		// Four is the number of distinct codes among the five points, since the first two share a
		// cell; each row's Data holds its points joined by ";" in file order.
		assertEquals(4, db.insert(src, LEVEL, dir, 5, 2, hilbert));
		assertEquals(expected(5), rows());
	}

	@Test
	public void batchInsertStoresEveryCodeOnce() throws SQLException {
		assertEquals(4, db.batchInsert(src, LEVEL, dir, 5, 1, 3, hilbert));
		assertEquals(expected(5), rows());
	}

	@Test
	public void batchInsertCoarseStoresEveryCodeOnce() throws SQLException {
		assertEquals(4, db.batchInsertCoarse(src, LEVEL, dir, 5, 1, 3, hilbert));
		assertEquals(expected(5), rows());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void deprecatedInsertAppendsToAnExistingCode() throws SQLException {
		db.insert(src, LEVEL, 2, hilbert);
		Map<Code, String> rows = rows();
		assertEquals(1, rows.size());
		// The deprecated form leaves a single row whose Data ends every point with ";", unlike the
		// grouping in expected.
		assertEquals("10.5,20.5,30.5;100.5,200.5,300.5;", rows.get(code(POINTS.get(0))));
	}

	@Test
	public void writePartitionsKeepsEachCodeInOneFile() throws IOException {
		db.writePartitions(src, LEVEL, dir, hilbert, 4, 3);
		Map<Code, Integer> fileOf = new HashMap<Code, Integer>();
		int lines = 0;
		for (int i = 0; i < 3; i++) {
			// Each line is a code and a point separated by a space; the code must match the point,
			// and a repeated code must sit in the same file. Four lines are written in all across
			// the three files.
			for (String line : Files.readAllLines(new File(dir, "hilbert.part." + i).toPath())) {
				String[] split = line.split(" ");
				assertEquals(2, split.length);
				assertEquals(code(split[1]), Code.valueOf(split[0]));
				Integer before = fileOf.put(Code.valueOf(split[0]), i);
				assertTrue(before == null || before == i);
				lines++;
			}
		}
		assertEquals(4, lines);
	}

	@Test
	public void writeLoadFileAndLoad() throws IOException, SQLException {
		assertEquals(4, db.writeLoadFile(src, LEVEL, dir, 5, 2, hilbert));
		Map<Code, String> written = new HashMap<Code, String>();
		for (String line : Files.readAllLines(new File(dir, "load.file").toPath())) {
			// Fields split on "|" are Hcode, Lcode, a field not checked here and the joined
			// points; assertNull rejects a code that is written twice.
			String[] split = line.split("\\|");
			assertEquals(4, split.length);
			assertNull(written.put(new Code(Long.parseLong(split[0]), Long.parseLong(split[1])), split[3]));
		}
		assertEquals(expected(5), written);

		// load puts the same grouping into the table and reports the same count of four.
		assertEquals(4, db.load(src, LEVEL, dir, 5, 2, hilbert));
		assertEquals(expected(5), rows());
	}

	@Test
	public void queryReturnsThePointsOfTheCoveringCells() {
		db.insert(src, LEVEL, dir, 5, 2, hilbert);
		// The box is flat in y, with both corners at 0, yet points with y of 20.5, 200.5 and 10.5
		// come back, because query returns the points of whole covering cells. Sorted, the strings
		// fall in POINTS order, since "10.5" sorts before "100.5", which sorts before "130000.5".
		Point lb = new Point(0, 0, -200000);
		Point rt = new Point(125000, 0, 0);
		List<String> found = new ArrayList<String>();
		for (Point p : db.query(LEVEL, lb, rt)) {
			found.add(p.getX() + "," + p.getY() + "," + p.getZ());
		}
		Collections.sort(found);
		assertEquals(new ArrayList<String>(POINTS.subList(0, 3)), found);
		// Swapping the corners, so the lower one lies above the upper, yields no points.
		assertTrue(db.query(LEVEL, rt, lb).isEmpty());
	}
}
