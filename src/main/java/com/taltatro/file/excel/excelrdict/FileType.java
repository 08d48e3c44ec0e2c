/*
 * Enumerates the recognised file kinds, each holding the uppercase hex prefix that its header
 * bytes must start with.
 */
package com.taltatro.file.excel.excelrdict;

/**
 * 文件类型，值为文件头的十六进制标记
 *
 */
public enum FileType {

    /**
     * OLE2 文件：.xls .doc
     */
    XLS_DOC("D0CF11E0"),
    /**
     * zip 文件：.xlsx .docx
     */
    XLSX_DOCX("504B0304");

    private String value;

    private FileType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
