/*
 * Command-line driver that reads the .xls workbook named by the first argument and runs
 * CellArrayDetector2 on each sheet. Each ambiguous span goes to a Synthesizer, together with flags
 * from the two narrower filters. Text output goes to the input path plus ".txt", which is deleted
 * and recreated first. The workbook, recolored by applyColors, is saved to the input path plus
 * ".xls".
 */
package spreadsheet.cellarray.detection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import spreadsheet.GridSheet;
import spreadsheet.cellarray.CellArrayInfo;
import spreadsheet.cellarray.CellSpan;
import spreadsheet.cellarray.synth.Synthesizer;

public class SpreadsheetMain {

  /**
   * Collects the CellArrayInfo of every ambiguous span across all sheets; main only adds to it.
   */
  private static List results = new ArrayList();

  public static void main(String[] args) {

    File in = new File(args[0]);
    String fpath = in.getAbsolutePath() + ".txt";
    File out = new File(fpath);
    if (out.exists()) {
      out.delete();
    }
    BufferedWriter wr = null;
    try {
      out.createNewFile();
      wr = new BufferedWriter(new FileWriter(out));
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    try {
      InputStream inp = new FileInputStream(in);
      HSSFWorkbook wb = new HSSFWorkbook(inp);
      for (int s = 0; s < wb.getNumberOfSheets(); ++s) {
        HSSFSheet sh = wb.getSheetAt(s);
        CellArrayDetector.writeLine("----Sheet '" + sh.getSheetName() + "'----", wr);
        GridSheet grid = CellArrayDetector.toGridSheet(sh);

        CellArrayDetector2 detector = new CellArrayDetector2(grid);
        List spans = detector.collectRegions();
        List ambig = detector.filterAmbiguous(spans);
        // Both narrower filters run over the ambiguous spans, so uniq holds the incomplete ones
        // and frcd the ones whose formulas disagree.
        List uniq = detector.filterDirect(ambig);
        List frcd = detector.filterMismatched(ambig);
        detector.applyColors(spans);

        Synthesizer synthesizer = new Synthesizer(grid);
        for (Iterator iSpan = ambig.iterator(); iSpan.hasNext();) {
          CellSpan span = (CellSpan) iSpan.next();
          CellArrayInfo ai = new CellArrayInfo();
          ai.fileName = in.getName();
          ai.sheetName = sh.getSheetName();
          ai.span = span;
          // The filters add the same span objects they receive, so indexOf finds a span here
          // whenever that filter kept it.
          ai.unique = uniq.indexOf(span) >= 0;
          ai.forced = frcd.indexOf(span) >= 0;
          results.add(ai);
          synthesizer.synthesize(ai, wr);
        }

      }

      // Saved only after every sheet is processed, so an exception on any sheet skips the save.
      FileOutputStream fileOut = new FileOutputStream(in.getAbsoluteFile() + ".xls");
      wb.write(fileOut);
      fileOut.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
