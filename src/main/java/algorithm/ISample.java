/*
 * Contract for samplers that read the lines of src and write a sample to dest.
 */
package algorithm;

public interface ISample {
	public void fileToFile(String src, String dest);
}
