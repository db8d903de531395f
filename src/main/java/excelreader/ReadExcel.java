/*
 * Reads the first sheet of an .xls workbook with JExcelApi into a list of Karton2d orders, one for
 * each row whose first cell is text, and keeps the sheet row index with each order.
 */
package excelreader;

import data.Constraints;
import data.Karton2d;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.CellType;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ReadExcel {
	
	private String inputFile;
	
	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	public List<Karton2d> read() throws IOException
	{
		File inputWorkbook = new File(inputFile);
		Workbook w;
		List<Karton2d> siparisler = new ArrayList<Karton2d>();
		double[] cellContent;
		String cellIdCode = null;
		try
		{
			w = Workbook.getWorkbook(inputWorkbook);
			// Get the first sheet
			Sheet sheet = w.getSheet(0);
			// Loop over all rows and the first EXCEL_COLUMNS columns
			
			boolean flag = false;
			// The sheet row index j is passed into each Karton2d built for that row.
			for (int j = 0; j < sheet.getRows(); j++) {
				// Each row starts from zeros, so a blank cell is not filled from the row above.
				cellContent = new double[4];
				for (int i = 0; i < Constraints.EXCEL_COLUMNS; i++) {
					Cell cell = sheet.getCell(i, j);
					CellType type = cell.getType();
					// Numbers from column 1 onward go to cellContent[i-1]. A LABEL cell in any
					// column sets cellIdCode, and a later label replaces an earlier one.
					if(type == CellType.NUMBER && i > 0)
					{
						cellContent[i-1] = ((NumberCell) cell).getValue();
						flag = true;
					}
					else if (type == CellType.LABEL)
					{
						cellIdCode = cell.getContents();
						flag = true;
					}
					else if(i == 0)
					{
						// A first cell that is not text, such as a number or a blank, ends the row
						// with flag still false, so no order is added for it.
						break;
					}
				}
				
				if(flag)
				{
					// The last two values are cast to int, which truncates them, so 12.7 becomes
					// 12.
					siparisler.add(new Karton2d(j, cellIdCode, cellContent[0], cellContent[1],(int) cellContent[2], (int) cellContent[3]));
				}
				flag = false;
			}
			w.close();
		} catch (BiffException e)
		{
			System.out.println("Could not read file, make sure it is in 97-2003 Excel compatibility format:");
		    System.out.println("plan.xls");
		    throw new IOException(e);
		}
		return siparisler;
	}
}
