/*
 * Drives ExcelFileOperate over .xls and .xlsx workbooks in a temporary folder. The tests cover
 * opening or creating a workbook, writing new sheets or appending to and replacing a numbered one,
 * reading sheets, row ranges and row counts, and reading cached formula results. Most tests run
 * once for each suffix through the open helper, so both workbook formats must behave the same.
 * Sheet and row numbers passed to the reader start at 1, and the header row counts as row 1.
 */
package com.taltatro.file.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.exception.FileException;
import com.taltatro.file.excel.excelrdict.FileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelFileOperateTest {

	/**
	 * Column names handed to every read. The one-per-column maps returned by readFileLine use
	 * these names as keys.
	 */
	private static final List<String> HEADER = Arrays.asList("name", "code");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 每行以逗号分隔各列 */
	private static List<List<String>> rows(String... lines) {
		// Each argument is split on commas, so "bbb" yields a one-cell row and "name,code" a
		// header row.
		List<List<String>> rows = new ArrayList<List<String>>();
		for (String line : lines) {
			rows.add(new ArrayList<String>(Arrays.asList(line.split(","))));
		}
		return rows;
	}

	private ExcelFileOperate open(String suffix) throws Exception {
		return ExcelFileOperate.getInstance(folder.getRoot().getPath(), "book" + suffix);
	}

	@Test
	public void opensOrCreatesWorkbooksJudgedByTheirBytes() throws Exception {
		for (String suffix : Arrays.asList(".xls", ".xlsx")) {
			File file = new File(folder.getRoot(), "book" + suffix);
			ExcelFileOperate operate = open(suffix);
			assertTrue(file.exists());
			// A newly created file must already report the type that matches its suffix.
			assertEquals(suffix.equals(".xls") ? FileType.XLS_DOC : FileType.XLSX_DOCX, operate.getFileType());
			assertSame(operate, ExcelFileOperate.getInstance(file.getPath()));
			assertSame(operate, ExcelFileOperate.getInstance(file));
		}
		File text = folder.newFile("text.xlsx");
		// This file has an .xlsx suffix but plain text inside, and it must still be refused. The
		// suffix alone is not enough to open a file.
		Files.write(text.toPath(), "not a workbook".getBytes("UTF-8"));
		for (String path : Arrays.asList(new File(folder.getRoot(), "a.txt").getPath(), text.getPath())) {
			try {
				ExcelFileOperate.getInstance(path);
				fail(path + " opened");
			} catch (FileException e) {
			}
		}
	}

	@Test
	public void writesANewSheetOrAppendsToTheLast() throws Exception {
		for (String suffix : Arrays.asList(".xls", ".xlsx")) {
			ExcelFileOperate operate = open(suffix);
			// True with a name adds a new sheet. False with a null name appends to the last sheet,
			// so "ccc,3" ends up under "bbb,2" in sheet 2.
			operate.writeFile(true, "first", rows("name,code", "aaa,1"));
			operate.writeFile(true, "second", rows("name,code", "bbb,2"));
			operate.writeFile(false, null, rows("ccc,3"));
			assertEquals(rows("name,code", "aaa,1"), operate.readFileContent(1, HEADER, true));
			assertEquals(rows("name,code", "bbb,2", "ccc,3"), operate.readFileContent(2, HEADER, true));
		}
	}

	@Test
	public void writesSheetNAppendingOrReplacing() throws Exception {
		for (String suffix : Arrays.asList(".xls", ".xlsx")) {
			ExcelFileOperate operate = open(suffix);
			// A null index still creates the first sheet. Index 3, beyond the single sheet that
			// then exists, produces sheet 2 rather than a gap.
			operate.writeFile(null, "first", rows("name,code", "aaa,1"), true);
			operate.writeFile(1, null, rows("bbb,2"), true);
			operate.writeFile(3, "second", rows("ccc,3"), true);
			assertEquals(rows("name,code", "aaa,1", "bbb,2"), operate.readFileContent(1, HEADER, true));
			assertEquals(rows("ccc,3"), operate.readFileContent(2, HEADER, true));
			assertEquals(1, operate.getLineNum(2));
			operate.writeFile(2, null, rows("ddd,4", "eee,5"), false);
			// Replace mode clears the sheet before writing. After the second call only "fff,6" is
			// left, and the count of 1 shows the two earlier rows are gone.
			operate.writeFile(2, null, rows("fff,6"), false);
			assertEquals(rows("fff,6"), operate.readFileContent(2, HEADER, true));
			assertEquals(1, operate.getLineNum(2));
		}
	}

	@Test
	public void readsRowsLinesAndCounts() throws Exception {
		for (String suffix : Arrays.asList(".xls", ".xlsx")) {
			ExcelFileOperate operate = open(suffix);
			operate.writeFile(true, "sheet", rows("name,code", "aaa,1", "bbb", "ccc,3"));
			// The short "bbb" row reads back padded with an empty code, so every row has one entry
			// per header column.
			assertEquals(Arrays.asList(Arrays.asList("aaa", "1"), Arrays.asList("bbb", ""), Arrays.asList("ccc", "3")),
					operate.readFileContent(1, HEADER, false));
			// Row 4 counts the header as row 1, which makes it the "ccc,3" row, and it is also the
			// last row.
			assertEquals(rows("ccc,3"), operate.readFileLineToLast(1, HEADER, 4));
			// Rows 2 to 3 come back as lists of single-entry maps, one map per column keyed by the
			// header name.
			List<List<Map<String, String>>> lines = operate.readFileLine(HEADER, 2, 3);
			assertEquals(2, lines.size());
			assertEquals(Arrays.asList(Collections.singletonMap("name", "aaa"), Collections.singletonMap("code", "1")), lines.get(0));
			assertEquals(Collections.singletonMap("code", ""), lines.get(1).get(1));
			assertEquals(4, operate.getLineNum(1));
		}
	}

	@Test
	public void refusesToWriteAMissingFile() throws Exception {
		ExcelFileOperate operate = open(".xls");
		// The file behind a cached operator is removed, and both write forms must then throw
		// FileException instead of recreating it.
		operate.getTargetFile().delete();
		try {
			operate.writeFile(true, "sheet", rows("aaa,1"));
			fail("missing file written");
		} catch (FileException e) {
		}
		try {
			operate.writeFile(1, "sheet", rows("aaa,1"), true);
			fail("missing file written");
		} catch (FileException e) {
		}
	}

	@Test
	public void readsFormulaResultsAndErrors() throws Exception {
		for (Workbook book : Arrays.asList(new HSSFWorkbook(), new XSSFWorkbook())) {
			Row row = book.createSheet().createRow(0);
			row.createCell(0).setCellFormula("1+1");
			row.createCell(1).setCellFormula("1/0");
			// evaluateAll stores computed results in the cells. The reader is expected to return
			// them: 1+1 as "2.0" and 1/0 as its error text "#DIV/0!".
			book.getCreationHelper().createFormulaEvaluator().evaluateAll();
			File file = folder.newFile("formula" + (book instanceof HSSFWorkbook ? ".xls" : ".xlsx"));
			OutputStream os = new FileOutputStream(file);
			book.write(os);
			os.close();
			assertEquals(rows("2.0,#DIV/0!"), ExcelFileOperate.getInstance(file).readFileContent(1, HEADER, true));
		}
	}

	@Test
	public void sampleWritesTheSheet() throws Exception {
		// The sample main program is expected to write two rows into this fixed path. The file is
		// deleted first so the sample must create it, and again in finally whatever the outcome.
		File file = new File("F:\\1.xls");
		file.delete();
		try {
			com.zalvorix.test.Test.main(null);
			assertEquals(rows("aaa,0001", "bbb,0002"), ExcelFileOperate.getInstance(file).readFileContent(1, HEADER, true));
		} finally {
			file.delete();
		}
	}
}
