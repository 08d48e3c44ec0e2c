/*
 * Identifies a file's kind by reading its first four bytes, rendering them as uppercase hex and
 * returning the first FileType whose value prefixes that text, else null.
 */
package com.taltatro.file.excel.excelrdict;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 根据文件头判断文件类型
 *
 */
public class FileTypeJudge {

    private FileTypeJudge() {
    }

    /**
     * 读取文件头，返回其对应的文件类型
     * @param filePath 文件绝对路径
     * @return 文件类型，无法识别时返回 null
     * @throws IOException 文件异常
     */
    public static FileType getType(String filePath) throws IOException {
        byte[] head = new byte[4];
        int length = 0;
        InputStream is = new FileInputStream(filePath);
        try {
            // read may return fewer than four bytes, or -1 for an empty file; only length bytes
            // are encoded, so such short headers yield null.
            length = is.read(head);
        } finally {
            is.close();
        }
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < length; i++) {
            hex.append(String.format("%02X", head[i]));
        }
        for (FileType type : FileType.values()) {
            if (hex.toString().startsWith(type.getValue())) {
                return type;
            }
        }
        return null;
    }
}
