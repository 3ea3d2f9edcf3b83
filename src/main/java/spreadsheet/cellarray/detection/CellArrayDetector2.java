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
  private SpanFinder regionSearcher = null;

  public CellArrayDetector2(final GridSheet sheet) {
    this.sheet = sheet;
    this.regionSearcher = new SpanFinder(sheet);
  }

  public final List collectRegions() {
    DataRegionFinder dataFinder = new DataRegionFinder(sheet);
    List dataRegions = dataFinder.findRegions();
    List spans = new ArrayList();
    for (Iterator iDtR = dataRegions.iterator(); iDtR.hasNext();) {
      DataRegion region = (DataRegion) iDtR.next();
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

  public final List filterAmbiguous(List regions) {
    List ambig = new ArrayList();
    for (Iterator iSpan = regions.iterator(); iSpan.hasNext();) {
      CellSpan axran = (CellSpan) iSpan.next();
      boolean ambiguous = CellArrayDetector.isIncomplete(sheet, axran);
      if (ambiguous) {
        ambig.add(axran);
        continue;
      }
      List formulas;
      if ((formulas = CellArrayDetector.collectFormulas(sheet, axran)).size() > 1) {
        boolean formater = false;
        List first = (List) formulas.get(0);
        for (int i0 = 1; i0 < formulas.size(); ++i0) {
          if (!CellArrayDetector.sameReferences(first, (List) formulas.get(i0))) {
            formater = true;
            break;
          }
        }
        if (formater) {
          ambig.add(axran);
        }
      }
    }
    return ambig;
  }

  public final List filterDirect(List regions) {
    List direct = new ArrayList();
    for (Iterator iSpan = regions.iterator(); iSpan.hasNext();) {
      CellSpan axran = (CellSpan) iSpan.next();
      boolean incomp = CellArrayDetector.isIncomplete(sheet, axran);
      if (incomp) {
        direct.add(axran);
      }
    }
    return direct;
  }

  public final List filterMismatched(List regions) {
    List mismatch = new ArrayList();
    for (Iterator iSpan = regions.iterator(); iSpan.hasNext();) {
      CellSpan axran = (CellSpan) iSpan.next();
      List formulas;
      if ((formulas = CellArrayDetector.collectFormulas(sheet, axran)).size() > 1) {
        boolean formater = false;
        List first = (List) formulas.get(0);
        for (int i0 = 1; i0 < formulas.size(); ++i0) {
          if (!CellArrayDetector.sameReferences(first, (List) formulas.get(i0))) {
            formater = true;
            break;
          }
        }
        if (formater) {
          mismatch.add(axran);
        }
      }
    }
    return mismatch;
  }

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
      CellSpan axran = (CellSpan) iSpan.next();
      for (int hv = axran.start; hv <= axran.end; ++hv) {
        if (axran.horizontal) {
          Cell cell = sheet.getCells()[axran.line][hv];
          if (cell != null) {
            cell.setCellStyle(styleGreen1);
          }
        } else {
          Cell cell = sheet.getCells()[hv][axran.line];
          if (cell != null) {
            cell.setCellStyle(styleGreen2);
          }
        }
      }
    }
  }

  private void trimRegions(List spans) {
    // Drop spans with unsupported formulas or cells that cannot be evaluated
    for (int i0 = 0; i0 < spans.size(); ++i0) {
      CellSpan axran = (CellSpan) spans.get(i0);
      boolean hasError = false;
      for (int end = axran.start; end <= axran.end; ++end) {
        Cell cell;
        if (axran.horizontal) {
          cell = sheet.getCells()[axran.line][end];
        } else {
          cell = sheet.getCells()[end][axran.line];
        }
        hasError = false;
        if (cell != null && cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
          String f = cell.getCellFormula();
          if (f.contains("!") || f.toLowerCase().contains("if") || f.toLowerCase().contains("round") || f.toLowerCase().contains("$") || f.toLowerCase().contains("max") || f.toLowerCase().contains("min")) {
            hasError = true;
          }
        }
        try {
          Set inputs = CellArrayDetector.collectInputs(sheet, axran);
          for (Iterator iIn = inputs.iterator(); iIn.hasNext();) {
            CellRef in = (CellRef) iIn.next();
            CellArrayDetector.evaluateInput(sheet, in, cell.getRowIndex(), cell.getColumnIndex());
          }
          CellArrayDetector.cellNumericValue(cell);
        } catch (Exception ce) {
          hasError = true;
        }
        if (hasError) {
          spans.remove(axran);
          --i0;
          break;
        }
      }
    }
    // Trim blank cells from both ends of each span
    for (int i0 = 0; i0 < spans.size(); ++i0) {
      CellSpan axran = (CellSpan) spans.get(i0);
      for (int st = axran.start; st <= axran.end; ++st) {
        Cell cell;
        if (axran.horizontal) {
          cell = sheet.getCells()[axran.line][st];
        } else {
          cell = sheet.getCells()[st][axran.line];
        }
        if (cell == null || cell.getCellType() == Cell.CELL_TYPE_BLANK) {
          axran.start = st + 1;
        } else {
          break;
        }
      }
      for (int en = axran.end; en >= axran.start; --en) {
        Cell cell;
        if (axran.horizontal) {
          cell = sheet.getCells()[axran.line][en];
        } else {
          cell = sheet.getCells()[en][axran.line];
        }
        if (cell == null || cell.getCellType() == Cell.CELL_TYPE_BLANK) {
          axran.end = en - 1;
        } else {
          break;
        }
      }
    }
    // Drop spans reduced to a single cell
    for (int i0 = 0; i0 < spans.size(); ++i0) {
      CellSpan axran = (CellSpan) spans.get(i0);
      if (axran.start == axran.end) {
        spans.remove(i0);
        --i0;
      }
    }
  }

}
