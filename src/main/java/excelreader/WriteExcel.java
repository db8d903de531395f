/*
 * Writes the planning results as .xls files. The first is a copy of the input workbook, with each
 * order's plan size and count filled into the two columns after the input columns. The second is a
 * new tedarik workbook that lists each plan entry and each order. Both go through two helpers that
 * update an existing cell or add a new one. An exception while writing the copy means writeTedarik
 * is never called.
 */
package excelreader;

import com.google.common.collect.ArrayListMultimap;

import data.Constraints;
import data.Karton2d;
import data.PlanKarton;
import data.PlanTabaka;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import jxl.CellType;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class WriteExcel {
	
	/**
	 * This is the source workbook that is copied into planFile, so the written plan keeps the
	 * input rows.
	 */
	private String planInputFile;
	private String planFile;
	private String tedarikFile;

	public void setOutputFiles(String inputFile, String outputPlanFile, String outputTedarikFile)
	{
		this.planInputFile = inputFile;
		this.planFile = outputPlanFile;
		this.tedarikFile = outputTedarikFile;
	}

	/**
	 * Rows are addressed by siparisNo. The loss line goes one row below the highest order row
	 * touched. A BiffException or WriteException is thrown on as an IOException, so a plan or
	 * tedarik file that could not be written is not taken for written.
	 */
	public void writeResults(List<PlanTabaka> thePlan, ArrayListMultimap<Integer, PlanKarton> combinationList, double grandLoss) throws IOException
	{
		File inputWorkbook = new File(planInputFile);
		Workbook w;
		int maxSiparisNo = 0;
		try
		{
			w = Workbook.getWorkbook(inputWorkbook);
			File outputWorkBook = new File(planFile);
			// createWorkbook with a source workbook copies its sheets, so the input file is not
			// changed and all edits go to planFile.
			WritableWorkbook copy = Workbook.createWorkbook(outputWorkBook, w);
			// Get the first sheet
			WritableSheet sheet = copy.getSheet(0);

			for(PlanTabaka pt: thePlan)
			{
				for(PlanKarton pk: pt.tabakaIcerigi)
				{
					for(Karton2d karton: pk.kartonlar)
					{
						String content;
						// Status "X" writes sizes with one decimal, for example 120.0X80.5. Any
						// other status truncates them, giving 120X80.
						if(pt.status == "X")
						{
							content = String.format("%.1f",pt.planEn) + "X" + String.format("%.1f",pt.planBoy);
						}
						else
						{
							content = (int) pt.planEn + "X" + (int) pt.planBoy;
						}

						// Every karton in a plan entry gets the same size text and the entry's
						// adet, written at the karton's own row, siparisNo.
						writeKarton2dStringInfo(sheet, content , Constraints.EXCEL_COLUMNS, karton.siparisNo);
						writeKarton2dNumberInfo(sheet, pk.adet, Constraints.EXCEL_COLUMNS + 1, karton.siparisNo);
						if(karton.siparisNo > maxSiparisNo)
						{
							maxSiparisNo =karton.siparisNo;
						}
					}
				}
			}
			
			// Update sheet with unplanned orders
			Iterator<PlanKarton> remaining = combinationList.values().iterator();
			while(remaining.hasNext())
			{
				PlanKarton planBos = remaining.next();
				// Only single-lane entries have both plan columns set to empty text, at the row of
				// their first karton. Other remaining entries are left as they are.
				if(planBos.kanalSayisiBoy == 1 && planBos.kanalSayisiEn == 1)
				{
					Karton2d kartonBos = planBos.kartonlar.get(0);
					writeKarton2dStringInfo(sheet, "", Constraints.EXCEL_COLUMNS, kartonBos.siparisNo);
					writeKarton2dStringInfo(sheet, "", Constraints.EXCEL_COLUMNS + 1, kartonBos.siparisNo);
					if(kartonBos.siparisNo > maxSiparisNo)
					{
						maxSiparisNo =kartonBos.siparisNo;
					}
				}
			}
			
			// For example, if the highest siparisNo is 12, the loss label goes in column 0 and
			// grandLoss in column 1 of row 13.
			int maxRowNum = maxSiparisNo+1;
			writeKarton2dStringInfo(sheet, "Fire(%)" , 0, maxRowNum);
			writeKarton2dNumberInfo(sheet, grandLoss, 1, maxRowNum);
			
			copy.write();
			copy.close();
			w.close();
		} catch (BiffException e)
		{
			System.out.println("Could not write to file, make sure it is in 97-2003 Excel compatibility format:");
		    System.out.println(planFile);
		    throw new IOException(e);
		} catch (RowsExceededException e)
		{
			e.printStackTrace();
			throw new IOException(e);
		} catch (WriteException e)
		{
			e.printStackTrace();
			throw new IOException(e);
		}
		
		writeTedarik(thePlan, combinationList);
		
	}

	/**
	 * A non-empty cell is cast to Label and its text is replaced, so such a cell must already hold
	 * text. An empty cell gets a new Label.
	 */
	private void writeKarton2dStringInfo(WritableSheet sheet, String content, int column, int row) throws RowsExceededException, WriteException 
	{
		WritableCell cell = sheet.getWritableCell(column, row);
		if(cell.getType() != CellType.EMPTY)
		{
			Label label = (Label) cell;
			label.setString(content);
		}
		else
		{
			Label label = new Label(column, row, content);
			sheet.addCell(label);
		}
	}
	
	/**
	 * The same rule applies to numbers: a non-empty cell must already be a Number for it to be
	 * updated in place.
	 */
	private void writeKarton2dNumberInfo(WritableSheet sheet, double content, int column, int row) throws RowsExceededException, WriteException 
	{
		WritableCell cell = sheet.getWritableCell(column, row);
		if(cell.getType() != CellType.EMPTY)
		{
			jxl.write.Number number = (jxl.write.Number) cell;
			number.setValue(content);
		}
		else
		{
			jxl.write.Number number = new jxl.write.Number(column, row, content);
			sheet.addCell(number);
		}
	}
	
	/**
	 * Creates a new workbook at tedarikFile instead of copying the input, and writes two blocks
	 * side by side in its only sheet.
	 */
	private void writeTedarik(List<PlanTabaka> thePlan, ArrayListMultimap<Integer, PlanKarton> combinationList) throws IOException
	{
		try
		{
			WritableWorkbook copy = Workbook.createWorkbook(new File(tedarikFile));
			copy.createSheet("tedarik", 5);
			
			// Get the first sheet
			WritableSheet sheet = copy.getSheet(0);
			int sumRow = 0;
			for(PlanTabaka pt: thePlan)
			{
				// Columns 0 to 4 get one summary row per plan entry, filled from that entry's
				// first karton only.
				boolean rowWritten = false;
				for(PlanKarton pk: pt.tabakaIcerigi)
				{
					for(Karton2d karton: pk.kartonlar)
					{
						if(!rowWritten)
						{
							writeKarton2dStringInfo(sheet, karton.siparisKodu, 0, sumRow);
							writeKarton2dNumberInfo(sheet, pt.planEn, 1, sumRow);
							writeKarton2dNumberInfo(sheet, pt.planBoy, 2, sumRow);
							writeKarton2dNumberInfo(sheet, pt.planAdet, 3, sumRow);
							writeKarton2dStringInfo(sheet, pt.status, 4, sumRow);
							rowWritten = true;
						}
						// Columns 6 to 10 get one row per karton, placed at its siparisNo so it
						// lines up with the plan file rows. Column 5 stays blank.
						writeKarton2dStringInfo(sheet, karton.siparisKodu, 6, karton.siparisNo);
						writeKarton2dNumberInfo(sheet, pt.planEn, 7, karton.siparisNo);
						writeKarton2dNumberInfo(sheet, pt.planBoy, 8, karton.siparisNo);
						writeKarton2dNumberInfo(sheet, pk.adet, 9, karton.siparisNo);
						writeKarton2dStringInfo(sheet, pt.status, 10, karton.siparisNo);
						
					}
				}
				// sumRow advances for every plan entry, so an entry with no kartons leaves a blank
				// summary row.
				sumRow++;
			}
				
			copy.write();
			copy.close();
		} catch (RowsExceededException e)
		{
			e.printStackTrace();
			throw new IOException(e);
		} catch (WriteException e)
		{
			e.printStackTrace();
			throw new IOException(e);
		}
		
		
		
	}
}
