package example;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import algorithm.Hilbert;
import algorithm.ScalarRandomSampler;
import storage.DataBase;
import storage.Point;

/**
 * Samples a file of "x,y,z" lines into levels, stores the given level with batchInsert and
 * queries the cells around the centre of the root cube.
 * Usage: Example <point file> <level>; the database URL comes from HILBERT_DB_URL.
 */
public class Example {

	public static void main(String[] args) throws IOException {
		String url = System.getenv().getOrDefault("HILBERT_DB_URL", "jdbc:mariadb://localhost:3306/hilbert");
		int level = Integer.parseInt(args[1]);
		String dir = Files.createTempDirectory("levels").toString();
		new ScalarRandomSampler().fileToFile(args[0], dir);

		Hilbert hilbert = new Hilbert(Hilbert.CENTER, Hilbert.SIZE, level);
		double cell = hilbert.getMinSize();
		DataBase db = new DataBase(url);
		db.open();
		long codes = db.batchInsert(dir + "/level-" + level + ".data", level, dir, Integer.MAX_VALUE, 4, 100, hilbert);
		List<Point> points = db.query(level,
				new Point(Hilbert.CENTER.getX() - cell, Hilbert.CENTER.getY() - cell, Hilbert.CENTER.getZ() - cell),
				new Point(Hilbert.CENTER.getX() + cell, Hilbert.CENTER.getY() + cell, Hilbert.CENTER.getZ() + cell));
		db.close();
		System.out.println("level " + level + ": " + codes + " codes stored, " + points.size() + " points in the box");
	}
}
