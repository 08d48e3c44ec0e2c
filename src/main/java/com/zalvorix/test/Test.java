/*
 * Builds a two-row table, each row a list of cell strings, and passes it with a flag and a label
 * string to ExcelFileOperate.writeFile for a fixed file path.
 */
package com.zalvorix.test;

import com.taltatro.file.excel.ExcelFileOperate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Test{

	public static void main(String[] args){
		
		try {
			// An IOException from getInstance or writeFile is printed here, not rethrown.
			ExcelFileOperate operate = ExcelFileOperate.getInstance("F:\\1.xls");
			
			List<List<String>> content = new ArrayList<List<String>>();
			List<String> line1 = new ArrayList<String>();
			line1.add("aaa");
			line1.add("0001");
			
			List<String> line2 = new ArrayList<String>();
			line2.add("bbb");
			line2.add("0002");
			
			content.add(line1);
			content.add(line2);
			
			operate.writeFile(true, "测试", content);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
