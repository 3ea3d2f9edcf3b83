/*
 * Picks a base directory by operating system, then runs the batch experiment on the case-study
 * subfolder named by the first argument.
 */
package spreadsheet.cellarray.detection;

import java.io.File;
import java.io.IOException;

public class CaseStudyMain {

	public static void main(String[] args) throws IOException {
		String os = System.getProperty("os.name");
		String dir;
		if (os.toLowerCase().contains("windows")) {
			dir = "D:/research/spreadsheets/experiment/";
		} else {
			dir = "/home1/researcher/euses/";
		}
		// args[0] names both the input subfolder and the report files, so one argument selects and
		// labels the run.
		ExperimentMain.runExperiment(new File(dir + "casestudy/" +  args[0]), dir
				+ "output-casestudy/", args[0]);

	}

}
