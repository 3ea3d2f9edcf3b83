/*
 * Runs a batch experiment over a corpus of .xls workbooks: for every sheet of every workbook in
 * each subfolder of the input directory, it gathers formula cells, clusters them with several
 * methods, scores the clusters and flagged cells against ground-truth workbooks, and adds the
 * counts to per-sheet, per-folder and overall FileMetrics. Each workbook is parsed twice: the
 * first copy only supplies sheet names, while the second is analyzed, annotated with colors and
 * comments, and saved to an output tree. Folder and corpus statistics go to .xls reports, and
 * recall, precision, F1, overlap counts and timing go to a text result file.
 */
package spreadsheet.corpusProcessing;

import clustering.grouping.CellGrouper;

import cluster.Cluster;
import cluster.ClusterResult;
import cluster.ClusterResult2;
import cluster.SheetAnalyzer;

import cells.FileSource;

import formula.FormulaSimilarity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import spreadsheet.analysis.ClusterAnalyzer;
import spreadsheet.analysis.matrix.ClusterContext;
import spreadsheet.analysis.matrix.MatrixBuilder;
import spreadsheet.cellarray.detection.CellArrayDetector;
import spreadsheet.experiment.evaluation.CategoryStats;
import spreadsheet.experiment.evaluation.FileMetrics;
import spreadsheet.experiment.evaluation.PairScorer;
import spreadsheet.experiment.evaluation.ScoreCounter;
import spreadsheet.experiment.groundtruth.ColorCommentReader;
import spreadsheet.experiment.groundtruth.GroundTruthReader;
import spreadsheet.experiment.summary.ExperimentReportWriter;
import spreadsheet.formulacells.FormulaSheetUtil;

public class Main {
	/**
	 * Feature switches: cellArrayEnabled runs cell-array detection and its overlap with Stage II;
	 * clusteringEnabled runs the copy, logical and structural baselines and compares their smelly
	 * cells with Stage II; saveEnabled writes colors, comments and the annotated workbook.
	 */
	private static boolean cellArrayEnabled = true;
	private static boolean clusteringEnabled = true;
	private static boolean saveEnabled = true;
 	public static void main(String[] args) {
		// args[0] is required and must parse as a double; it is the threshold passed to Stage II
		// selection. For example "0.5" gives s = "para + 0.5", which goes into the result file
		// name and the output folder name.
		double para = Double.parseDouble(args[0]);
		String s = "para + " + para;
		int totalCount=0, totalProcessed=0;
		long start = System.currentTimeMillis();
		File resultFile;
		// The output location depends on the OS name; outside Windows the parameter string is part
		// of the result file name, so runs with different values write separate files.
		if(System.getProperty("os.name").toLowerCase().startsWith("windows")){
		resultFile = new File("C:\\Users\\demo\\Desktop\\result.txt");
		}else{
			resultFile = new File("/Users/tester/Spreadsheet/Result/" + s + "_result.txt");
		}
		// An earlier result file at the same path is removed so the report starts empty.
		if(resultFile.exists()){
			resultFile.delete();
		}
		try {
			resultFile.createNewFile();
			FileWriter fileWriter = new FileWriter(resultFile.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fileWriter);
			
			File dir;
			String resultExcel, groundTruth;
			if(System.getProperty("os.name").toLowerCase().startsWith("windows")){
			dir= new File("D:\\快盘\\研究内容\\CellCluster\\Ours\\EUSES\\Input");
			resultExcel = "D:\\快盘\\研究内容\\CellCluster\\Ours\\";	
			groundTruth = "C:/Users/demo/Desktop/GroundTruth/";
			}else{
			dir= new File("/Users/tester/Spreadsheet/data");
			resultExcel = "/Users/tester/Spreadsheet/Result";
			groundTruth = "/Users/tester/Spreadsheet/GroundTruth/";
			}
			
			final XlsFileFilter xlsFileFilter = new XlsFileFilter();
			//得到文件夹
			File[] folders = dir.listFiles(new DirectoryFilter());			
			// dirStat1 holds corpus-wide totals (overlap counts, structural outlier matches) and
			// is added as the last row of the overall report.
			FileMetrics dirStat1 = new FileMetrics("OverView");
		    List<FileMetrics> filesStat = new ArrayList<FileMetrics>();
		    
		    List<CategoryStats> smellStat1 = new ArrayList<CategoryStats>();
		    // These two accumulate smell classification across the whole corpus; their recall,
		    // precision and F1 are written to the text file at the end.
		    CategoryStats cellArrayStat3 = new CategoryStats("General Cell Array Smell");
		    CategoryStats stageIIStat3 = new CategoryStats("General stageII Smell");
		    // Ground-truth commented cells found in inconsistent logical and structural baseline
		    // clusters; they are cleared for each sheet before being refilled.
		    List inconCells = new ArrayList();
		    List inconStructureCells = new ArrayList();
		    // Holds the structural clusters of the current sheet; it is read only inside the
		    // clusteringEnabled block, after being set.
		    List<Cluster> selectedFSCluster = null;
		    
			//文件夹列表
			for(int i = 0; folders!=null && i<folders.length;i++){
				//得到满足筛选条件的文件
			    File folder = new File(folders[i].getPath());
				File[] files = folder.listFiles(xlsFileFilter);
				// Every listed file counts toward totalCount, but only files that finish without
				// an exception count as processed, so the two totals differ by the number of
				// failures.
				totalCount += files.length;
				
				// dirStat is this folder's row in the overall report; fileStats collects one
				// FileMetrics per sheet for the folder's detail report.
				FileMetrics dirStat = new FileMetrics(folders[i].getName());
			    dirStat.dirName = folders[i].getName();
			    List<FileMetrics> fileStats = new ArrayList<FileMetrics>();
				int fileCount = files.length;
				int processedCount = 0;
				int sheetCount = 0;
				
			    List<ScoreCounter> clusterStats = new ArrayList<ScoreCounter>();
			    List<CategoryStats> smellStats = new ArrayList<CategoryStats>();
			    
				// One ScoreCounter per clustering method; each is scored against the color groups
				// through scorePairs and added to clusterStats in this order once the folder is
				// done.
				ScoreCounter cellArrayStat = new ScoreCounter("Cell Array Clustering");
			    ScoreCounter copyStat = new ScoreCounter("Copy-Equivalence Clustering");
			    ScoreCounter logicStat = new ScoreCounter("Logical-Equivalence Clustering");
			    ScoreCounter structureStat = new ScoreCounter("Structural-Equivalence Clustering");
			    ScoreCounter stageIIStat = new ScoreCounter("Stage II Clustering");
			    
			    CategoryStats cellArrayStat1 = new CategoryStats("Cell Array Smell");
			    CategoryStats stageIIStat1 = new CategoryStats("stageII Smell");
				
				//读取excel文件
				for (File file : files) {
					// Any exception while handling a file is printed into the result file and the
					// loop moves on to the next file, skipping the processedCount increment.
					try {
						bw.write("########" + "Process '" + folders[i].getName() + "/" + file.getName() + "'" + "########");
						bw.newLine();
						System.out.print("########" + "Process '" + folders[i].getName() + "//" + file.getName() + "'" + "########");
				        FileSource fs = new FileSource(file.getAbsolutePath());
						// Two separate workbook objects are read from the same file: workbook
						// gives sheet indexes and names, and workbook2 is the one analyzed,
						// colored, commented and written out.
						InputStream stream1 = new FileInputStream(file);
						HSSFWorkbook workbook = new HSSFWorkbook(stream1);
						InputStream stream2 = new FileInputStream(file);
						HSSFWorkbook workbook2 = new HSSFWorkbook(stream2);
						String fileNameWithType;
						String fileName = file.getName();
						HSSFSheet sheet;
						//读取Excel的每一个表格
						for(int j=0;j<workbook.getNumberOfSheets();j++){
							String sheetName = workbook.getSheetAt(j).getSheetName();
							// The sheet is looked up by name in workbook2; sheets not found there
							// are skipped but still counted in sheetCount.
							if((sheet=workbook2.getSheet(sheetName))!=null){
							bw.write("----" + "Sheet '" + sheetName + "'" + "----");
							bw.newLine();
							System.out.println("----" + "Sheet '" + sheet.getSheetName() + "'" + "----");
							
							// resultExcel is changed to an output folder beside the input
							// directory, with the parameter string appended; the saved workbook
							// and the reports use this value.
							resultExcel = dir.getParent() + "/Output_POIProcess_20150821" + s;
							fileNameWithType = fileName + "." + sheetName;
							
							FileMetrics stat = new FileMetrics(fileNameWithType);
        		    		PairScorer metricStats = new PairScorer();
        		    		
							stat.fileName = fileName;
							stat.sheetName = sheetName;
        		    		
        		    		List<CategoryStats> categories = new ArrayList<CategoryStats>();
							
							// path2 holds the marked ground truth (color groups and commented
							// cells); path3 holds the sampled cell-array entries read further
							// down.
							String path2 = groundTruth + "ClusterMarked_files/" + folders[i].getName() + "/" + fileName;
							String path3 = groundTruth + "SampledFiles/" + folders[i].getName() + "/" + fileName;

							ColorCommentReader commentReader = new ColorCommentReader();
							commentReader.loadSheet(path2, sheetName);
							// colorGroups are the expected clusters and comments are the cells
							// marked as smelly; every scorer below compares against these.
							List colorGroups = commentReader.getColorGroups();
							List comments =commentReader.getCommentedCells();
							dirStat.groundTruthCells += comments.size();
							dirStat.groundTruthClusters += colorGroups.size();
							
							//提取formulasheet
							FormulaSheetUtil.collectFormulas(fs, j+1);
							Map formulaSheet = FormulaSheetUtil.formulaMap;
							dirStat.formulaCellCount += formulaSheet.size();

			    			if(clusteringEnabled){
								inconCells.clear(); inconStructureCells.clear(); // the baselines' smelly cells of this sheet only
								System.out.println("---- CP Clustering begin ----"); //Copy
								ClusterResult2 clusterResult1 = new ClusterResult2(formulaSheet, workbook2);
									List<Cluster> copy_piList = clusterResult1.getCpClusters();
									    copyStat.count += copy_piList.size();
									    metricStats.scorePairs(copyStat, copy_piList, colorGroups);
									System.out.println("----le begin----"); //Logic
									List<Cluster> logicClusters = clusterResult1.getLeClusters();
									    logicStat.count += logicClusters.size();
									    metricStats.scorePairs(logicStat, logicClusters, colorGroups);
									    // For each inconsistent logical cluster, only its cells
									    // that are also commented in the ground truth are kept
									    // through retainAll, giving the baseline's correctly
									    // flagged cells.
									    for(Cluster c : logicClusters){	
											List cells1 = c.resolveReferences(c, -1);
											c.resolveCells(sheet, c, -1);
													
											if(FormulaSheetUtil.isInconsistent(c)){
												cells1.retainAll(comments);
												inconCells.addAll(cells1);
											}
									}
									System.out.println("----se begin---"); //Structure
										selectedFSCluster = clusterResult1.getSeClusters();
											structureStat.count += selectedFSCluster.size();
											metricStats.scorePairs(structureStat, selectedFSCluster, colorGroups);
											for(Cluster c : selectedFSCluster){	
												List cells1 = c.resolveReferences(c, -1);
												c.resolveCells(sheet, c, -1);
														
												if(FormulaSheetUtil.isInconsistent(c)){
													cells1.retainAll(comments);
													inconStructureCells.addAll(cells1);
												}
										}
							    }
								
								/// Stage I Cluster
								System.out.println("---- Stage I clustering begin ----"); 
								List<Cluster> clusters = new ArrayList<Cluster>();
					    		List<Cluster> selectedCluster = new ArrayList<Cluster>();
					    		
					    		if(formulaSheet.size()>1){
					    			CellGrouper cellGrouper = new CellGrouper(formulaSheet);
									if(formulaSheet.size()>0){
										clusters = cellGrouper.group(new FormulaSimilarity(workbook2));
										System.out.println("---- Stage I finished ----");
										Cluster clusterI;
										// Null entries from the grouper are removed through the
										// iterator; the rest have their references and cells
										// resolved in mode 1 before analysis.
										for(Iterator it=clusters.iterator();it.hasNext();){
											//Process each cluster
			                				clusterI = (Cluster)it.next();
			                				if(clusterI==null){
			                					it.remove();
											}else{
			                					clusterI.resolveReferences(clusterI, 1);
												clusterI.resolveCells(sheet, clusterI, 1);
				            				}								
										}
										
										// If the analyzer yields candidates, Stage II builds a
										// ClusterContext and a position matrix; otherwise the else
										// branch colors a single cluster.
										ClusterAnalyzer formulaSheetAnalyzers = new ClusterAnalyzer(sheet, clusters);
				            			formulaSheetAnalyzers.analyze(null);
			                			List candidate = formulaSheetAnalyzers.getCandidates();
			                			int clusterNumberI = formulaSheetAnalyzers.getClusters().size();
			                			dirStat.stageIClusters += clusterNumberI;
			                			List cellsII_stageII = new ArrayList();
			                			if(candidate!=null && !candidate.isEmpty()){
			                				ClusterContext context = new ClusterContext();
			                				context.setClusters(formulaSheetAnalyzers.getClusters());
			                				context.setInputCells(formulaSheetAnalyzers.getInputCells());
			                				context.setLabels(formulaSheetAnalyzers.getLabels());
			                				
			                				formulaSheetAnalyzers.getFirstCells();
											formulaSheetAnalyzers.getFirstReferences();
			                				
											formulaSheetAnalyzers.computeCells();
			                				formulaSheetAnalyzers.computeReferences();
			                				
			                				context.setRows(formulaSheetAnalyzers.getRows());			                				
         		    		    			// The matrix is built from the context's labels,
         		    		    			// clusters and rows; computeCorrelation turns it into
         		    		    			// the similarity matrix used for selection.
         		    		    			MatrixBuilder sheetMatrix = new MatrixBuilder(context.getLabels(),context.getClusters());
         		    		    			RealMatrix positions = sheetMatrix.build(context.getRows());
			                				
											///Stage II
											System.out.println("---- Stage II begin ----");
											List firstCells = formulaSheetAnalyzers.getFirstCells();
											List firstReference = formulaSheetAnalyzers.getFirstReferences();
											SheetAnalyzer sheetAnalyzers = new SheetAnalyzer(context, sheet);
        		    		    			
        		    		    			RealMatrix similars = sheetAnalyzers.computeCorrelation(positions);
        		    		    			ScoreCounter stage2_1 = new ScoreCounter("Stage-II Clustering");
        		    		    			if(firstReference!=null && !firstReference.isEmpty()){
        		    		    			    selectedCluster = sheetAnalyzers.selectClusters(similars, firstCells, firstReference, para);
        		    		    			} else {
        		    		    				selectedCluster = clusters;
        		    		    			}
											// Counts selected clusters that isInconsistent flags;
											// the count goes into totalSmellyClusters for the
											// sheet and the folder.
											int stage2_exception = 0;
											for(Cluster cluster : selectedCluster){
												cluster.resolveReferences(cluster, 2);
												cluster.resolveCells(sheet, cluster, 2);
												cluster.getCells();
												if(FormulaSheetUtil.isInconsistent(cluster)){
													stage2_exception++;
													}
												}
											stat.totalClusters += selectedCluster.size();
											stat.totalSmellyClusters += stage2_exception;
											dirStat.totalClusters += selectedCluster.size();
											dirStat.totalSmellyClusters += stage2_exception;

											stageIIStat.count += selectedCluster.size();

				        		    		if(saveEnabled){
				        		    			FormulaSheetUtil.colorGroups(selectedCluster, sheet);//颜色标识
				        		    		}
				        		    		if(clusteringEnabled){
				        		    		    	// Collects commented ground-truth cells inside
				        		    		    	// inconsistent Stage II clusters, the same way as
				        		    		    	// for the baselines, so the three sets can be
				        		    		    	// compared.
				        		    		    	List cells = new ArrayList();
													for(Cluster cluster : selectedCluster){	
														if(FormulaSheetUtil.isInconsistent(cluster)){
															List cells1 = cluster.resolveReferences(cluster, -1);
															cells1.retainAll(comments);
															cells.addAll(cells1);
														}
													 }
													// Matched, extra and missed against the copy
													// baseline: with inconCells {A1,A2,A3} and cells
													// {A2,A3,B1}, matched is 2, extra 1 and missed 1.
													List exc = new ArrayList(inconCells);
													exc.retainAll(cells);
													int copy_piDetectedCount = exc.size();
													int FPCount = cells.size() - copy_piDetectedCount;
													int copy_piMissedCount = inconCells.size() - copy_piDetectedCount;
													dirStat.cpMatched += copy_piDetectedCount;
													dirStat.cpExtra += FPCount;
													dirStat.cpMissed += copy_piMissedCount;
													
													List exc2 = new ArrayList(inconStructureCells);
													exc2.retainAll(cells);
													int structureDetectedCount = exc2.size();
													int structureFPCount = cells.size() - structureDetectedCount;
													int structureMissedCount = inconStructureCells.size() - structureDetectedCount;
													dirStat.seMatched += structureDetectedCount;
													dirStat.seExtra += structureFPCount;
													dirStat.seMissed += structureMissedCount;
													
													// The structural clusters are also run through
													// ClusterResult; the commented cells among its
													// result cells are counted by countMatches and added
													// to seOutlierNumber.
													ClusterResult clusterResult = new ClusterResult(sheet, selectedFSCluster, context.getRows());
													clusterResult.analyze(formulaSheet);
													metricStats.countMatches(comments, clusterResult.cells);
													dirStat1.seOutlierNumber += metricStats.matchCount;
				        		    		}

				        		    		CategoryStats sheetStage2 = new CategoryStats("Sheet StageII");
				        		    		
											// ClusterResult over the Stage II clusters yields the
											// flagged cells; their count adds to the sample counts
											// at corpus, folder and sheet level.
											ClusterResult clusterResult = new ClusterResult(sheet, selectedCluster, context.getRows());
											clusterResult.analyze(formulaSheet);
											List resultCells = clusterResult.cells;										
			        		    			stageIIStat3.sampleCount += clusterResult.cells.size();
			        		    			stageIIStat1.sampleCount += clusterResult.cells.size();
			        		    			sheetStage2.sampleCount += clusterResult.cells.size();
											metricStats.scorePairs(stageIIStat, selectedCluster, colorGroups);
											// classifyCells runs only when both result cells and
											// comments are non-empty; its returned cells feed the
											// overlap with cell arrays, otherwise cellsII_stageII
											// stays empty.
											if(resultCells!=null & !resultCells.isEmpty() && comments!=null && !comments.isEmpty()){
							        		    	cellsII_stageII = metricStats.classifyCells(stageIIStat3,stageIIStat1, sheetStage2, resultCells, comments);
					        		    	} 
											
				        		    		if(saveEnabled){
				        		    			FormulaSheetUtil.addComments(workbook2, sheet, resultCells);
				        		    		}
				        		    		categories.add(sheetStage2);
			        		    		}else{
				        		    	    // With no candidates, the first formula cell key
				        		    	    // becomes a single cluster so the sheet still gets
				        		    	    // colored.
				        		    	    clusterI = new Cluster((String) formulaSheet.keySet().iterator().next());
											clusters.add(clusterI);
				        		    		if(saveEnabled){
				        		    			FormulaSheetUtil.colorGroups(clusters, sheet);
				        		    		}
											
										}									
										//CA部分
					        			if(cellArrayEnabled){
											System.out.println("---- CA clustering begin ----");
					                    	CategoryStats CAStat2 = new CategoryStats("Shee CA");
		
											// Detected cell arrays are scored against the color
											// groups; separately, sampled ground-truth entries
											// from path3 are classified against the comments.
											CellArrayDetector cadDetector= new CellArrayDetector(sheet);
											List cellArrays = cadDetector.findCellArrays();
											
											cellArrayStat.count += cellArrays.size();
										    metricStats.scorePairs(cellArrayStat, cellArrays, colorGroups);
											
											GroundTruthReader groundTruthReader = new GroundTruthReader();
											groundTruthReader.load(path3, sheetName);
											List cellsII_ca = new ArrayList();
											if(groundTruthReader.entries!=null & !groundTruthReader.entries.isEmpty() && comments!=null && !comments.isEmpty()){
													cellsII_ca = metricStats.classifyCells(cellArrayStat3, cellArrayStat1, CAStat2, groundTruthReader.entries, comments);
										    } 
											cellArrayStat3.sampleCount += groundTruthReader.entries.size();
										 	cellArrayStat1.sampleCount += groundTruthReader.entries.size();
						        		    CAStat2.sampleCount += groundTruthReader.entries.size();
	
											categories.add(CAStat2);
											stat.setCategories(categories);
						        
							        		// Overlap between Stage II and cell-array smells: with
							        		// {C1,C2} and {C2,C3}, overlap is 1, overCA is 1 and
							        		// caOverUs is 1.
							        		List dupCells = new ArrayList(cellsII_stageII);
							        		dupCells.retainAll(cellsII_ca);
							        		int overlap = dupCells.size();
							        		int overCA = cellsII_stageII.size() - overlap;
							        		int caOverUs = cellsII_ca.size() - overlap;
							        			dirStat1.overlappingSmell += overlap;
							        			dirStat1.overCaSmell += overCA;
							        			dirStat1.caOverOurSmell += caOverUs;
											
										}
									}
								}
							fileStats.add(stat);
							}
							sheetCount++;
							System.out.println("---Finished Analysis---");
							
						}
					    
					    String tempName = file.getName();
		        		String tempFolder = file.getParentFile().getName();
		        		String tempFolder1 = file.getParentFile().getParentFile().getName();
		        		File outFilePath = new File(resultExcel + "/" + tempFolder1 + "/" + tempFolder);
						if(!outFilePath.exists()){
							outFilePath.mkdirs();
		        		}
						String path = outFilePath.getAbsolutePath() + "/" + tempName;
			            if(saveEnabled){
		                FileOutputStream fout =new FileOutputStream(path);
		        		workbook2.write(fout);
		        		fout.close();}

						bw.write("Sheets processed:" + sheetCount);
						bw.newLine();

						processedCount++;
						System.out.println("--- Finished output ---");
					} catch (FileNotFoundException e) {
						e.printStackTrace(new PrintWriter(bw));
					} catch (IOException e) {
						e.printStackTrace(new PrintWriter(bw));
					}catch (Exception e) {
						e.printStackTrace(new PrintWriter(bw));
					}
				}
				
				//写文件的报告
			    clusterStats.add(cellArrayStat);
			    clusterStats.add(copyStat);
			    clusterStats.add(logicStat);
			    clusterStats.add(structureStat);
			    clusterStats.add(stageIIStat);
			   
			    smellStats.add(cellArrayStat1);
			    smellStats.add(stageIIStat1);
		
		        dirStat.sheetCount += sheetCount;
		        dirStat.processedFileCount += processedCount;
		        totalProcessed += processedCount;
		        dirStat.fileCount += fileCount;
		        dirStat.setCategories(smellStats);
		        dirStat.setScoreCounters(clusterStats);
		        filesStat.add(dirStat);
		        if(!fileStats.isEmpty()){
					ExperimentReportWriter writer = new ExperimentReportWriter();
					writer.writeReport(fileStats, resultExcel + "/" + folders[i].getName() + "-StatisticsDetails.xls");
					
				}
				
			}
			// Corpus-level smell stats are attached to dirStat1, which is added after all folder
			// rows.
			smellStat1.add(cellArrayStat3);
			smellStat1.add(stageIIStat3);
			dirStat1.setCategories(smellStat1);
			filesStat.add(dirStat1);
			bw.newLine();
			bw.write("Cell Array");
        	bw.newLine();
        	// For cell arrays and then Stage II, recall, precision and F1 are written in that
        	// order, one per line.
        	bw.write(cellArrayStat3.getRecall() + "");
        	bw.newLine();
        	bw.write(cellArrayStat3.getPrecision() + "");
        	bw.newLine();
        	bw.write(cellArrayStat3.getF1Score() + "");
        	bw.newLine();
			bw.write("StageII");
        	bw.newLine();
			bw.write(stageIIStat3.getRecall() + "");
        	bw.newLine();
			bw.write(stageIIStat3.getPrecision() + "");
        	bw.newLine();
			bw.write(stageIIStat3.getF1Score() + "");
        	bw.newLine();
			bw.write("SEOutlierNumber: "+ dirStat1.seOutlierNumber + "");
        	bw.newLine();
			bw.write("overLappingSmell: "+ dirStat1.overlappingSmell + "");
        	bw.newLine();
			bw.write("CAoverOurSmell: "+ dirStat1.caOverOurSmell + "");
        	bw.newLine();
        	bw.write("overCASmell: "+ dirStat1.overCaSmell + "");
        	
			if(!filesStat.isEmpty()){
				ExperimentReportWriter writer = new ExperimentReportWriter();
				writer.writeReport(filesStat, resultExcel + "-Statistics.xls");
			}

			long end = System.currentTimeMillis();
			bw.newLine();
			// Elapsed time is reported in whole seconds because of the integer division.
			bw.write("Total Time: " + (end - start)/1000 + "s");
        	bw.newLine();
			bw.write("Total Excel: " + (totalCount));
        	bw.newLine();
			bw.write("Total Processed Excel: " + (totalProcessed));
        	bw.newLine();
			
			bw.close();
			} catch (Throwable e2) {
				// Any Throwable from the run, including IOException from the result file, leaves
				// main unchecked through rethrow.
				throw rethrow(e2);
			}
	}    

	// Rethrows any exception, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original exception is thrown unchanged; the
		// RuntimeException return type lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}

}
