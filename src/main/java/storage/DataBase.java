/*
 * Loads 3-D points from a comma-separated text file into the infocolor table, grouped by Hilbert
 * code, and answers box queries against that table, using MySQL statements such as insert ignore
 * and load data local infile. Each non-deprecated load path first spreads the points into
 * partition files by code (writePartitions), then reads each partition back into a code-to-data
 * map (getHilbertMap, which deletes the file), and then writes rows by single inserts, multi-row
 * inserts or a '|'-separated file for bulk load. A row holds the code's high and low halves, the
 * source file's modification time, and its points as "x,y,z" texts joined by ';'. open must run
 * before any insert, load or query, since every one of them uses the shared conn. query turns a
 * box into code ranges through Hilbert.getRange and parses the Data column back into points.
 */
package storage;

import algorithm.Hilbert;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DataBase {
	
	/**
	 * Null until open succeeds; the other methods dereference it, so calling them before open, or
	 * after an open whose failure was only printed, throws NullPointerException.
	 */
	private Connection conn;
	private String url;

	public DataBase(String url) {
		// Only the URL is stored; no connection is made until open.
		this.url = url;
	}
	
	public void open() {
		try {
			// Credentials come from the HILBERT_DB_USER and HILBERT_DB_PASSWORD environment
			// variables, with built-in defaults when a variable is unset.
			conn = DriverManager.getConnection(url, System.getenv().getOrDefault("HILBERT_DB_USER", "root"),
					System.getenv().getOrDefault("HILBERT_DB_PASSWORD", "<db-password>"));
		} catch (SQLException e) {
			// A failed connection is only printed, so conn stays as it was and the caller is not
			// told.
			e.printStackTrace();
		}
	}
	
	public void close() {
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts one row per point with no partitioning; the on duplicate key update clause appends
	 * the point text to the existing Data of the same code.
	 */
	@Deprecated
	public void insert(String src, int level, int recordNum, Hilbert hilbert) {
		File file = new File(src);
		// Every row gets the source file's last-modified time; for a missing file
		// File.lastModified returns 0, giving the epoch.
		Date date = new Date(file.lastModified());
		PreparedStatement insertPs = null;
		String insertSql = "insert ignore into infocolor values(?,?,?,?) on duplicate key update Data=concat(Data, ?)";
		try {
			insertPs = conn.prepareStatement(insertSql);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			int lineCount = 0;
			// Reading stops at recordNum lines or end of file, whichever comes first; recordNum of
			// zero or less inserts nothing.
			while ((line = reader.readLine()) != null && lineCount < recordNum) {
				// A line needs at least three numeric comma-separated fields; extra fields are
				// ignored, and a parse error here is outside the inner try, so it leaves the
				// method.
				String[] split = line.trim().split(",");
				Point p = new Point(Double.parseDouble(split[0]),
						Double.parseDouble(split[1]), Double.parseDouble(split[2]));
				Code code = hilbert.getCode(p, level);
				// The trailing ';' keeps appended Data a ';'-separated list, e.g.
				// "1.0,2.0,3.0;4.0,5.0,6.0;".
				String data = p.getX() + "," + p.getY() + "," + p.getZ() + ";";
				int pos = 1;
				try {
					insertPs.setLong(pos++, code.getHigh());
					insertPs.setLong(pos++, code.getLow());
					insertPs.setTimestamp(pos++, new Timestamp(date.getTime()));
					insertPs.setString(pos++, data);
					// Parameter 4 is the value for a new row and parameter 5 the text appended on
					// a duplicate key, so both get the same point.
					insertPs.setString(pos++, data);
					insertPs.executeUpdate();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				lineCount++;
			}
			reader.close();
			insertPs.close();
		} catch (IOException | SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param src source point file
	 * @param level Hilbert level
	 * @param tempDir directory contains temporary partition files
	 * @param recordNum number of records to be processed
	 * @param partitions number of partition files
	 * @param hilbert given Hilbert curve
	 * @return number of codes(groups)
	 */
	public long insert(String src, int level, String tempDir, int recordNum, int partitions, Hilbert hilbert) {
		// Creates hilbert.part.0 to hilbert.part.(partitions-1) in tempDir, which the loop below
		// reads and deletes.
		writePartitions(src, level, tempDir, hilbert, recordNum, partitions);
		
		File file = new File(src);
		Date date = new Date(file.lastModified());
		// With insert ignore, a code already in the table keeps its old row and the new Data is
		// dropped.
		String insertSql = "insert ignore into infocolor values(?,?,?,?)";
		PreparedStatement insertPs = null;
		try {
			insertPs = conn.prepareStatement(insertSql);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		long codeCount = 0;
		for (int i = 0; i < partitions; i++) {
			System.out.println("file " + i);
			
			Map<Code, String> codeMap = getHilbertMap(tempDir + "/hilbert.part." + i, hilbert);
			// writePartitions routes a code only by code.mod(partitions), so each code sits in one
			// partition and summing map sizes counts distinct codes; it counts ignored rows too.
			codeCount += codeMap.size();
			Iterator<Map.Entry<Code, String>> it = codeMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Code, String> entry = it.next();
				Code code = entry.getKey();
				int pos = 1;
				try {
					insertPs.setLong(pos++, code.getHigh());
					insertPs.setLong(pos++, code.getLow());
					insertPs.setTimestamp(pos++, new Timestamp(date.getTime()));
					insertPs.setString(pos++, entry.getValue());
					insertPs.executeUpdate();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			insertPs.close();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		return codeCount;
	}
	
	//insert partial groups in a file each time
	public long batchInsertCoarse(String src, int level, String tempDir, int recordNum,
			int partitions, int batchSize, Hilbert hilbert) {
		writePartitions(src, level, tempDir, hilbert, recordNum, partitions);
		
		File file = new File(src);
		Date date = new Date(file.lastModified());

		// One statement holds batchSize tuples of four placeholders, e.g. batchSize 3 gives
		// "values(?,?,?,?),(?,?,?,?),(?,?,?,?)" with 12 parameters; batchSize must be at least 1.
		String insertSql = "insert ignore into infocolor values";
		for (int i = 0; i < batchSize - 1; i++) {
			insertSql += "(?,?,?,?),";
		}
		insertSql += "(?,?,?,?)";
		PreparedStatement insertPs = null;
		try {
			insertPs = conn.prepareStatement(insertSql);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		long codeCount = 0;
		for (int i = 0; i < partitions; i++) {
			// Integer percentage of partitions started, e.g. partition 3 of 8 prints "complete
			// %37".
			System.out.println("complete %" + i * 100 / partitions);
			
			Map<Code, String> codeMap = getHilbertMap(tempDir + "/hilbert.part." + i, hilbert);
			codeCount += codeMap.size();
			Iterator<Map.Entry<Code, String>> it = codeMap.entrySet().iterator();
			// Codes of this partition not yet sent in a full batch.
			int leftCodeNum = codeMap.size();
			int batchPos = 1;
			// Full batches go out while at least batchSize codes remain, e.g. 10 codes with
			// batchSize 4 send two batches, leave leftCodeNum at 2 and exit with two entries
			// unread.
			while (it.hasNext() && leftCodeNum >= batchSize) {
				Map.Entry<Code, String> entry = it.next();
				Code code = entry.getKey();
				try {
					insertPs.setLong(batchPos++, code.getHigh());
					insertPs.setLong(batchPos++, code.getLow());
					insertPs.setTimestamp(batchPos++, new Timestamp(date.getTime()));
					insertPs.setString(batchPos++, entry.getValue());
					// batchPos reaches batchSize * 4 + 1 right after the last parameter of the
					// batch's final tuple, so the statement runs and filling restarts at 1.
					if (batchPos == batchSize * 4 + 1) {
						insertPs.executeUpdate();
						batchPos = 1;
						leftCodeNum -= batchSize;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// The remainder, fewer than batchSize codes, or the whole partition if it was smaller
			// than batchSize, goes in one statement sized to exactly leftCodeNum tuples; an empty
			// partition skips this.
			if (it.hasNext()) {
				// Reassigning insertSql leaves insertPs unchanged, since it was prepared earlier,
				// so later partitions still use the full-batch statement.
				insertSql = "insert ignore into infocolor values";
				for (int j = 0; j < leftCodeNum - 1; j++) {
					insertSql += "(?,?,?,?),";
				}
				insertSql += "(?,?,?,?)";
				PreparedStatement leftInsertPs = null;
				try {
					leftInsertPs = conn.prepareStatement(insertSql);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				batchPos = 1;
				while (it.hasNext()) {
					Map.Entry<Code, String> entry = it.next();
					Code code = entry.getKey();
					try {
						leftInsertPs.setLong(batchPos++, code.getHigh());
						leftInsertPs.setLong(batchPos++, code.getLow());
						leftInsertPs.setTimestamp(batchPos++, new Timestamp(date.getTime()));
						leftInsertPs.setString(batchPos++, entry.getValue());
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				try {
					leftInsertPs.executeUpdate();
					leftInsertPs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println("complete %100");
		try {
			insertPs.close();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		return codeCount;
	}
	
	/**
	 * Same batching as batchInsertCoarse, plus progress output: the Data length of every entry,
	 * and begin and end markers around values longer than 100000 characters.
	 */
	public long batchInsert(String src, int level, String tempDir, int recordNum,
			int partitions, int batchSize, Hilbert hilbert) {
		System.out.println("level: " + level + " recordNum: " + recordNum + " partitions: " + partitions + " batchSize: " + batchSize);
		
		writePartitions(src, level, tempDir, hilbert, recordNum, partitions);
		
		File file = new File(src);
		Date date = new Date(file.lastModified());
		String insertSql = "insert ignore into infocolor values";
		for (int i = 0; i < batchSize - 1; i++) {
			insertSql += "(?,?,?,?),";
		}
		insertSql += "(?,?,?,?)";
		PreparedStatement insertPs = null;
		try {
			insertPs = conn.prepareStatement(insertSql);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		long codeCount = 0;
		for (int i = 0; i < partitions; i++) {
			System.out.println("complete %" + i * 100 / partitions);
			
			Map<Code, String> codeMap = getHilbertMap(tempDir + "/hilbert.part." + i, hilbert);
			codeCount += codeMap.size();
			Iterator<Map.Entry<Code, String>> it = codeMap.entrySet().iterator();
			int leftCodeNum = codeMap.size();
			int batchPos = 1;
			System.out.print("\tleftCodeNum: " + leftCodeNum);
			while (it.hasNext() && leftCodeNum >= batchSize) {
				Map.Entry<Code, String> entry = it.next();
				Code code = entry.getKey();
				System.out.print("\t" + entry.getValue().length());
				// The begin and end markers bracket the parameter setting and any execute for a
				// large value, so output shows where time goes.
				if (entry.getValue().length() > 100000) {
					System.out.println("begin: " + entry.getValue().length());
				}
				try {
					insertPs.setLong(batchPos++, code.getHigh());
					insertPs.setLong(batchPos++, code.getLow());
					insertPs.setTimestamp(batchPos++, new Timestamp(date.getTime()));
					insertPs.setString(batchPos++, entry.getValue());
					if (batchPos == batchSize * 4 + 1) {
						insertPs.executeUpdate();
						batchPos = 1;
						leftCodeNum -= batchSize;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (entry.getValue().length() > 100000) {
					System.out.println("end: " + entry.getValue().length());
				}
			}
			System.out.println();
			if (it.hasNext()) {
				insertSql = "insert ignore into infocolor values";
				for (int j = 0; j < leftCodeNum - 1; j++) {
					insertSql += "(?,?,?,?),";
				}
				insertSql += "(?,?,?,?)";
				PreparedStatement leftInsertPs = null;
				try {
					leftInsertPs = conn.prepareStatement(insertSql);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				batchPos = 1;
				while (it.hasNext()) {
					Map.Entry<Code, String> entry = it.next();
					Code code = entry.getKey();
					try {
						leftInsertPs.setLong(batchPos++, code.getHigh());
						leftInsertPs.setLong(batchPos++, code.getLow());
						leftInsertPs.setTimestamp(batchPos++, new Timestamp(date.getTime()));
						leftInsertPs.setString(batchPos++, entry.getValue());
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				try {
					leftInsertPs.executeUpdate();
					leftInsertPs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println("complete %100");
		try {
			insertPs.close();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		return codeCount;
	}

	/**
	 * Splits the first recordNum points of src into partition files named dest +
	 * "/hilbert.part.<i>", one line per point holding the code, a space and the trimmed source
	 * line. Every insert path calls this first, because getHilbertMap deletes each partition file
	 * once it has read it. The return value is always 0.
	 */
	public int writePartitions(String src, int level, String dest, Hilbert hilbert, long recordNum, int partitions) {
		BufferedReader reader = null;
		// One writer per partition, all open at once until every line is written.
		BufferedWriter[] writer = new BufferedWriter[partitions];
		try {
			reader = new BufferedReader(new FileReader(src));
			for (int i = 0; i < partitions; i++) {
				writer[i] = new BufferedWriter(new FileWriter(dest + "/hilbert.part." + i));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String line = null;
		long lineCount = 0;
		try {
			// Stops after recordNum points or at end of file; the same three-field parse rule as
			// the point insert applies.
			while ((line = reader.readLine()) != null && lineCount < recordNum) {
				String[] split = line.trim().split(",");
				Point p = new Point(Double.parseDouble(split[0]), Double.parseDouble(split[1]), Double.parseDouble(split[2]));
				Code code = hilbert.getCode(p, level);
				// code.mod(partitions) must fall in 0..partitions-1 to index a writer; the code's
				// text must parse back with Code.valueOf, and the stored trimmed line must have no
				// space, because getHilbertMap keeps only the token after the first space.
				writer[code.mod(partitions)].write(code + " " + line.trim() + "\n");
				lineCount++;
				// Prints progress every ten million lines, showing the count divided by ten
				// million.
				if (lineCount % 10000000 == 0) {
					System.out.println("current record num " + lineCount / 10000000 + "kw");
				}
			}
			
			for (int i = 0; i < partitions; i++) {
				writer[i].close();
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Writes one line per code to tempDir + "/load.file" in the form high|low|timestamp|data. This
	 * layout must match the '|' field separator in load, so data must never contain '|'.
	 */
	public long writeLoadFile(String src, int level, String tempDir, int recordNum, int partitions, Hilbert hilbert) {
		writePartitions(src, level, tempDir,hilbert, recordNum, partitions);

		File file = new File(src);
		Date date = new Date(file.lastModified());
		long codeCount = 0;
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(tempDir + "/load.file"));
			for (int i = 0; i < partitions; i++) {
				System.out.println("file " + i);
				
				Map<Code, String> codeMap = getHilbertMap(tempDir + "/hilbert.part." + i, hilbert);
				codeCount += codeMap.size();
				Iterator<Map.Entry<Code, String>> it = codeMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Code, String> entry = it.next();
					Code code = entry.getKey();
					// Timestamp.toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff,
					// which load reads as the third field.
					Timestamp times = new Timestamp(date.getTime());
					writer.write(code.getHigh() + "|" + code.getLow() + "|" + times + "|" + entry.getValue() + "\n");
				}
			}
			writer.close();
			// codeCount counts distinct codes across all partitions, one line of load.file each.
			return codeCount;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return codeCount;
	}
	
	/**
	 * Groups one partition file's point texts by code in file order, deletes the file, then joins
	 * each group with ';' and no trailing separator.
	 */
	private Map<Code, String> getHilbertMap(String src, Hilbert hilbert) {
		BufferedReader reader = null;
		File srcFile = new File(src);
		try {
			reader = new BufferedReader(new FileReader(src));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		long count = 0;
		String line = null;
		Map<Code, Vector<String>> codeMap = new HashMap<Code, Vector<String>>();
		System.out.print("\tsrc: " + src);
		try {
			while ((line = reader.readLine()) != null) {
				// Token 0 is the code written by writePartitions and token 1 the point text.
				String[] split = line.trim().split(" ");
				Code code = Code.valueOf(split[0]);
				if (!codeMap.containsKey(code)) {
					codeMap.put(code, new Vector<String>());
				}
				codeMap.get(code).add(split[1].trim());
				if (count++ % 100000 == 0) {
					System.out.print("\t" + count);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The file is deleted even if reading stopped early, so a later call for the same
		// partition finds nothing.
		srcFile.delete();

		Map<Code, String> codeStrMap = new HashMap<Code, String>();
		Iterator<Map.Entry<Code, Vector<String>>> iter = codeMap.entrySet().iterator();
		long begin = System.currentTimeMillis();
		while (iter.hasNext()) {
			Map.Entry<Code, Vector<String>> it = iter.next();
			Code key = it.getKey();
			Vector<String> values = it.getValue();
			String val = "";
			int idx = 0;
			// Joins with ';' only between items, e.g. ["1,2,3", "4,5,6"] becomes "1,2,3;4,5,6".
			for (String value : values) {
				val = val.concat(value);
				idx++;
				if (idx < values.size()) {
					val += ";";
				}
			}
			codeStrMap.put(key, val);
		}
		// Elapsed time is whole seconds from integer division.
		System.out.println("\t" + (System.currentTimeMillis() - begin)/1000 + " groups: " + codeStrMap.size());
		return codeStrMap;
	}

	/**
	 * Groups like getHilbertMap, but appends each point with its own ';', e.g. "1,2,3;4,5,6;";
	 * String.split(";") in query drops the trailing empty item, so both forms parse to the same
	 * points.
	 */
	private Map<Code, String> getHilbertMapSlow(String src, Hilbert hilbert) {
		BufferedReader reader = null;
		File srcFile = new File(src);
		try {
			reader = new BufferedReader(new FileReader(src));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		long count = 0;
		String line = null;
		Map<Code, String> codeMap = new HashMap<Code, String>();
		System.out.print("\tsrc: " + src);
		try {
			while ((line = reader.readLine()) != null) {
				String[] split = line.trim().split(" ");
				Code code = Code.valueOf(split[0]);
				if (codeMap.containsKey(code)) {
					String body = codeMap.get(code);
					body += split[1].trim();
					body += ";";
					codeMap.put(code, body);
				} else {
					codeMap.put(code, split[1].trim() + ";");
				}
				if (count++ % 100000 == 0) {
					System.out.print("\t" + count);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		srcFile.delete();
		return codeMap;
	}
	
	public int load(String src, int level, String tempDir, int recordNum, int partitions, Hilbert hilbert) {
		// Builds tempDir/load.file from the partitions before sending it.
		writeLoadFile(src, level, tempDir, recordNum, partitions, hilbert);
		
		// The Java text '\\|' reaches SQL as '\|', the field terminator matching writeLoadFile;
		// replace overwrites a row with the same key, unlike the insert ignore paths.
		String loadSql = "load data local infile ? replace into table infocolor fields terminated by '\\|'";
		PreparedStatement loadPs = null;
		int count = 0;
		try {
			loadPs = conn.prepareStatement(loadSql);
			int pos = 1;
			// The file path is resolved on the client side because of the local keyword.
			loadPs.setString(pos++, tempDir + "/load.file");
			count = loadPs.executeUpdate();
			loadPs.close();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// count is the executeUpdate result, or 0 if preparing or running the load throws.
		return count;
	}
	
	/**
	 * 
	 * @param level Hilbert level
	 * @param LB left bottom
	 * @param RT right top
	 * @return points found in the range
	 */
	public List<Point> query(int level, Point LB, Point RT) {
		List<Point> resultList = new ArrayList<Point>();
		// A box whose lower corner exceeds the upper corner on any axis returns an empty list
		// without touching the database.
		if (LB.getX() > RT.getX() || LB.getY() > RT.getY() || LB.getZ() > RT.getZ()) {
			return resultList;
		} else {
			// Each Range is a begin and end Code; no ranges means nothing can match.
			List<Range> rangeList = Hilbert.getRange(level, LB, RT);
			System.out.println("got range");
			if (rangeList.size() == 0) {
				return resultList;
			}
			// With batchSize 1 each statement covers one range, and leftNum below is always 0.
			int batchSize = 1;
			int countHasResult = 0;
			// With parameters bH, eH, eH, eL, bH, bL, eH, eL, the clause matches rows whose
			// (Hcode, Lcode) pair lies between begin and end inclusive, ordered by Hcode then
			// Lcode; the second half covers Hcode equal to bH.
			String querySql = "select Data from infocolor where Hcode > ? and (Hcode < ? or Hcode = ? and Lcode <= ?) or Hcode = ? and Lcode >= ? and (Hcode < ? or Lcode <= ?)";
			for (int i = 1; i < batchSize; i++) {
				querySql += " or Hcode > ? and (Hcode < ? or Hcode = ? and Lcode <= ?) or Hcode = ? and Lcode >= ? and (Hcode < ? or Lcode <= ?)";
			}
			
			try {
				PreparedStatement ps = conn.prepareStatement(querySql);
				ResultSet result = null;

				int batchPos = 1;
				// Ranges left over after whole batches, e.g. 10 ranges with batchSize 4 leave 2.
				int leftNum = rangeList.size() - (rangeList.size() / batchSize) * batchSize;
				for (int i = 0; i < rangeList.size() - leftNum; i++) {
					Range temp = rangeList.get(i);
					ps.setLong(batchPos++, temp.getBegin().getHigh());
					ps.setLong(batchPos++, temp.getEnd().getHigh());
					ps.setLong(batchPos++, temp.getEnd().getHigh());
					ps.setLong(batchPos++, temp.getEnd().getLow());
					ps.setLong(batchPos++, temp.getBegin().getHigh());
					ps.setLong(batchPos++, temp.getBegin().getLow());
					ps.setLong(batchPos++, temp.getEnd().getHigh());
					ps.setLong(batchPos++, temp.getEnd().getLow());
					// After 8 * batchSize parameters the batch is complete and runs; batchPos
					// restarts at 1.
					if (batchPos == batchSize * 8 + 1) {
						result = ps.executeQuery();

						batchPos = 1;
						boolean hasResult = false;
						while (result.next()) {
							hasResult = true;
							// Data is split on ';' into points and each point on ',' into x, y and
							// z; fields beyond the third are ignored.
							String[] pListString = result.getString(1).split(";");
							for (int j = 0; j < pListString.length; j++) {
								String[] pString = pListString[j].split(",");
								resultList.add(new Point(Double.valueOf(pString[0]), Double.valueOf(pString[1]), Double.valueOf(pString[2])));
							}
						}
						if (hasResult) {
							// Counts batches that returned at least one row, printed before
							// returning.
							countHasResult++;
						}
					}
				}
				// Leftover ranges go in one statement with exactly leftNum clauses.
				if (leftNum > 0) {
					querySql = "select Data from infocolor where Hcode > ? and (Hcode < ? or Hcode = ? and Lcode <= ?) or Hcode = ? and Lcode >= ? and (Hcode < ? or Lcode <= ?)";
					for (int i = 1; i < leftNum; i++) {
						querySql += " or Hcode > ? and (Hcode < ? or Hcode = ? and Lcode <= ?) or Hcode = ? and Lcode >= ? and (Hcode < ? or Lcode <= ?)";
					}
					PreparedStatement leftQueryPs = null;
					try {
						leftQueryPs = conn.prepareStatement(querySql);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					batchPos = 1;
					for (int i = rangeList.size() - leftNum; i < rangeList.size(); i++) {
						Range temp = rangeList.get(i);
						leftQueryPs.setLong(batchPos++, temp.getBegin().getHigh());
						leftQueryPs.setLong(batchPos++, temp.getEnd().getHigh());
						leftQueryPs.setLong(batchPos++, temp.getEnd().getHigh());
						leftQueryPs.setLong(batchPos++, temp.getEnd().getLow());
						leftQueryPs.setLong(batchPos++, temp.getBegin().getHigh());
						leftQueryPs.setLong(batchPos++, temp.getBegin().getLow());
						leftQueryPs.setLong(batchPos++, temp.getEnd().getHigh());
						leftQueryPs.setLong(batchPos++, temp.getEnd().getLow());
					}
					try {
						result = leftQueryPs.executeQuery();
						batchPos = 1;
						boolean hasResult = false;
						while (result.next()) {
							hasResult = true;
							String[] pListString = result.getString(1).split(";");
							for (int j = 0; j < pListString.length; j++) {
								String[] pString = pListString[j].split(",");
								resultList.add(new Point(Double.valueOf(pString[0]),
										Double.valueOf(pString[1]), Double.valueOf(pString[2])));
							}
						}
						if (hasResult) {
							countHasResult++;
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			System.out.println("has result " + countHasResult);
			return resultList;
		}
	}
	
	
}
