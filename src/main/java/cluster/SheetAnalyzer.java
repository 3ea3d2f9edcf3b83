package cluster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.analysis.function.Max;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.descriptive.rank.Min;
import org.apache.commons.math3.stat.descriptive.summary.Sum;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;

import formula.eval.ExpressionEvaluator;
import formula.eval.SheetGrid;
import calc.sheet.model.CellPosition;
import formula.parse.FormulaParser;
import spreadsheet.analysis.matrix.ClusterContext;
import spreadsheet.analysis.matrix.CorrelationMatrix;
import spreadsheet.analysis.matrix.FormulaHistogram;
import spreadsheet.dependency.CellDependency;
import spreadsheet.dependency.PrecedentCollector;
import spreadsheet.dependency.ReferenceLookup;
import synthesis.component.Op;
import synthesis.component.OpKind;
import synthesis.core.Signature;
import synthesis.core.Statement;
import synthesis.core.StatementKind;
import synthesis.solver.SolverUtils;
import synthesis.state.StatementMapper;
import synthesis.state.Node;
import synthesis.state.Program;

/**
 * Attaches referenced cells to the clusters of a ClusterContext by scoring how well each cell
 * correlates with each cluster.
 */
public class SheetAnalyzer {
	private List referenceList;
	private List clusters;
	private List labels = null;
	private List cellRefs;
	private ClusterContext data = null;
	
	private Sheet sheet;

	/* Constructor */
	public SheetAnalyzer(ClusterContext context, Sheet s)
	{
		this.data = context;
		this.referenceList = this.data.getReferenceList();
		this.clusters = this.data.getClusters();
		this.labels = this.data.getLabels();
		this.cellRefs = this.data.getCellReferences();
		
		this.sheet = s;
	}
	

	/*Compute the correlation including by-column and by-row*/
	public final RealMatrix computeCorrelation(RealMatrix b)
	{
		/* b is the histogram of facts by column */
		/* a is the histogram of facts by row */
		RealMatrix a = this.data.buildMatrix(b.transpose(), this.referenceList, null, this.labels);
		a = a.transpose();
		/*f is the by-cell histogram on all the formulas */
		FormulaHistogram fa = new FormulaHistogram(referenceList, clusters);
		RealMatrix f = fa.compute(this.cellRefs);
		
		/* a is cell values; f is formulas */
		CorrelationMatrix corr = new CorrelationMatrix(a, f);
		/*correlation matrix*/
		RealMatrix rm = corr.compute();   
		
		double totals =0;
		double[] r_totals = new double[rm.getRowDimension()];
		double[] c_totals = new double[rm.getColumnDimension()];
		Sum sum = new Sum();
		Max max = new Max();
		
		// Column totals are recomputed on every row pass, which gives the same values as computing
		// them once. If all entries sum to zero, the normalization below yields NaN or infinite
		// values.
		for (int i = 0; i < rm.getRowDimension(); i++){
			r_totals[i] = sum.evaluate(rm.getRow(i));
			for (int j = 0; j < rm.getColumnDimension(); j++){
				totals += rm.getEntry(i, j);
				c_totals[j] = sum.evaluate(rm.getColumn(j));
			}
		}
		
		/* normalize each entry by the row and column totals */
		for (int i = 0; i < rm.getRowDimension(); i++){
			for (int j = 0; j < rm.getColumnDimension(); j++){
				// Each entry becomes s_ij / sqrt(p_i * q_j), where p and q are the row and column
				// shares of the grand total. For example, with entry 2, total 10, row total 4 and
				// column total 5: 0.2 / sqrt(0.4 * 0.5) ≈ 0.447.
				double s_ij = rm.getEntry(i, j)/totals; //sij
				double s_ipq = (r_totals[i]/totals)*(c_totals[j]/totals);
				double val = s_ij/Math.sqrt(s_ipq);
				rm.setEntry(i, j, val);
			}
		}
		
		/*project onto the row histogram and average over the rows*/
		RealMatrix normalized_jac = null;
		// Needs a to have as many rows as rm. The product is divided by rm's row count to give an
		// average.
		normalized_jac = a.transpose().multiply(rm);
		normalized_jac = normalized_jac.scalarMultiply((double)1/rm.getRowDimension());
		return normalized_jac;
	}

	
	/*Attaches each referenced cell to a cluster it fits, trying its three best
	 * scores in turn, and returns the clusters.
	 */
	public final List selectClusters(RealMatrix correlations, List cellList, List referenceList, double threshold) {
		//for correlations, cols are clusters, rows are cell references
		RealMatrix tfMatrix = this.data.buildMatrix(correlations, referenceList, this.clusters, null);
		List<Cluster> retClusters = new ArrayList<Cluster>();
		
		if(tfMatrix!=null){

			for (int i = 0; i < tfMatrix.getRowDimension(); i++){
				double[] row = tfMatrix.getRow(i);
				
				// Starting at 0 means only positive scores become candidates. A score equal to
				// max1 can still fill max2, so the same value may be tried twice.
				double max1 = 0;
				double max2 = 0;
				double max3 = 0;
				//get the max fit for current cell
				for(double rij : row){
					if (rij>max1){
						max3=max2;
						max2=max1;
						max1=rij;
					} else if (rij>max2) {
		                max3=max2;
		                max2=rij;
		            } else if (rij>max3) {
		                max3=rij;
		            }
				 }
				double[] maxes= {max1, max2, max3};
				
				/* try the three best fits in turn until the cell is attached */
				boolean flag= false;
				// Stops after the first successful attachment, so a cell joins at most one cluster
				// per call.
				for(int j=0; j<3; j++){
					double val = maxes[j];
					if(flag){
						break;
					} else if(val > 0){
						flag = findGoodFits(tfMatrix, correlations, i ,val, cellList, referenceList, threshold);
					}
				}
				}
			}
			
		// Returns every cluster, whether or not it received a cell. The list is new but holds the
		// same Cluster objects.
		retClusters.addAll(this.clusters);
		return retClusters;
	}

	
	/*Attach the cell to the first cluster with this score that accepts it; returns whether it was attached*/
	private boolean findGoodFits(RealMatrix tfMatrix, RealMatrix correlations, int row, double val, List cellList, List referenceList, double threshold){
		for(int col=0; col<tfMatrix.getColumnDimension(); col++){
			// Exact comparison works because val was read from this same row. When several columns
			// share the score, each is tried in column order until one accepts.
			if (tfMatrix.getEntry(row, col)==val){
				Cluster m_c = (Cluster) this.clusters.get(col);
				CellReference m_r = (CellReference) referenceList.get(row);
				Cell cell = (Cell) cellList.get(row);
				Cluster m_cs = new Cluster(m_r.formatAsString());
				boolean attachable = canAttach(m_c, m_r, cell);
				boolean flag = false;
				if (attachable){
					if(isCloseToMinimum(val, m_c, correlations, threshold)){
						// The cell is accepted unless it is numeric, lies outside the bounding
						// block of the cluster's first cells, and matches none of their formulas.
						// matchesFormula is therefore only reached for numeric cells.
						flag = cell.getCellType() == Cell.CELL_TYPE_NUMERIC && SheetAnalyzer.isOutsideBounds(cell, m_c.getFirstCells()) && !this.matchesFormula(cell, m_c.getFirstCells()) ? false : true;
					}
				}
				
					if(flag){		
						m_cs.setWeight( val );
						((Cluster)this.clusters.get(this.clusters.indexOf(m_c))).addChild(m_cs);
						return true;
					}
						
			}
		}
		return false;
	}
	
	
	/*Check that the score is not too far below the lowest score of the cluster's sample references
	 * 
	 * */
	private boolean isCloseToMinimum(double val, Cluster m_c, RealMatrix correlations, double threshold){
		boolean retVal = true;
		List prev = new ArrayList();
		//determine if cell is close enough to cluster avg to attach.
		Iterator j = m_c.getFirstReferences().iterator();
		while(j.hasNext()){
			//get the score of each sample reference for this cluster
			CellReference k = (CellReference)j.next();
			prev.add(correlations.getEntry(referenceList.indexOf(k), clusters.indexOf(m_c)));
		}
		// An empty sample gives a NaN minimum, so the comparison below fails and only a zero score
		// is rejected.
		double[] prevArray = ArrayUtils.toPrimitive((Double[]) prev.toArray(new Double[prev.size()]));
		Min min_v = new Min();
		double min = min_v.evaluate(prevArray);
		
		//compute the threshold for the fit of the current cell
		if(val==0){
			retVal=false;
		}
		else if(val < min){
			// This is the relative shortfall from the minimum. With min 0.8 and val 0.6 it is
			// 0.25, which is rejected when threshold is 0.2.
			double percent = (min-val)/min;
			if(percent>threshold){
				retVal=false;
			}
		}
	

		return retVal;
	}
	
		
	/*Can attach check: 
	 * when the sample cells of the cluster do not depend on each other, the cell
	 * cannot attach if a sample cell refers to it, or if the cell is a formula
	 * that refers to a sample cell*/
	private boolean canAttach(Cluster m_c, CellReference m_r, Cell cell){
		// When the first cells depend on one another, no check is made and the cell is always
		// attachable.
		boolean retVal = true;
		List first = m_c.getFirstCells();
		List<CellDependency> deps = new ArrayList<CellDependency>();
		Iterator it = first.iterator();
		//get the precedents of the sample cells of the current collection
		while(it.hasNext()){
			Cell c = (Cell) it.next();
			PrecedentCollector col =new PrecedentCollector(c);
			CellDependency dep = col.collect(true, true);
			if(dep != null)
				deps.add(dep);
		}
		
		if(isIndependent(deps)){
			ReferenceLookup lookup = new ReferenceLookup(m_r);
			Iterator it2 = deps.iterator();
			while(it2.hasNext()){
				//check whether a sample cell refers to the cell
				CellDependency dep = (CellDependency)it2.next();
				if(dep.precedentCells != null && lookup.contains(dep.precedentCells)){
					retVal = false;
					break;
				}
			}
	        if(cell.getCellType()== Cell.CELL_TYPE_FORMULA){
	        	Iterator it3 = first.iterator();
	        	//check whether the cell refers to a sample cell
	        	while(it3.hasNext()){
	        		Cell c = (Cell) it3.next();
	        		PrecedentCollector col =new PrecedentCollector(cell);
	    			CellDependency dep = col.collect(true, true);
	    			
	    			if(dep != null){
	    				List m_d = dep.precedentCells;
	    				ReferenceLookup look = new ReferenceLookup(new CellReference(c)); 
	    				if(m_d!=null && look.contains(m_d)){
	    				return false;
	    				}
	    			}
	    			
	    		} 	    		
	        }
		}
		return retVal;
	}
	
	/*Check if the cell is outside the row and column block of the given cells*/
	private static boolean isOutsideBounds(Cell cell, List first){
		
		// With no first cells there is no block, so every cell counts as outside.
		if (first.size() == 0){
			return true;
		}
		int highestColumn = ((Cell)first.get(0)).getColumnIndex();
		int lowestColumn = ((Cell)first.get(0)).getColumnIndex();
		int highestRow = ((Cell)first.get(0)).getRowIndex();
		int lowestRow = ((Cell)first.get(0)).getRowIndex();
		
		for (Iterator iter = first.iterator(); iter.hasNext();) {
			Cell element = (Cell) iter.next();
			if(element.getRowIndex()<lowestRow){
				lowestRow = element.getRowIndex();
			}
			else if(element.getRowIndex()>highestRow){
				highestRow = element.getRowIndex();
			}
			if(element.getColumnIndex()<lowestColumn){
				lowestColumn = element.getColumnIndex();
			}
			else if(element.getColumnIndex()>highestColumn){
				highestColumn = element.getColumnIndex();
			}
		}
		
		//range test sort of
		if (cell.getRowIndex()>=lowestRow
				&&cell.getRowIndex()<=highestRow
				&&cell.getColumnIndex()>=lowestColumn
				&&cell.getColumnIndex()<=highestColumn){
			return false;
		}
		
		return true;
	}

	private boolean matchesFormula(Cell cell, List first){
		
		boolean retVal=false;
		CellPosition pos = new CellPosition(cell.getRowIndex(), cell.getColumnIndex());
		SheetGrid grid = new SheetGrid(sheet);
		ExpressionEvaluator ev = new ExpressionEvaluator(grid, pos);
		Iterator it = first.iterator();
		while(it.hasNext()){
			Cell m_c = (Cell) it.next();
			if (m_c.getCellType()== Cell.CELL_TYPE_FORMULA){
				String m_s= m_c.getCellFormula().toUpperCase();
				// Formulas with absolute or sheet references, IF, ROUND, PRODUCT or any LOOKUP
				// variant are not evaluated and count as a match at once.
				boolean evaluable = !(m_s.contains("$") || m_s.contains("!") 
						|| m_s.contains("IF(") || m_s.contains("LOOKUP") 
						|| m_s.contains("ROUND") || m_s.contains("PRODUCT"));
				try{
					if(evaluable ==false)
					{
						retVal= true;
						break;
					}
					else	
					{
						// The sample formula is parsed at its own position but evaluated by an
						// evaluator created at the candidate cell's position.
						double test = ev.evaluate(new FormulaParser(new CellPosition(m_c.getRowIndex(), m_c.getColumnIndex()), 
								m_c.getCellFormula()).parse());
						// A result counts only when the evaluator stayed valid and at least one
						// reference was nonzero.
						if(ev.valid && ev.nonZeroRefs!=0){
							double value = cell.getNumericCellValue();
							double res = Math.abs(value-test);
							// A result matches within 0.001, or when the magnitudes differ by at
							// most 5%. A value of 200 accepts results from 190 to 210 in either
							// sign.
							if(res < .001){
								retVal=true;
								break;
							} else if(Math.abs(test)>= Math.abs(value)*.95
									&& Math.abs(test)<= Math.abs(value)*1.05){
								retVal=true;
								break;
							}
						}
					}
				}catch (Exception ex){
					// A failure after the evaluator became invalid skips this sample. Otherwise
					// the exception counts as a match.
					if (!ev.valid){
						continue;
					}
					retVal=true;
					break;
				}
				
			}	
		}
		return retVal;
	}
			
	
	//check that no dependency refers to the cell of another
	private static boolean isIndependent(List /*CellDependency*/ deps) {
		// Each dependency is taken out of the copy while the rest are checked against it, then put
		// back. An empty or single-entry list is independent.
		List temp =  new ArrayList();
		temp.addAll(deps);
		boolean res = true;
		Iterator i = deps.iterator();
		while (i.hasNext()) {
			CellDependency aDep = (CellDependency)i.next();
			
			// remove it while the other dependencies are checked against it
			temp.remove(aDep);
			
			//look for a remaining dependency that refers to this cell
			Iterator iter = temp.iterator();
			while(iter.hasNext()){
				CellDependency dep = (CellDependency)iter.next();
				if(dep.precedentCells == null){
					continue;
				}
				ReferenceLookup ret = new ReferenceLookup(new CellReference(aDep.cell));
				if(ret.contains(dep.precedentCells)){
				  res = false;
				  break;
				}
			}
			temp.add(aDep);
		}
		
		return res;
	}
	
	
	public static void printMethods(Map compToIL, Program program) {
		
		for (Node node : program.nodes) {
			
			Signature mcomp = (Signature) compToIL.get(node);
			StatementMapper ecomp = new StatementMapper(mcomp, node);
			
			
			String name = node.name;
			
			Statement[] instructions = ecomp.mapStatements();
			// Statement kinds not handled below leave a null entry, which is printed as "null".
			String[] fstatements = new String[instructions.length];

			for(int i = 0; i < instructions.length; i++){
				Statement instr = instructions[i];
				StatementKind kind = instr.kind;
				if (kind == StatementKind.STATE_GET) {
					fstatements[i] = "o" + i + " = state." + instr.args[0];
				} else if (kind == StatementKind.INPUT) {
					fstatements[i] = "o" + i + " = input." + instr.args[0];
				} else if (kind == StatementKind.COMPONENT) {
					fstatements[i] = "o" + i + " = " + formatStatement(instr.op, instr.args, instr.immediate);
				} else if (kind == StatementKind.STATE_SET) {
					fstatements[i] = "state." + instr.args[0] + " = o" + instr.args[1];
				} else if (kind == StatementKind.OUTPUT) {
					fstatements[i] = "ret o" + instr.args[0];
				}
			}
			
			System.out.println("Method "+name+" {");
			for(String stmt : fstatements) {
				System.out.println("    "+stmt);
			}
			System.out.println("}");
		}
	}
	
	private static String formatStatement(Op op, Integer[] inputs, Object immediate) {
		
		List<String> ins = new ArrayList<String>();
		
		// An identity op prints its immediate value instead of its inputs.
		if (op.getOpType() != OpKind.IDENTITY) {
			for(Integer i : inputs)
				ins.add("o"+i);
		}
		else {
			ins.add("" + SolverUtils.valueToString(immediate));
		}
		return op.format(ins.toArray(new String[0]));
	}
	
	
}
