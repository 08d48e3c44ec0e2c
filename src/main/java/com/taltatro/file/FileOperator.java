/*
 * Wraps one text file per instance and keeps instances in a static list keyed by absolute path, so
 * getInstance returns the existing object for a known path and otherwise creates the file on disk
 * if needed. Reads go line by line with 1-based numbering, or as 20480-byte chunks that the
 * byte-list writeFile can write back unchanged. Copy, move and delete act on the wrapped file, and
 * only deleteFile removes an instance from the list. Line reads use FileReader's platform default
 * charset, while the string write encodes UTF-8. I/O failures surface as FileException, while
 * moveFile and deleteFile report failure as false.
 */
package com.taltatro.file;

import com.taltatro.exception.FileException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作相关类(操作文本文件)
 *
 */
public class FileOperator implements Serializable{

	
	private static final long serialVersionUID = -627664780490435159L;
	
	//使用 List 维护此操作类
	private static List<FileOperator> files = new ArrayList<FileOperator>();
	
	/**
	 * The File handed to the constructor, possibly relative; every read, write, copy, move and
	 * delete goes through it.
	 */
	private File targetFile;
	
	/**
	 * Name part of the path; copyFile uses it as the default target name and moveFile keeps it at
	 * the destination.
	 */
	private String fileName;
	
	/**
	 * Absolute path, the key every getInstance overload compares against; null after deleteFile.
	 */
	private String fileFullUrl;
	
	/**
	 * Parent folder from File.getParent, null when the path has no parent part.
	 */
	private String fileUrl;
	
	/**
	 * 获取文件操作类，如果指定文件不存在，将创建一个新文件，这个文件名就是中 fileFullUrl的文件名。
	 * @param fileFullUrl 文件地址和名称绝对路径 例如：/root/test.txt
	 * @return 文件操作相关类
	 * @throws IOException 文件异常
	 */
	public static FileOperator getInstance(String fileFullUrl)throws IOException {
		
		// Cached keys are absolute paths, so the argument, after both kinds of slash become the
		// platform separator, matches only when it is already absolute; e.g. on Windows F:/a.txt
		// becomes F:\a.txt and can hit the cache.
		for(FileOperator fileOperate : files){
			
			if(fileOperate.getFileFullUrl().equals(fileFullUrl.replace("/", File.separator).replace("\\",File.separator))){
				return fileOperate;
			}
			
		}
		
		// On a miss the file is created if absent and the new instance is registered, so later
		// calls with the same path reuse it.
		FileOperator newOperator = getObject(fileFullUrl);
		files.add(newOperator);
		return newOperator;
		
	}
	
	/**
	 * 获取文件操作类，如果指定文件不存在，将创建一个新文件
	 * @param fileUrl 文件所在文件夹路径
	 * @param fileName 文件名
	 * @return 文件操作相关类
	 * @throws IOException 文件异常
	 */
	public static FileOperator getInstance(String fileUrl,String fileName)throws IOException{
		
		// Joins folder and name with the separator, e.g. /root and a.txt give /root/a.txt on Unix,
		// and on Windows the slash is converted first, giving \root\a.txt.
		String fileFullUrl = new StringBuilder(fileUrl.replace("/", File.separator)).append(File.separator).append(fileName).toString();
		// Normalizes backslashes after the join, which also covers any inside fileName, since only
		// fileUrl was converted above.
		fileFullUrl = fileFullUrl.replace("\\",File.separator);
		for(FileOperator fileOperate : files){
			
			if(fileOperate.getFileFullUrl().equals(fileFullUrl)){
				return fileOperate;
			}
			
		}
		
		FileOperator newOperator = getObject(fileFullUrl);
		files.add(newOperator);
		return newOperator;
		
	}
	
	/**
	 * 获取文件操作类，如果指定文件不存在，将创建一个新文件
	 * @param targetFile 目标文件
	 * @return 文件操作相关类
	 * @throws IOException 文件异常
	 */
	public static FileOperator getInstance(File targetFile)throws IOException{
		
		for(FileOperator fileOperate : files){
			
			// Compares with getPath rather than the absolute path, so only a File built from an
			// absolute path can find its cached instance.
			if(fileOperate.getFileFullUrl().equals(targetFile.getPath())){
				return fileOperate;
			}
			
		}
		
		FileOperator newOperator = getObject(targetFile.getPath());
		
		files.add(newOperator);
		return newOperator;
		
	}
	
	/**
	 * 返回文件操作对象，如果文件不存在就创建。
	 * @param fileFullUrl 文件地址和名称绝对路径 例如：/root/test.txt
	 * @return 文件操作对象
	 * @throws IOException 文件异常
	 */
	private static FileOperator getObject(String fileFullUrl)throws IOException{
		File file = new File(fileFullUrl);
		boolean flag = false;
		//如果文件不存在，则创建此文件
		if(!file.exists()){
			//文件创建成功标记
			flag = file.createNewFile();
			// createNewFile returns false when the file already exists by then, which is reported
			// as a FileException; a missing parent folder makes createNewFile throw an IOException
			// instead.
			if(!flag){
				throw new FileException(new StringBuilder(String.valueOf(fileFullUrl)).append(" (System can't found this file.)").toString());
			}
		}
		return new FileOperator(file);
	}
	
	
	/**
	 * All path fields come from the one File so they stay consistent; fileFullUrl is resolved
	 * against the working folder when the path is relative.
	 */
	private FileOperator(File targetFile){
		//创建FileOperate对象
		this.fileFullUrl = targetFile.getAbsolutePath();
		this.fileName = targetFile.getName();
		this.fileUrl = targetFile.getParent();
		this.targetFile = targetFile;
	}
	
	/**
	 * 返回目标文件
	 * @return 目标文件
	 */
	public File getTargetFile(){
		return targetFile;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	public String getFileFullUrl() {
		return fileFullUrl;
	}
	
	public String getFileUrl() {
		return fileUrl;
	}

	/**
	 * 读取文件中指定行的内容
	 * @param startLine 需要读取数据的起始行数
	 * @param lastLine 需要读取数据的终止行数(包括这一行的数据)
	 * @return 处理结果行的数据
	 * @throws FileException 文件异常
	 */
	public List<String> readFileLine(int startLine,int lastLine)throws FileException{
		
		// Line numbers are 1-based and inclusive at both ends; a reversed range fails before the
		// file is opened.
		if(startLine > lastLine){
			StringBuffer error = new StringBuffer(this.getClass().getName()).append(".readFileLine throw IOException")
			.append("： the last line number less than the start line number, parameter：[startLine = ")
			.append(startLine).append(",lastLine = ").append(lastLine).append("]");
			throw new FileException(error.toString());
		}
		
		List<String> result = new ArrayList<String>();
		BufferedReader br = null;
		String line = null;
		// Holds the 1-based number of the line just read.
		int i =1;
		try{
			br = new BufferedReader(new FileReader(targetFile));
			while( (line = br.readLine()) != null){
				if(i >= startLine && i <= lastLine){
					result.add(line);
				}
				i++;
			}
			
			// After the loop i-1 equals the line count, so asking beyond it, e.g. lastLine 7 on a
			// five-line file, throws instead of returning a short list.
			if( (i-1) < lastLine){
				StringBuffer error = new StringBuffer(this.getClass().getName()).append(".readFileLine throw IOException")
				.append("： the lastLine number must less than the file context total line, this file total line：")
				.append(i).append(", but parameter of lastLine is ").append(lastLine);
				throw new FileException(error.toString());
			}
			
		}catch(Exception e){
			// Also catches the FileException thrown just above and rethrows a new one built from
			// e.toString().
			throw new FileException(e.toString());
		}finally{
			// A close failure throws from finally and replaces any exception or result from the
			// try block.
			try {
				if(br != null){
					br.close();
				}
			} catch (IOException e) {
				throw new FileException(new StringBuilder("throw IOException：close file exception! \n").append(e.toString()).toString());
			}
		}
		
		return result;
		
	}
	
	/**
	 * 读取文件中指定行，到文件最后的内容
	 * @param lineNumber 需要读取数据的起始行数(包括这一行的数据)
	 * @return 处理结果行的数据
	 * @throws FileException 文件异常
	 */
	public List<String> readFileLineToLast(int lineNumber)throws FileException{
		
		List<String> result = new ArrayList<String>();
		BufferedReader br = null;
		String line = null;
		int i =1;
		try{
			br = new BufferedReader(new FileReader(targetFile));
			while( (line = br.readLine()) != null){
				if(i >= lineNumber){
					result.add(line);
				}
				
				i++;
				
			}
			
			// An empty list means lineNumber is past the last line or the file has no lines; both
			// throw, so a normal return is never empty.
			if(result.isEmpty()){
				StringBuffer error = new StringBuffer(this.getClass().getName()).append(".readFileLineToLast throw IOException")
				.append("： the lineNumber must less than the file context total line, this file total line：")
				.append(i).append(", but parameter of lineNumber is ").append(lineNumber);
				throw new FileException(error.toString());
			}
			
		}catch(Exception e){
			throw new FileException(e.toString());
		}finally{
			try {
				if(br != null){
					br.close();
				}
			} catch (IOException e) {
				throw new FileException(new StringBuilder("throw IOException：close file exception! \n").append(e.toString()).toString());
			}
		}
		
		return result;
		
	}
	
	/**
	 * 读取文件指定行的内容
	 * @param lineNumber 需要读取的行数
	 * @return 此行的数据
	 * @throws FileException 文件异常
	 */
	public String readFileLine(int lineNumber)throws FileException{
		
		BufferedReader br = null;
		String line = null;
		int i =1;
		try{
			br = new BufferedReader(new FileReader(targetFile));
			while( (line = br.readLine()) != null){
				// Returning inside the try still runs finally, so the reader is closed on this
				// path too.
				if(i == lineNumber){
					return line;
				}
				
				i++;
			}
			
			// A lineNumber above the line count throws here, while 0 or below matches no line,
			// passes this check and ends at return null.
			if( (i-1) < lineNumber){
				StringBuffer error = new StringBuffer(this.getClass().getName()).append(".readFileLine throw IOException")
				.append("： the lastLine number must less than the file context total line, this file total line：")
				.append(i).append(", but parameter of lineNumber is ").append(lineNumber);
				throw new FileException(error.toString());
			}
			
		}catch(Exception e){
			// Wraps any failure, including the range error above, with the absolute path of the
			// file in the message.
			StringBuffer error = new StringBuffer(this.getClass().getName()).append(".readFileLine throw IOException")
			.append("： read file error ").append(fileFullUrl).append(".\n").append(e.toString());
			throw new FileException(error.toString());
		}finally{
			try {
				if(br != null){
					br.close();
				}
			} catch (IOException e) {
				throw new FileException(new StringBuilder("throw IOException：close file exception! \n").append(e.toString()).toString());
			}
		}
		
		// Reached only for a lineNumber below 1.
		return null;
		
	}
	
	/**
	 * 从文件中读取文本内容，以byte数组的形式返回便于传输<br>
	 * 读取到文件末尾为止
	 * @return 文件读取到的内容
	 * @throws FileException 文件异常
	 */
	public List<byte[]> fileGetBytes()throws FileException{
		
		InputStream is = null;
		List<byte[]> result = new ArrayList<byte[]>();
		try{
			is = new FileInputStream(targetFile);
			// Each list element holds the bytes of one read call, not one line.
			byte[] temp = new byte[20480];
			int realNum = 0;
			while( (realNum = is.read(temp)) != -1){
				// A short read is copied into an exactly sized array so no stale bytes from an
				// earlier read trail it; e.g. a 50000-byte file read in full chunks gives elements
				// of 20480, 20480 and 9040 bytes.
				if(realNum != 20480 && realNum != -1){
					//不是全部内容的分部分读取到的内容要做截取去除末尾不足的部分‘0’
					byte[] realContext = new byte[realNum];
					for(int i = 0; i < realNum; i++){
						realContext[i] = temp[i];
					}
					result.add(realContext);
				}else{
					//缓冲区会被下一次读取覆盖，因此保存副本
					result.add(temp.clone());
				}
			}
		} catch (FileNotFoundException e) {
			StringBuffer error = new StringBuffer(this.getClass().getName()).append(".fileGetBytes throw IOException")
			.append("： can't find file ").append(fileFullUrl).append(".\n").append(e.toString());
			throw new FileException(error.toString());
		}catch(IOException e){
			throw new FileException(new StringBuilder("throw IOException： read file error! \n").append(e.toString()).toString());
		}finally{
			try {
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				throw new FileException(new StringBuilder("throw IOException：close file exception! \n").append(e.toString()).toString());
			}
		}
		
		return result;
		
	}
	
	/**
	 * 根据传入参数，返回文件写入的结果
	 * @param context 写入内容
	 * @param isNextLine 是否换行
	 * @param isAppend 是否在文件下面追加内容
	 * @return 处理结果
	 * @throws FileException 文件异常
	 */
	public boolean writeFile(String context,boolean isNextLine, boolean isAppend)throws FileException{
		
		boolean flag = false;
		
		BufferedWriter bw = null;
		
		// With isAppend false FileOutputStream truncates the file, with true it writes after the
		// existing bytes.
		try{
			//设置字节编码UTF-8
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile,isAppend),"UTF-8"));
			
			// The separator goes before the content, so with isAppend true the new text starts on
			// its own line.
			if(isNextLine){
				//如果需要换行
				bw.newLine();
			}
			
			bw.write(context);
			// Set only after the write succeeds, so a normal return is always true and failures
			// throw instead.
			flag = true;
		} catch (Exception e) {
			StringBuffer error = new StringBuffer(this.getClass().getName()).append(".writeFile throw IOException")
			.append(" write file error.\n").append(e.toString());
			throw new FileException(error.toString());
		}finally{
			try {
				if(bw != null){
					// Closing flushes the buffer, so a write error can surface here as a close
					// exception rather than in the try block.
					bw.close();
				}
			} catch (IOException e) {
				throw new FileException(new StringBuilder("throw IOException：close file exception! \n").append(e.toString()).toString());
			}
		}
		
		return flag;
		
	}
	
	/**
	 * 把字节内容写入到文件中<br>
	 * 此方法为不带空行
	 * @param context 写入内容
	 * @param isAppend 是否在文件下面追加内容
	 * @return 处理结果
	 * @throws FileException 文件异常
	 */
	public boolean writeFile(List<byte[]> context,boolean isAppend)throws FileException{
		
		FileOutputStream os = null;
		boolean flag = false;
		
		try{
			// Chunks are written back to back in list order with nothing between them, so the list
			// from fileGetBytes reproduces the original bytes.
			os = new FileOutputStream(targetFile,isAppend);
			
			for(byte[] bs : context){
				os.write(bs);
			}
			
			flag = true;
		} catch (FileNotFoundException e) {
			StringBuffer error = new StringBuffer(this.getClass().getName()).append(".writeFile throw IOException")
			.append("： can't find file ").append(fileFullUrl).append(".\n").append(e.toString());
			throw new FileException(error.toString());
		}catch(IOException e){
			StringBuffer error = new StringBuffer(this.getClass().getName()).append(".writeFile throw IOException")
			.append("： read file error ").append(fileFullUrl).append(".\n").append(e.toString());
			throw new FileException(error.toString());
		}finally{
			try {
				if(os != null){
					os.close();
				}
			} catch (IOException e) {
				throw new FileException(new StringBuilder("throw IOException：close file exception! \n").append(e.toString()).toString());
			}
		}
		
		return flag;
		
	}

	/**
	 * 复制此目标文件到指定文件夹中
	 * @param targetUrl 指定的文件夹路径
	 * @param fileName 复制到指定文件夹后的文件名
	 * @return 处理结果
	 * @throws FileException 文件异常
	 */
	public boolean copyFile(String targetUrl,String fileName)throws FileException{
		
		boolean flag = false;
		
		// A null, empty or blank name falls back to the name of this file.
		if(fileName == null || fileName.trim().equals("")){
			fileName = this.fileName;
		}
		
		// String.valueOf turns a null targetUrl into the text null; the folder must already exist,
		// since FileOutputStream creates no folders, and an existing target is overwritten.
		File target = new File(new StringBuilder(String.valueOf(targetUrl)).append(File.separator).append(fileName).toString());
		
		FileOutputStream os = null;
		FileInputStream is = null;
		try{
			is = new FileInputStream(targetFile);
			os = new FileOutputStream(target);
			
			//约250K缓存
			byte[] temp = new byte[256000];
			int real = 0;

			// Only the count returned by each read is written, so the last partial buffer adds no
			// extra bytes.
			while( (real = is.read(temp)) != -1){
				os.write(temp, 0, real);
			}
			
			flag = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			StringBuffer error = new StringBuffer(this.getClass().getName()).append(".copyFile throw IOException")
			.append("： can't create file ").append(new StringBuilder(String.valueOf(targetUrl)).append(File.separator).append(fileName).toString())
			.append(".\n").append(e.toString());
			throw new FileException(error.toString());
		} catch (IOException e) {
			e.printStackTrace();
			StringBuffer error = new StringBuffer(this.getClass().getName()).append(".copyFile throw IOException")
			.append("： write file error ").append(new StringBuilder(String.valueOf(targetUrl)).append(File.separator).append(fileName).toString())
			.append(".\n").append(e.toString());
			throw new FileException(error.toString());
		}finally{
			try {
				if(os != null){
					os.close();
				}
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new FileException(new StringBuilder("throw IOException close file exception! \n").append(e.toString()).toString());
			}
		}
		
		return flag;
		
	}
	
	/**
	 * 把此目标文件移动到指定文件夹中(文件名与原来文件名相同)
	 * @param targetUrl 指定的文件夹路径
	 * @return 处理结果
	 * @throws FileException 文件异常
	 */
	public boolean moveFile(String targetUrl)throws FileException{
		
		// renameTo reports failure as false rather than throwing; after a successful move
		// targetFile and the path fields still hold the old location, so later calls on this
		// instance use the old path.
		try{
			//如果文件重命名成功，则返回true，否则返回false
			return targetFile.renameTo(new File(new StringBuilder(String.valueOf(targetUrl)).append(File.separator).append(fileName).toString()));
		}catch(Exception e){
			StringBuffer error = new StringBuffer(this.getClass().getName()).append(".moveFile throw IOException")
			.append("： move file exception! \n").append(e.toString());
			throw new FileException(error.toString());
		}
		
	}
	
	/**
	 * 此操作会清空FileOperate中对此文件的所有属性，删除此文件
	 * @return 如果文件删除成功就返回true，否则就返回false
	 */
	public boolean deleteFile(){
		
		//将其他属性置空
		fileName = null;
		fileFullUrl = null;
		fileUrl = null;
		// Removal uses object identity since FileOperator keeps the default equals; the getters
		// return null from here on, while targetFile still holds the path.
		files.remove(this);
		// The instance has already left the list, even when this delete fails and returns false.
		return targetFile.delete();
		
	}
	
}
