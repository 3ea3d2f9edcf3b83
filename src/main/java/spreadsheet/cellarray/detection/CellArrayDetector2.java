/*
 * Finds candidate cell arrays in a GridSheet, sorts out the ones that need attention and marks
 * them with fill colors. collectRegions asks DataRegionFinder for data regions and has SpanFinder
 * cut each region into horizontal and vertical spans. It then prunes and trims the combined list
 * in place. The filter methods each build and return a new list and leave their input list
 * untouched. The sheet and the SpanFinder built over it are set in the constructor and shared by
 * every method, and applyColors changes styles in the workbook behind the sheet.
 */
package spreadsheet.cellarray.detection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

import spreadsheet.CellRef;
import spreadsheet.GridSheet;
import spreadsheet.cellarray.CellSpan;
import spreadsheet.cellarray.SpanFinder;
import spreadsheet.snippet.DataRegion;
import spreadsheet.snippet.DataRegionFinder;

public final class CellArrayDetector2 {

  private GridSheet sheet = null;
  /**
   * Built once over the same sheet and reused for every region.
   */
  private SpanFinder regionSearcher = null;

  public CellArrayDetector2(final GridSheet sheet) {
    this.sheet = sheet;
    this.regionSearcher = new SpanFinder(sheet);
  }

  /**
   * Returns one flat list for all regions, taken in the order DataRegionFinder gives them. Within
   * each region the horizontal spans are added before the vertical ones, and the combined list
   * goes through splitSpans. trimRegions then drops and shortens spans, so the result can hold
   * fewer spans than the regions produced.
   */
  public final List collectRegions() {
    DataRegionFinder dataFinder = new DataRegionFinder(sheet);
    List dataRegions = dataFinder.findRegions();
    List spans = new ArrayList();
    for (Iterator iRegion = dataRegions.iterator(); iRegion.hasNext();) {
      DataRegion region = (DataRegion) iRegion.next();
      List regSpans = new ArrayList();
      List horSpans = regionSearcher.findHorizontalSpans(region);
      List verSpans = regionSearcher.findVerticalSpans(region);
      regSpans.addAll(horSpans);
      regSpans.addAll(verSpans);
      regionSearcher.splitSpans(regSpans);
      if (regSpans.size() > 0) {
        spans.addAll(regSpans);
      }
    }
    trimRegions(spans);
    return spans;
  }

  /**
   * A span is ambiguous when isIncomplete reports it, or when it yields at least two formula
   * reference lists and any of them differs from the first. Comparing each list only against the
   * first is enough to tell whether all of them agree. A span with zero or one formula list is
   * kept only if it is incomplete.
   */
  public final List filterAmbiguous(List regions) {
    List ambig = new ArrayList();
    for (Iterator iSpan = regions.iterator(); iSpan.hasNext();) {
      CellSpan span = (CellSpan) iSpan.next();
      boolean ambiguous = CellArrayDetector.isIncomplete(sheet, span);
      if (ambiguous) {
        ambig.add(span);
        continue;
      }
      List formulas;
      if ((formulas = CellArrayDetector.collectFormulas(sheet, span)).size() > 1) {
        boolean mismatchFound = false;
        List first = (List) formulas.get(0);
        for (int i0 = 1; i0 < formulas.size(); ++i0) {
          if (!CellArrayDetector.sameReferences(first, (List) formulas.get(i0))) {
            mismatchFound = true;
            break;
          }
        }
        if (mismatchFound) {
          ambig.add(span);
        }
      }
    }
    return ambig;
  }

  /**
   * Keeps exactly the spans that isIncomplete reports, in input order.
   */
  public final List filterDirect(List regions) {
    List direct = new ArrayList();
    for (Iterator iSpan = regions.iterator(); iSpan.hasNext();) {
      CellSpan span = (CellSpan) iSpan.next();
      boolean incomp = CellArrayDetector.isIncomplete(sheet, span);
      if (incomp) {
        direct.add(span);
      }
    }
    return direct;
  }

  /**
   * Uses the same first-against-rest test as filterAmbiguous but without the isIncomplete check,
   * so a span with fewer than two formula lists never qualifies.
   */
  public final List filterMismatched(List regions) {
    List mismatch = new ArrayList();
    for (Iterator iSpan = regions.iterator(); iSpan.hasNext();) {
      CellSpan span = (CellSpan) iSpan.next();
      List formulas;
      if ((formulas = CellArrayDetector.collectFormulas(sheet, span)).size() > 1) {
        boolean mismatchFound = false;
        List first = (List) formulas.get(0);
        for (int i0 = 1; i0 < formulas.size(); ++i0) {
          if (!CellArrayDetector.sameReferences(first, (List) formulas.get(i0))) {
            mismatchFound = true;
            break;
          }
        }
        if (mismatchFound) {
          mismatch.add(span);
        }
      }
    }
    return mismatch;
  }

  /**
   * First resets every non-null cell of the grid to a solid white fill, so colors from an earlier
   * call do not linger. It then paints horizontal spans green and vertical spans light green. A
   * cell that lies on both kinds of span ends with the color of whichever span comes later in the
   * list. Each call creates three new styles in the workbook.
   */
  public final void applyColors(List spans) {
    CellStyle stylePlain = sheet.getSheet().getWorkbook().createCellStyle();
    stylePlain.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
    stylePlain.setFillForegroundColor(IndexedColors.WHITE.getIndex());
    stylePlain.setFillPattern(CellStyle.SOLID_FOREGROUND);
    for (int i = 0; i < sheet.getRowCount(); ++i) {
      for (int j = 0; j < sheet.getColumnCount(); ++j) {
        Cell cell = sheet.getCells()[i][j];
        if (cell != null) {
          cell.setCellStyle(stylePlain);
        }
      }
    }

    CellStyle styleGreen1 = sheet.getSheet().getWorkbook().createCellStyle();
    styleGreen1.setFillBackgroundColor(IndexedColors.GREEN.getIndex());
    styleGreen1.setFillForegroundColor(IndexedColors.GREEN.getIndex());
    styleGreen1.setFillPattern(CellStyle.SOLID_FOREGROUND);
    CellStyle styleGreen2 = sheet.getSheet().getWorkbook().createCellStyle();
    styleGreen2.setFillBackgroundColor(IndexedColors.LIGHT_GREEN.getIndex());
    styleGreen2.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
    styleGreen2.setFillPattern(CellStyle.SOLID_FOREGROUND);
    for (Iterator iSpan = spans.iterator(); iSpan.hasNext();) {
      CellSpan span = (CellSpan) iSpan.next();
      // start and end are inclusive; line is the row of a horizontal span and the column of a
      // vertical one.
      for (int hv = span.start; hv <= span.end; ++hv) {
        if (span.horizontal) {
          Cell cell = sheet.getCells()[span.line][hv];
          if (cell != null) {
            cell.setCellStyle(styleGreen1);
          }
        } else {
          Cell cell = sheet.getCells()[hv][span.line];
          if (cell != null) {
            cell.setCellStyle(styleGreen2);
          }
        }
      }
    }
  }

  /**
   * Works on the list in place in three passes: drop spans that fail a formula or evaluation
   * check, strip blank cells from both ends, then drop spans left with one cell.
   */
  private void trimRegions(List spans) {
    // Drop spans with unsupported formulas or cells that cannot be evaluated
    for (int i0 = 0; i0 < spans.size(); ++i0) {
      CellSpan span = (CellSpan) spans.get(i0);
      boolean hasError = false;
      for (int k = span.start; k <= span.end; ++k) {
        Cell cell;
        if (span.horizontal) {
          cell = sheet.getCells()[span.line][k];
        } else {
          cell = sheet.getCells()[k][span.line];
        }
        hasError = false;
        if (cell != null && cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
          String f = cell.getCellFormula();
          // The text is matched as plain substrings after lowercasing, so a "!" or "$" anywhere,
          // or those letters inside any longer name, flags the cell.
          if (f.contains("!") || f.toLowerCase().contains("if") || f.toLowerCase().contains("round") || f.toLowerCase().contains("$") || f.toLowerCase().contains("max") || f.toLowerCase().contains("min")) {
            hasError = true;
          }
        }
        try {
          Set inputs = CellArrayDetector.collectInputs(sheet, span);
          for (Iterator iIn = inputs.iterator(); iIn.hasNext();) {
            CellRef in = (CellRef) iIn.next();
            // Each input of the span is evaluated against the current cell's position, and any
            // exception here or from reading the cell's numeric value flags the span.
            CellArrayDetector.evaluateInput(sheet, in, cell.getRowIndex(), cell.getColumnIndex());
          }
          CellArrayDetector.cellNumericValue(cell);
        } catch (Exception ce) {
          hasError = true;
        }
        if (hasError) {
          // Removing by object drops the span; stepping i0 back keeps the next span from being
          // skipped, and break stops checking its remaining cells.
          spans.remove(span);
          --i0;
          break;
        }
      }
    }
    // Trim blank cells from both ends of each span
    for (int i0 = 0; i0 < spans.size(); ++i0) {
      CellSpan span = (CellSpan) spans.get(i0);
      for (int st = span.start; st <= span.end; ++st) {
        Cell cell;
        if (span.horizontal) {
          cell = sheet.getCells()[span.line][st];
        } else {
          cell = sheet.getCells()[st][span.line];
        }
        // Example: a span 2..6 whose cells 2, 3 and 6 are blank becomes 4..5. If every cell is
        // blank, start passes end and the end loop below does not run.
        if (cell == null || cell.getCellType() == Cell.CELL_TYPE_BLANK) {
          span.start = st + 1;
        } else {
          break;
        }
      }
      for (int en = span.end; en >= span.start; --en) {
        Cell cell;
        if (span.horizontal) {
          cell = sheet.getCells()[span.line][en];
        } else {
          cell = sheet.getCells()[en][span.line];
        }
        if (cell == null || cell.getCellType() == Cell.CELL_TYPE_BLANK) {
          span.end = en - 1;
        } else {
          break;
        }
      }
    }
    // Drop spans reduced to a single cell
    for (int i0 = 0; i0 < spans.size(); ++i0) {
      CellSpan span = (CellSpan) spans.get(i0);
      // Spans that were trimmed down to exactly one cell are removed by index.
      if (span.start == span.end) {
        spans.remove(i0);
        --i0;
      }
    }
  }

}
