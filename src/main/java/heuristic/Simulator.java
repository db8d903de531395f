/*
 * Runs CanH once for each combination of total, contribution and tercih loss limits, which are set
 * through the static Constraints fields before each run. It keeps the complete result with the
 * lowest grandLoss below MAX_ALLOWED_SWEEP_LOSS. Every other result goes to a ranked list of at
 * most three incomplete results. writeOutput then writes the plan, tedarik and detail files to a
 * report folder next to the input. If no complete result was found, it uses the first incomplete
 * result instead.
 */
package heuristic;

import data.Constraints;
import data.Karton2d;
import data.Printer;

import excelreader.WriteExcel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Simulator {
	
	/**
	 * These hold the sweep values, filled by prepareSimulationParameters. maxContributionLossList
	 * is rebuilt for each maxLoss.
	 */
	private List<Double> maxLossList = new ArrayList<Double>();
	private List<Double> maxContributionLossList = new ArrayList<Double>();
	private List<Double> maxTercihLossList = new ArrayList<Double>();
	/**
	 * Holds the limits that produced minResult, in the order total, contribution, tercih.
	 * prepareSimulationParameters must add its three entries before set is called on them.
	 */
	private List<Double> bestConstraints = new ArrayList<Double>();

	public void runSimulation(List<Karton2d> siparisler, String inputFile, boolean useIncrementalFilePath) throws IOException
	{
		// Because minLoss starts at the threshold, only a complete result strictly below it can
		// become minResult.
		double minLoss = Constraints.MAX_ALLOWED_SWEEP_LOSS;
		CanH minResult = null;
		List<CanH> incompleteResults = new ArrayList<CanH>();
		
		prepareSimulationParameters();
		
		long simStartTime = System.currentTimeMillis();
		
		for (Double maxLoss: maxLossList)
		{
			prepareContributionLossList(maxLoss);
			
			for(Double maxContributionLoss: maxContributionLossList)
			{
				for(Double maxTercihLoss: maxTercihLossList)
				{
					Constraints.MAX_TOTAL_LOSS = maxLoss;
					Constraints.MAX_CONTRIBUTED_LOSS = maxContributionLoss;
					Constraints.MAX_TERCIH_LOSS = maxTercihLoss;
					
					CanH heur = new CanH();
					heur.run(siparisler);

					// A size of 0 or less means no orders were left unplanned.
					if(heur.grandLoss < minLoss && heur.combinationList.size() <= 0)
					{
						minResult = heur;
						minLoss = minResult.grandLoss;
						bestConstraints.set(0, maxLoss);
						bestConstraints.set(1, maxContributionLoss);
						bestConstraints.set(2, maxTercihLoss);
					}
					else
					{
						insertToIncomplete(incompleteResults, heur);
					}
					
					// Stop this sweep once a good enough result exists and 180 seconds have passed
					if(minLoss < Constraints.MAX_ALLOWED_SWEEP_LOSS && (System.currentTimeMillis()-simStartTime)/1000.0 > 180)
					{
						// break leaves only the tercih loop. Later iterations of the outer loops
						// still start, run one CanH each, and break again, because the condition
						// stays true.
						break;
					}
				}
			}
		}
		
		writeOutput(minResult, incompleteResults, inputFile, useIncrementalFilePath);
	}
	
	private void prepareSimulationParameters()
	{
		// The upper bounds are exclusive: a minimum of 2 and a maximum of 5 give 2.0, 3.0 and 4.0.
		for(int i = Constraints.SIM_LOSS_MIN; i < Constraints.SIM_LOSS_MAX; i++)
		{
			maxLossList.add(new Double(i));
		}
		
		for(int j = Constraints.SIM_LOSS_TERCIH_MIN; j < Constraints.SIM_LOSS_TERCIH_MAX; j++)
		{
			maxTercihLossList.add(new Double(j));
		}
		
		for(int k = 0; k < 3; k++)
		{
			bestConstraints.add(0.0);
		}
	}
	
	private void prepareContributionLossList(double maxLoss)
	{
		maxContributionLossList = new ArrayList<Double>();
		
		maxContributionLossList.add(new Double(Constraints.SIM_LOSS_CONTRIBUTION_ORIGIN));
		
		// The cast is applied before the division, so this is integer division. For example,
		// maxLoss 7 with origin 1 gives 6/2 = 3, and the list becomes 1, 3, 6, 7.
		int midVal = (int) (maxLoss-Constraints.SIM_LOSS_CONTRIBUTION_ORIGIN)/2;
		
		if(midVal != Constraints.SIM_LOSS_CONTRIBUTION_ORIGIN)
		{
			maxContributionLossList.add(new Double(midVal));
		}
		
		int prevVal = (int) (maxLoss-1.0);
		
		if(prevVal > midVal && prevVal < maxLoss)
		{
			maxContributionLossList.add(new Double(prevVal));
		}
		
		maxContributionLossList.add(maxLoss);
	}
	
	private void printGrandMinimum(CanH minResult)
	{
		Printer.printThePlan(minResult.thePlanEquivalents);
		System.out.println("--------------------------------------------");
		System.out.println("Toplam Fire(%): "+minResult.grandLoss);
		Printer.printRemaining(minResult.combinationList);
	}
	
	private void printGrandMinimumToFile(CanH minResult, String outputFileName) throws FileNotFoundException
	{
		File outFile = new File(outputFileName);
		// A FileNotFoundException from opening the writer passes up to the caller of
		// runSimulation.
		PrintWriter outPwrt = new PrintWriter(outFile);
		Printer.printThePlanToFile(minResult.thePlanEquivalents, minResult.combinationList, minResult.grandLoss, outPwrt);
		outPwrt.close();
	}
	
	private void writeOutput(CanH minResult, List<CanH> incomplete, String inputFile, boolean useIncrementalFilePath) throws IOException
	{
		Path inputPath = Paths.get(inputFile);
		Path parent = inputPath.getParent();
		
		File reportDir=new File(parent.toString()+File.separator+"report");
		try{
		    // mkdir returns false when the folder already exists, and that result is ignored. Only
		    // a thrown exception stops the output.
		    reportDir.mkdir(); 
		    } 
		    catch(Exception ex){
		        System.out.println("No permission to create directories.");
		        return;
		    }   

		String inputFileName = inputPath.getFileName().toString();
		String outputFilePlan;
		String outputFileTedarik;
		String outputFileDetay;
		if(useIncrementalFilePath)
		{
			// split takes a regex and keeps the text before the first .xls, so plan1.xls gives
			// plan1_plan.xls. Optimizer.buildFileNames uses the same rule.
			String outputFilePlanName = inputFileName.split("\\.xls")[0] + "_plan.xls";
			String outputFileTedarikName = inputFileName.split("\\.xls")[0] + "_tedarik.xls";
			String outputFileDetayName = inputFileName.split("\\.xls")[0] + "_detay.txt";
			
			outputFilePlan = reportDir.getPath() + File.separator + outputFilePlanName;
			outputFileTedarik = reportDir.getPath() + File.separator + outputFileTedarikName;
			outputFileDetay = reportDir.getPath() + File.separator + outputFileDetayName;
		}
		else
		{
			outputFilePlan = reportDir.getPath() + File.separator + "plan.xls";
			outputFileTedarik = reportDir.getPath() + File.separator + "tedarik.xls";
			outputFileDetay = reportDir.getPath() + File.separator + "detay.txt";
		}
		
		WriteExcel we = new WriteExcel();
		we.setOutputFiles(inputFile, outputFilePlan, outputFileTedarik);
		if(minResult != null )
		{
			we.writeResults(minResult.thePlanEquivalents,minResult.combinationList,minResult.grandLoss);
		}
		else
		{
			// Every result that did not become minResult went to insertToIncomplete, including
			// complete ones at MAX_ALLOWED_SWEEP_LOSS or more.
			minResult = incomplete.get(0);
			System.out.println(inputPath.getFileName() + " incompletely planned, remaining count "+minResult.combinationList.size());
			we.writeResults(minResult.thePlanEquivalents,minResult.combinationList,minResult.grandLoss);
		}
		System.out.println("Loss: "+minResult.grandLoss);
		// If no complete result was found, bestConstraints still holds its starting 0.0 entries.
		System.out.println("Internal Parameters: "+bestConstraints.get(0)+", "+bestConstraints.get(1)+", "+bestConstraints.get(2));
		printGrandMinimumToFile(minResult, outputFileDetay);
	}

	private void insertToIncomplete(List<CanH> incompleteResults,
			CanH currentResult) {
		
		// Setting the bound to the old size stops the loop from comparing the result with its own
		// appended copy.
		int maxAllowedIncomplete = 3;
		if(incompleteResults.size() < maxAllowedIncomplete)
		{
			maxAllowedIncomplete = incompleteResults.size();
			incompleteResults.add(currentResult);
		}
		
		for(int i = 0; i < maxAllowedIncomplete; i++)
		{
			CanH anyIncompleteResult = incompleteResults.get(i);
			// A result with no more remaining orders and lower loss than entry i is inserted at i
			// once, and the last entry is dropped to keep the size.
			if(currentResult.combinationList.size() <= anyIncompleteResult.combinationList.size() && currentResult.grandLoss < anyIncompleteResult.grandLoss)
			{
				// For example, [A] holds A with 2 remaining at loss 5, and C arrives with 1
				// remaining at loss 4. C is appended, giving [A, C], then inserted at 0 and the
				// last copy dropped, leaving [C, A]. When the list is full, a result that beats no
				// entry is discarded.
				incompleteResults.add(i, currentResult);
				incompleteResults.remove(incompleteResults.size()-1);
				break;
			}
		}
	}

}
