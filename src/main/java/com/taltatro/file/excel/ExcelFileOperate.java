/*
 * Wraps one spreadsheet file on disk and reads or writes its rows through Apache POI, first
 * creating an empty .xls or .xlsx workbook if the path does not exist. Instances are kept in a
 * static list, and getInstance hands back a cached object when its stored absolute path equals the
 * requested one. The synchronized write methods lock on that shared object. Reads open the file,
 * pick the HSSF or XSSF model from the stored file type, walk rows in a 1-based range and turn
 * each cell into text through getValue. Writes load the whole workbook into memory, add rows as
 * string cells and save it back over the same file.
 */
package com.taltatro.file.excel;

import com.taltatro.date.DateUtil;
import com.taltatro.date.enums.DateEnum;
import com.taltatro.exception.FileException;
import com.taltatro.file.excel.excelrdict.FileType;
import com.taltatro.file.excel.excelrdict.FileTypeJudge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * All fields are set once in the private constructor, so an instance is bound to one file and one
 * format for its lifetime.
 */
public class ExcelFileOperate implements Serializable{
    
    private static final long serialVersionUID = 8583929414778265436L;
    
    /**
     * Lookup cache shared by every getInstance overload and guarded by their static
     * synchronization; entries are only ever added, never removed.
     */
    private static List<ExcelFileOperate> files = new ArrayList<ExcelFileOperate>();
    
    // 目标文件
    private File targetFile;
    // 获取文件名
    private String fileName;
    // 获取文件绝对路径
    private String fileFullUrl;
    // 获取文件存储目录路径
    private String fileUrl;
    
    // 文件类型
    private FileType fileType;
    
    public FileType getFileType() {
        return fileType;
    }

    /**
     * The argument has '/' replaced with File.separator before it is compared against each cached
     * absolute path; on a miss getObject builds the instance, which is then cached.
     */
    public static synchronized ExcelFileOperate getInstance(String fileFullUrl) throws IOException {
        for (ExcelFileOperate obj : files) {
            if (obj.getFileFullUrl().equals(fileFullUrl.replace("/", File.separator))) {
                return obj;
            }
        }
        ExcelFileOperate obj = getObject(fileFullUrl);
        files.add(obj);
        return obj;
    }
    
    public static synchronized ExcelFileOperate getInstance(String fileUrl,String fileName) throws IOException {
        // Joins directory and name with the platform separator, e.g. "data/out" and "a.xls" on
        // Windows give "data\out\a.xls", which is then matched and cached like the single-string
        // overload.
        String fileFullUrl = fileUrl.replace("/", File.separator) + File.separator + fileName;
        for (ExcelFileOperate obj : files) {
            if (obj.getFileFullUrl().equals(fileFullUrl)) {
                return obj;
            }
        }
        ExcelFileOperate obj = getObject(fileFullUrl);
        files.add(obj);
        return obj;
    }

    /**
     * Matches on targetFile.getPath() as given, and on a miss builds the instance from that same
     * path string.
     */
    public static synchronized ExcelFileOperate getInstance(File targetFile) throws IOException {
        for (ExcelFileOperate obj : files) {
            if (obj.getFileFullUrl().equals(targetFile.getPath())) {
                return obj;
            }
        }
        ExcelFileOperate obj = getObject(targetFile.getPath());
        files.add(obj);
        return obj;
    }

    /**
     * Writes an empty workbook of the requested format to url; any exception during creation or
     * writing is reported as false instead of being thrown, and the stream is closed in finally.
     */
    private static boolean createFile(FileType fileType, String url) throws IOException {
        OutputStream os = null;
        Workbook book = null;
        try {
            if (fileType.equals(FileType.XLS_DOC)) {
                book = new HSSFWorkbook();
            } else if (fileType.equals(FileType.XLSX_DOCX)) {
                book = new XSSFWorkbook();
            }
            os = new FileOutputStream(url);
            book.write(os);
        } catch (Exception e) {
            return false;
        } finally {
            if (os != null) {
                os.close();
            }
        }
        return true;
    }

    /**
     * A missing file is first created, with the format taken from its extension: "report.xlsx"
     * yields suffix ".xlsx" and XLSX_DOCX. A path with no dot makes lastIndexOf return -1, so
     * substring throws before any FileException.
     */
    private static ExcelFileOperate getObject(String fileFullUrl) throws IOException {
        File file = new File(fileFullUrl);
        if (!file.exists()) {
            String suffix = fileFullUrl.substring(fileFullUrl.lastIndexOf("."));
            FileType fileType = null;
            if (suffix.equals(".xls")) {
                fileType = FileType.XLS_DOC;
            } else if (suffix.equals(".xlsx")) {
                fileType = FileType.XLSX_DOCX;
            } else {
                StringBuffer error = new StringBuffer().append("XLSFileOperate throw IOException：File type error！");
                throw new FileException(error.toString());
            }
            boolean flag = createFile(fileType, fileFullUrl);
            if (!flag) {
                StringBuffer error = new StringBuffer().append("XLSFileOperate throw IOException：Create file error！");
                throw new FileException(error.toString());
            }
        }
        // Whether the file existed or was just created, FileTypeJudge.getType must report XLS_DOC
        // or XLSX_DOCX; that result becomes fileType, which later chooses between the HSSF and
        // XSSF code paths.
        if (FileTypeJudge.getType(fileFullUrl) != null
                && (FileTypeJudge.getType(fileFullUrl).equals(FileType.XLS_DOC) || FileTypeJudge.getType(fileFullUrl)
                        .equals(FileType.XLSX_DOCX))) {
            return new ExcelFileOperate(file, FileTypeJudge.getType(fileFullUrl));
        } else {
            StringBuffer error = new StringBuffer()
                    .append("XLSFileOperate throw IOException： target file not belong xls or xlsx file");
            throw new FileException(error.toString());
        }
    }

    /**
     * Private, so getObject is the only way an instance is built; stored paths are absolute, which
     * is what the cache lookups compare against.
     */
    private ExcelFileOperate(File targetFile,FileType fileType) {
        this.fileFullUrl = targetFile.getAbsolutePath();
        this.fileName    = targetFile.getName();
        this.fileUrl     = targetFile.getParent();
        this.targetFile  = targetFile;
        this.fileType    = fileType;
    }

    public File getTargetFile() {
        return targetFile;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileFullUrl() {
        return fileFullUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }
    
    /**
     * Reads the first sheet, header row included, between 1-based lines startLine and lastLine
     * inclusive. Each row becomes a list of single-entry maps pairing header.get(j) with cell j,
     * e.g. header [id, name] gives [{id=..}, {name=..}].
     */
    public List<List<Map<String, String>>> readFileLine(List<String> header,int startLine,int lastLine) throws IOException{
        List<List<Map<String, String>>> resultList = new ArrayList<List<Map<String, String>>>();
        for (List<String> line : readFileContent(startLine, lastLine, null, header, true)) {
            List<Map<String, String>> lineMsg = new ArrayList<Map<String, String>>();
            for (int j = 0; j < header.size(); j++) {
                lineMsg.add(Collections.singletonMap(header.get(j), line.get(j)));
            }
            resultList.add(lineMsg);
        }
        return resultList;
    }
    
    /**
     * Reads sheet numSheet (1-based, null meaning the first) from its first row to its last.
     */
    public List<List<String>> readFileContent(Integer numSheet,List<String> header,boolean isIncludeHeader) throws IOException{
    	return readFileContent(null,null,numSheet,header,isIncludeHeader);
    }
    
    /**
     * Core reader shared by the public read methods. The number of columns read per row equals
     * header.size(); the header names themselves are not used here. Rows that POI reports as
     * absent are skipped, so the result can hold fewer lines than the range spans.
     */
    private List<List<String>> readFileContent(Integer startLine,Integer lastLine,Integer numSheet,List<String> header,boolean isIncludeHeader) throws IOException{
    	// 默认读取第一页
    	if(numSheet==null){
    		numSheet = new Integer(1);
    	}else if(numSheet<1){
    		StringBuffer error = new StringBuffer(this.getClass().getName())
    				.append(".readFileContent throw IOException：")
    				.append("the parameter of numSheet must bigger 1, but this parameter is ")
    				.append(numSheet);
    		throw new FileException(error.toString());
    	}
    	// 默认从第一行开始读取
		if(startLine==null){
			startLine = new Integer(1);
		}
		// 默认读取到最后一行
		if(lastLine==null){
			// With no upper limit the loop is bounded only by the sheet's last row index.
			lastLine = Integer.MAX_VALUE;
		}
    	List<List<String>> content = new ArrayList<List<String>>();
        InputStream is = new FileInputStream(targetFile);
        if(fileType.equals(FileType.XLS_DOC)){
            HSSFWorkbook hssfWorkbook = new HSSFWorkbook(is);
            // Read the Sheet
        	HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(numSheet-1);
            if (hssfSheet == null) {
            	return null;
            }
            // Read the Row
            for (int rowNum = startLine-1; rowNum <= hssfSheet.getLastRowNum() && rowNum < lastLine; rowNum++) {
                if(!isIncludeHeader){
                    if(rowNum==0){
                        continue;
                    }
                }
                HSSFRow hssfRow = hssfSheet.getRow(rowNum);
                if (hssfRow != null) {
                    
                    List<String> lineMsg = new ArrayList<String>();
                    for (int j = 0; j < header.size(); j++) {
                        // A cell missing from the row comes back null and getValue turns it into
                        // "", keeping every line exactly header.size() entries long.
                        lineMsg.add(getValue(hssfRow.getCell(j)));
                    }
                    content.add(lineMsg);
                }
            }
        }else{
            XSSFWorkbook xssfWorkbook = new XSSFWorkbook(is);
            // Read the Sheet
        	XSSFSheet xssfSheet = xssfWorkbook.getSheetAt(numSheet-1);
            if (xssfSheet == null) {
            	return null;
            }
            // Same 1-based to 0-based range rule as the .xls branch.
            for (int rowNum = startLine-1; rowNum <= xssfSheet.getLastRowNum() && rowNum < lastLine; rowNum++) {
                if(!isIncludeHeader){
                    if(rowNum==0){
                        continue;
                    }
                }
                XSSFRow xssfRow = xssfSheet.getRow(rowNum);
                if (xssfRow != null) {
                    List<String> lineMsg = new ArrayList<String>();
                    for (int j = 0; j < header.size(); j++) {
                        lineMsg.add(getValue(xssfRow.getCell(j)));
                    }
                    content.add(lineMsg);
                }
            }
        }
        if (is != null) {
            is.close();
        }
        return content;
    }
    
    /**
     * Reads from 1-based line lineNumber through the sheet's last row, with the header row
     * included when lineNumber is 1; lineNumber below 1 throws FileException.
     */
    public List<List<String>> readFileLineToLast(Integer numSheet,List<String> header,int lineNumber) throws IOException{
    	if(lineNumber<1){
    		StringBuffer error = new StringBuffer(this.getClass().getName())
    				.append(".readFileLineToLast throw IOException：")
    				.append("the parameter of lineNumber must bigger 1, but this parameter is ")
    				.append(lineNumber);
    		throw new FileException(error.toString());
    	}
    	return this.readFileContent(lineNumber, null, numSheet, header, true);
    }
    
    /**
     * Returns the last row index plus one, so gaps count: rows used only at indices 0 and 4 give
     * 5. Any failure while opening or parsing is rethrown as a plain Exception without message or
     * cause.
     */
    public int getLineNum(Integer numSheet) throws Exception{
        // 默认读取第一页
    	if(numSheet==null){
    		numSheet = new Integer(1);
    	}else if(numSheet<1){
    		StringBuffer error = new StringBuffer(this.getClass().getName())
    				.append(".getLineNum throw IOException：")
    				.append("the parameter of numSheet must bigger 1, but this parameter is ")
    				.append(numSheet);
    		throw new FileException(error.toString());
    	}
    	InputStream is = null;
    	try{
    		is = new FileInputStream(targetFile);
    	    if(fileType.equals(FileType.XLS_DOC)){
        		HSSFWorkbook hssfWorkbook = new HSSFWorkbook(is);
        		// Read the Sheet
        		HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(numSheet-1);
        		if (hssfSheet == null) {
        			return 0;
        		}
        		return hssfSheet.getLastRowNum()+1;
        	}else{
        		XSSFWorkbook xssfWorkbook = new XSSFWorkbook(is);
        		// Read the Sheet
        		XSSFSheet xssfSheet = xssfWorkbook.getSheetAt(numSheet-1);
        		if (xssfSheet == null) {
        			return 0;
        		}
        		return xssfSheet.getLastRowNum()+1;
        	}
    	}catch(Exception e){
    		throw new Exception();
    	}finally {
    		if (is != null) {
        		is.close();
        	}
    	}
    }

    /**
     * With isNewSheet true, adds a sheet and writes from its first row; otherwise appends after
     * the last row of the last sheet in the workbook. Every value is stored as a string cell.
     */
    public synchronized void writeFile(boolean isNewSheet,String sheetName,List<List<String>> content) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(targetFile);
            Workbook book;
            if (fileType.equals(FileType.XLS_DOC)) {
                book = new HSSFWorkbook(is);
            } else {
                book = new XSSFWorkbook(is);
            }
            int sheetNum = book.getNumberOfSheets();
            // The default name uses the current sheet count, e.g. a workbook with 2 sheets gets
            // "sheet2".
            sheetName = (sheetName == null ? "sheet" + sheetNum : sheetName);
            Sheet sheet = null;
            if(isNewSheet){
                sheet = book.createSheet(sheetName);
            }else{
                sheet = book.getSheetAt(sheetNum-1);
            }
            // Appending continues just after the existing data: a last row index of 9 makes
            // writing start at index 10.
            int rowNum = isNewSheet ? 0 : sheet.getLastRowNum() + 1;
            
            Row row;
            Cell cell;
            
            System.out.println(DateUtil.getDateString(new Date(), DateEnum.yyyy_MM_dd_hh_mm_ss) 
            		+ " writing content size： " + content.size());
            // 每次写入首行后将其从列表中移除
            for (int i = 0; i < content.size(); ) {
                row = sheet.createRow(rowNum++);
                int j = 0;
                for (String lineMsg : content.get(i)) {
                    cell = row.createCell(j++);
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    cell.setCellValue(lineMsg);
                }
                content.remove(0);
            }
            // The output stream is opened only after the workbook is fully in memory, because
            // opening it truncates the file that was just read.
            os = new FileOutputStream(targetFile);
            os.flush();
            book.write(os);
        } catch (FileNotFoundException e) {
            StringBuffer error = new StringBuffer(getClass().getName()).append(".writeFile throw IOException：").append(e.getMessage());
            throw new FileException(error.toString());
        } catch (DataFormatException e) {
            e.printStackTrace();
        } finally {
            if(os!=null){
                os.close();
            }
            if(is!=null){
                is.close();
            }
        }
    }

    /**
     * numSheet is 1-based: an existing sheet is appended to, or cleared first when isAppend is
     * false; any larger number adds one new sheet at the end; null delegates to the overload that
     * always creates a new sheet. The caller's content list is emptied as rows are written.
     */
    public synchronized void writeFile(Integer numSheet, String sheetName, List<List<String>> content, boolean isAppend)
            throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(targetFile);
            Workbook book;
            if(numSheet!=null){
	            if (fileType.equals(FileType.XLS_DOC)) {
	                book = new HSSFWorkbook(is);
	            } else {
	                book = new XSSFWorkbook(is);
	            }
	            // 获取sheet页总数
	            int totalSheet = book.getNumberOfSheets();
	            Sheet sheet = null;
	            int rowNum = 0;
	            // The default name is the next ordinal, e.g. 3 existing sheets give "sheet4"; it
	            // is only used when a new sheet is created.
	            sheetName = (sheetName == null ? "sheet" + (totalSheet + 1) : sheetName);
	            // 判断是否为新的工作sheet
	            if (numSheet > totalSheet) {
	                sheet = book.createSheet(sheetName);
	            } else {
	                sheet = book.getSheetAt(numSheet - 1);
	                rowNum = sheet.getLastRowNum() + 1;
	            }
	            // 判断是否需要清除原内容
	            if (!isAppend) {
	                // Null rows are gaps in the sheet and are skipped; afterwards rowNum is reset
	                // so the new content starts at the top of the cleared sheet.
	                for (int i = 0; i <= sheet.getLastRowNum(); i++) {
	                    if (sheet.getRow(i) != null) {
	                        sheet.removeRow(sheet.getRow(i));
	                    }
	                }
	                rowNum = 0;
	            }
	            Row row;
	            Cell cell;
	            System.out.println(DateUtil.getDateString(new Date(), DateEnum.yyyy_MM_dd_hh_mm_ss) 
	            		+ " content size： " + content.size());
	            // 每次写入首行后将其从列表中移除
	            for (int i = 0; i < content.size(); ) {
	                row = sheet.createRow(rowNum);
	                int j = 0;
	                for (String lineMsg : content.get(i)) {
	                    cell = row.createCell(j++);
	                    cell.setCellType(Cell.CELL_TYPE_STRING);
	                    cell.setCellValue(lineMsg);
	                }
	                rowNum++;
	                content.remove(0);
	            }
	            
	            os = new FileOutputStream(targetFile);
	            book.write(os);
	            os.flush();
            }else{
            	writeFile(true, sheetName, content);
            }
        } catch (FileNotFoundException e) {
            StringBuffer error = new StringBuffer(getClass().getName()).append(".writeFile throw IOException：").append(e.getMessage());
            throw new FileException(error.toString());
        } catch (DataFormatException e) {
            e.printStackTrace();
        } finally {
            if(os!=null){
                os.close();
            }
            if(is!=null){
                is.close();
            }
        }
    }

    /**
     * A null cell reads as "". Formula cells use their cached result type, so the last computed
     * value is returned rather than the formula text. Numbers go through String.valueOf(double),
     * so 42 becomes "42.0" and date cells come out as serial numbers.
     */
    private String getValue(HSSFCell hssfCell) {
        if (hssfCell == null) {
            return "";
        }
        int cellType = hssfCell.getCellType() == hssfCell.CELL_TYPE_FORMULA ? hssfCell.getCachedFormulaResultType() : hssfCell.getCellType();
        if (cellType == hssfCell.CELL_TYPE_BOOLEAN) {
            return String.valueOf(hssfCell.getBooleanCellValue());
        } else if (cellType == hssfCell.CELL_TYPE_NUMERIC) {
            return String.valueOf(hssfCell.getNumericCellValue());
        } else if (cellType == hssfCell.CELL_TYPE_ERROR) {
            return FormulaError.forInt(hssfCell.getErrorCellValue()).getString();
        } else {
            return String.valueOf(hssfCell.getStringCellValue());
        }
    }

    /**
     * Same conversion as the .xls version, but a null cell is handled through the caught
     * NullPointerException. Any other exception also yields "", so read errors in a single cell
     * never stop a row.
     */
    private String getValue(XSSFCell xssfCell) {
        try {
            int cellType = xssfCell.getCellType() == xssfCell.CELL_TYPE_FORMULA ? xssfCell.getCachedFormulaResultType() : xssfCell.getCellType();
            if (cellType == xssfCell.CELL_TYPE_BOOLEAN) {
                return String.valueOf(xssfCell.getBooleanCellValue());
            } else if (cellType == xssfCell.CELL_TYPE_NUMERIC) {
                return String.valueOf(xssfCell.getNumericCellValue());
            } else if (cellType == xssfCell.CELL_TYPE_ERROR) {
                return xssfCell.getErrorCellString();
            } else {
                return String.valueOf(xssfCell.getStringCellValue());
            }
        }catch (NullPointerException e) {
        	return "";
        }catch (Exception e) {
        	return "";
        }
    }
}
