package algorithm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

@SuppressWarnings("all")
public class CommonSample implements ISample {
	int gap;
	public CommonSample(int gap){
		this.gap = gap;
	}
	@Override
	public void fileToFile(String src, String dest) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(src));
			BufferedWriter writer = new BufferedWriter(new FileWriter(dest));
			String line = null;
			int count = 0;
			while((line = reader.readLine()) != null)
			{
				// count is the zero-based index of the line just read, so the first line is always
				// written.
				if(count % gap == 0)
					writer.write(line + "\n");
				count ++;
			}
			writer.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
