package heuristic;

import data.Constraints;

import excelreader.ReadExcel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

public class Optimizer {
	
	public static void main(String[] args) {
		
		testPlanXls();
		
	}
	

	private static void testPlanXls() {
		long startTime = System.currentTimeMillis();
		ReadExcel test = new ReadExcel();
		String fullPath = "plan.xls";
		// The absolute path is needed because the output code takes getParent() of it, which is
		// null for a bare "plan.xls".
		File inputFile = new File(fullPath);
		test.setInputFile(inputFile.getAbsolutePath());
		
		Simulator sim = new Simulator();
		try {
			sim.runSimulation(test.read(), inputFile.getAbsolutePath(), true);
		} catch (IOException ioE) {
			System.out.println("Check plan.xls is in folder!");
		}
		
		long endTime = System.currentTimeMillis();
		System.out.println("Run Time: " + (endTime - startTime)+ "ms.");
		
	}

	/**
	 * Plans every file in the sample file's folder separately. Each file gets its own Simulator,
	 * because a Simulator's parameter lists only grow.
	 */
	private static void testAll()
	{
		String parentPathSampleFile = "D://Dropbox/Business/Karton Planlama/18 Subat Planlar/plan1Kalite2.xls";
		try {
		Path parent = Paths.get(parentPathSampleFile).getParent();
		File parentDir = new File(parent.toUri());
		
	    for (File file : parentDir.listFiles())
	    {
	        if (file.isFile())
	        {
	        	Simulator sim = new Simulator();
	        	ReadExcel test = new ReadExcel();
	    		String fullPath = file.getAbsolutePath();
				test.setInputFile(fullPath);
				long startTime = System.currentTimeMillis();
				sim.runSimulation(test.read(), fullPath, true);
				long endTime = System.currentTimeMillis();
				System.out.println("Run Time: " + (endTime - startTime)+ "ms.");
	        }
	    }
		}
		catch (IOException ioE) {
			System.out.println("Check plan.xls is in folder!");
		}
	}
	
	private static void optimizeTest()
	{
		Optimizer op = new Optimizer();
		
		String fullPath = "D://Dropbox/Business/Karton Planlama/18 Subat Planlar/plan.xls";
		String[] parameters = new String[1];
		parameters[0] = fullPath;
		op.optimize(parameters);
	}
	
	/**
	 * Sets parameter values for planning.
	 * @param min_adet_kombinasyon value for Constraints.MIN_ADET_KOMBINASYON.
	 * @param min_adet value for Constraints.MIN_ADET.
	 * @param min_adet_tercih value for Constraints.MIN_ADET_TERCIH.
	 * @param min_metre value for Constraints.MIN_METRE.
	 * @param kilo_modu value for Constraints.KILO_MODU.
	 * @param min_kilo value for Constraints.MIN_KILO.
	 * @param min_kilo_tercih value for Constraints.MIN_KILO_TERCIH.
	 * @param m2kg value for Constraints.m2kg.
	 */
	public void setParameters(int min_adet_kombinasyon, int min_adet, int min_adet_tercih, int min_metre, boolean kilo_modu, int min_kilo, int min_kilo_tercih, double m2kg)
	{
		// These are static fields, so the values apply to every later run in this JVM until they
		// are set again.
		Constraints.MIN_ADET_KOMBINASYON = min_adet_kombinasyon;
		Constraints.MIN_ADET = min_adet;
		Constraints.MIN_ADET_TERCIH = min_adet_tercih;
		Constraints.MIN_METRE = min_metre;
		Constraints.KILO_MODU = kilo_modu;
		Constraints.MIN_KILO = min_kilo;
		Constraints.MIN_KILO_TERCIH = min_kilo_tercih;
		Constraints.m2kg = m2kg;
	}
	
	/**
	 * Only KILO_MODU changes here. Every other Constraints value keeps whatever it last held.
	 */
	public void setDefaultParameters(boolean kilo_modu)
	{
		Constraints.KILO_MODU = kilo_modu;
	}
	
	/**
	 * Optimizes plans based on data read from the .xls input file.
	 * @param args String array whose first element is the path to the .xls plan file.
	 * @return array containing three Strings: the .xls plan output file, the .xls tedarik file and the detailed .txt file,
	 * or null when the input could not be read or the reports could not be written.
	 */
	public String[] optimize(String[] args)
	{
			ReadExcel test = new ReadExcel();
			test.setInputFile(args[0]);
			Simulator sim = new Simulator();
			try {
				sim.runSimulation(test.read(), args[0], true);
			} catch (IOException ioE) {
				System.out.println("Check plan.xls is in folder!");
				return null;
			}
			// Uses the same naming rule as Simulator.writeOutput with the incremental flag set, so
			// the names match the written files.
			return buildFileNames(args[0],true);
	}
	
	/**
	 * Example: "D:/p/plan1.xls" gives report/plan1_plan.xls, report/plan1_tedarik.xls and
	 * report/plan1_detay.txt beside the input. The input path must have a parent folder.
	 */
	public static String[] buildFileNames(String inputFile, boolean useIncrementalFilePath)
	{
		Path inputPath = Paths.get(inputFile);
		Path parent = inputPath.getParent();
		
		File reportDir=new File(parent.toString()+File.separator+"report");

		String inputFileName = inputPath.getFileName().toString();
		String outputFilePlan;
		String outputFileTedarik;
		String outputFileDetay;
		if(useIncrementalFilePath)
		{
			// split takes a regex, so the dot is escaped to cut the name before the first ".xls".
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
		
		String[] fileNames = new String[3];
		fileNames[0] = outputFilePlan;
		fileNames[1] = outputFileTedarik;
		fileNames[2] = outputFileDetay;
		
		return fileNames;
	}

	private static StringBuffer genHash(String src)
	{
		try {
			  // Returns the MD5 digest as 32 lowercase hex characters, or null if hashing throws.
			  // getBytes uses the platform default charset.
			  MessageDigest md = MessageDigest.getInstance("MD5");
			  md.update(src.getBytes());
			  byte[] byteData = md.digest();
			  StringBuffer hexString = new StringBuffer();
		    	for (int i=0;i<byteData.length;i++) {
		    		String hex=Integer.toHexString(0xff & byteData[i]);
			   	     // Pads single-digit bytes, e.g. 0x0a becomes "0a" rather than "a", to keep
			   	     // two characters per byte.
			   	     if(hex.length()==1) hexString.append('0');
			   	     	hexString.append(hex);
			    	}
			    return hexString;
			  } catch (Exception ex) {}
			return null;
	}
	
}
