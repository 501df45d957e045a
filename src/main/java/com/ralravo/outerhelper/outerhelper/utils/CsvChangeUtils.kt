/*
 * Imports a CSV file into the database reached through DataBasesTools. readCsvDbFile picks the
 * text encoding with getFileEncode and reads the first line as the header. It then creates a data
 * table and a header table named from a fresh UUID, and inserts each later line in batches through
 * the statement built by getSqlString. Columns are named A_0, A_1 and so on by position, and the
 * header texts are saved separately. The returned CsvReadMapBean is therefore needed to map column
 * positions back to names.
 */
package com.ralravo.outerhelper.outerhelper.utils

import android.content.Context
import com.ralravo.outerhelper.outerhelper.beans.CsvMap
import com.ralravo.outerhelper.outerhelper.beans.CsvMapBean
import com.ralravo.outerhelper.outerhelper.beans.CsvReadMapBean
import com.ralravo.outerhelper.outerhelper.databases.StandBookIndexDao
import databases.DataBasesTools
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.UUID

object CsvChangeUtils {
    private const val TAG = "TAG"

    //确定csv文档是否存在
    private fun checkCsvFile() {
        // Makes sure the file at DataBasesTools' CSV path exists. An existing file is left
        // untouched, and a missing one is created empty.
        var csvPath: String = DataBasesTools.getCsvFilePath()
        var file = File(csvPath)
        if (!file.exists()) {
            file.createNewFile()
        }
    }


    /**
     * 方法的作用:这个执行的插入语句要与上面创建的表字段一致
     */
    private fun getSqlString(tabName: String, csvMap: ArrayList<String>): String {
        // Builds a positional insert with one A_i column and one placeholder per header, matching
        // the column names made in readCsvDbFile. For example, three headers give insert into
        // T(A_0,A_1,A_2) values(?,?,?). Only the list's size is used, not its texts.
        var stringBuffer = StringBuffer()
        var stringBuffer1 = StringBuffer()
        var size = csvMap.size
        for (i in 0 until size) {
            var item = csvMap.get(i)
            stringBuffer.append("A_$i")
            stringBuffer1.append("?")
            if (i != csvMap.size - 1){
                stringBuffer.append(",")
                stringBuffer1.append(",")
            }
        }
        return "insert into $tabName($stringBuffer) values($stringBuffer1)"
    }


    fun getFileEncode(path: String?): String? {
        // Stays asci for an empty file, for a caught read error, or when nothing below changes it.
        // It becomes Unicode or UTF8 when a byte order mark is found, and UTF-8 when the scan
        // finds a three-byte sequence.
        var code = "asci"
        //读取文件
        //初始化三个字节为数组
        val p = ByteArray(3)
        //定义字节缓冲流为null对象防止空指针出现
        var bin: BufferedInputStream? = null
        try {
            //初始化字节缓冲流
            bin = BufferedInputStream(FileInputStream(path))
            //在每一次访问时都更新标记位置，好进行后面的重置操作。
            bin.mark(0)
            var read: Int
            // Kotlin bytes are signed, so the mark checks below compare negative numbers for bytes
            // above 127.
            if (bin.read(p, 0, 3).also { read = it } == -1) return code
            var boolean = false
            //标记文件是否有BOM如果有则boolean为true
            //0xFFFE有或者是0xFEFF
            if (p[0].toInt() == -1 && p[1].toInt() == -2
                || p[0].toInt() == -2 && p[1].toInt() == -1
            ) {
                code = "Unicode"
                boolean = true
            } else if (p[0].toInt() == -17 && p[1].toInt() == -69 && p[2].toInt() == -65) {
                code = "UTF8"
                boolean = true
            }
            //重置文件读取的指针位置位到0上
            bin.reset()
            //如果文件中有BOM则不进行下面的操作即可返回编码的类型
            if (!boolean) {
                //false状态下
                while (bin.read()
                        .also { read = it } != -1 && read < 240
                ) { //  双字节 (0xC0 - 0xDF) (0000 0080 - 0000 07FF)
                    //  也可能是GB编码，为了区别GB编码，增加了0x80的判断
                    if (128 <= read && read < 192) {
                        // The scan stops at a lone byte in 128–191 or, through the loop condition,
                        // at the first byte of 240 or more.
                        break
                    }
                    // A two-byte lead must be followed by a byte in 128–191 to keep scanning, but
                    // it never sets the result. A file whose only non-ASCII text is two-byte
                    // sequences therefore stays asci.
                    if (192 <= read && read < 224) {
                        if (bin.read()
                                .also { read = it } in 128..191
                        ) continue else break
                    } else if (224 <= read && read < 240) {
                        // A three-byte lead followed by two bytes in 128–191 sets UTF-8. Either
                        // way the scan ends here, so only the first such lead is examined.
                        if (bin.read()
                                .also { read = it } in 128..191
                        ) {
                            if (bin.read()
                                    .also { read = it } in 128..191
                            ) {
                                code = "UTF-8"
                            }
                        }
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                bin?.close()
            } catch (e: IOException) {
            }
        }
        return code
    }


    /**
     * Returns null when the file is missing or any exception is thrown while reading. Otherwise it
     * returns the two table names and the header list.
     */
    fun readCsvDbFile(context: Context, path: String): CsvReadMapBean? {
        var mCsvReadMapBean: CsvReadMapBean? = null
        val CsvMapBeans: ArrayList<CsvMapBean> = ArrayList()//用来保存csv每一行记录的集合

        //每次读取文件时都进行文件是否存在的检索，如果不存在则进行创建
        checkCsvFile()

        //数据库管理类的实例变数
        var dataBasesTools: DataBasesTools = StandBookIndexDao(context, DataBasesTools.getDbPath()).dataBasesTools

        // A hyphen-free random UUID gives each import its own pair of table names:
        // C_<uuid>_Analysis for rows and C_<uuid>_TabName for header names.
        val uuid = UUID.randomUUID().toString().replace("-", "")
        val csvFilePathUUID = "C_" + uuid + "_Analysis"
        //专门用来存储csv的表头信息的数据表
        val csvTabName = "C_" + uuid + "_TabName"

        var csvReader: BufferedReader? = null
        var insertSql = ""
        val keyList: ArrayList<String> = ArrayList()
        val p = ""
        try {
            val file = File(path)
            if (!file.exists()) {
                // A missing file returns null, and so does any exception below while reading or
                // writing, so the caller reports the import as failed.
                return mCsvReadMapBean
            }
            var encode = getFileEncode(path)
            // Files with neither a byte order mark nor a detected three-byte sequence are decoded
            // as GBK.
            if ("asci" == encode) {
                encode = "GBK" //兼容GBK
            }

            //读取csv文件
            val inputStreamReader = InputStreamReader(FileInputStream(path), encode)

            //创建读取用的缓冲流
            csvReader = BufferedReader(
                inputStreamReader
            )
            var line: String? = ""
            var lineIndex = 0
            var str = p
            //插入语句是否已创建
            var isCreateSql = false
            //开始读取每一行的记录
            while (csvReader.readLine().also { line = it } != null) {
                // Blank lines are skipped but still advance lineIndex.
                str = line!!
                // Because blank lines also advance lineIndex, the header is recognised only when
                // it is the file's very first line.
                if (str == "") {
                    lineIndex++
                    continue
                }
                // Splits on every comma with no quote handling. Kotlin's split keeps trailing
                // empty fields, so a,b, gives three items.
                val items = str.split(",").toTypedArray()
                val csvMapBean = CsvMapBean()
                val mCsvMaps: ArrayList<CsvMap> = ArrayList()
                for (i in items.indices) {
                    //创建该表时，及头行插入时，只为其添加相应的字段不插入数据
                    if (lineIndex == 0) {
                        // Strips the U+FEFF mark character that the decoder can leave at the start
                        // of the first header field.
                        val field = items[i].replace("\uFEFF", "")
                        keyList.add(field) //将头字段记录下来
                    } else {
                        //防止下标越界
                        if (i <= keyList.size - 1) {
                            val csvMap = CsvMap()
                            val temp = items[i]
                            csvMap.key = keyList[i]
                            csvMap.value = temp ?: ""
                            mCsvMaps.add(csvMap)
                        }
                    }
                }
                if (lineIndex == 0) {

                    //为仅仅为插入的第一行
                    //              为事先创建的分析数据表及表头数据表获取本表格的表头字段
                    val table_map: LinkedHashMap<String, String> =
                        LinkedHashMap()
                    val key_value_tab: LinkedHashMap<String, String> =
                        LinkedHashMap()
                    // Both maps get one TEXT column per header, keyed by the map's current size.
                    // For example, headers name,age give A_0 and A_1 in each table.
                    keyList.forEach { _ ->
                        table_map["A_" + table_map.size] =
                            "TEXT"
                        key_value_tab["A_" + key_value_tab.size] =
                            "TEXT"
                    }
                    dataBasesTools.createTable(
                        csvFilePathUUID,
                        table_map
                    ) //创建分析表，及头行的所有字段名称
                    dataBasesTools.createTable(
                        csvTabName,
                        key_value_tab
                    ) //创建表头字段表
                    lineIndex++ //必须添加，不添加相当于每条数据都为第一条记录
                    continue
                }
                csvMapBean.csvMaps = mCsvMaps
                CsvMapBeans.add(csvMapBean)
                // The insert statement is built once, at the first data row. A header-only file
                // never builds it and has no rows to insert.
                if (!isCreateSql) {
                    insertSql = (getSqlString(
                        csvFilePathUUID,
                        keyList
                    ))
                    isCreateSql = true
                }

                //每条记录超过1000行时保存到数据库中，这样可以保证保存到数据库的量是小批量的
                if (CsvMapBeans.size >= 1000) {
                    dataBasesTools.insertCsvData(
                        insertSql,
                        CsvMapBeans
                    )
                    CsvMapBeans.clear()
                }
                lineIndex++ //csv行数
            }
            csvReader.close()
            //将表头字段保存到数据库中
            dataBasesTools.saveTableFields(
                csvTabName,
                keyList
            )
        } catch (e: Exception) {
            // Returning here skips the leftover-batch insert and the Value_Index check below.
            e.printStackTrace()
            return null
        } finally {
            try {
                csvReader?.close()
            } catch (e: IOException) {
            }
        }
        //处理未够1000行的csv表格内容
        if (CsvMapBeans.isNotEmpty()) {
            // Writes the remaining rows.
            dataBasesTools.insertCsvData(
                insertSql,
                CsvMapBeans
            )
        }
        //不存在索引表则创建
        if (!dataBasesTools.isTableExist("Value_Index")) {
            // Value_Index is shared by all imports and is created only when missing.
            val temp_map: LinkedHashMap<String, String> = LinkedHashMap()
            temp_map["dir_name"] = "TEXT"
            temp_map["parent_name"] = "TEXT"
            temp_map["feature_type"] = "TEXT"
            temp_map["result_name"] = "TEXT"
            dataBasesTools.createTable(
                "Value_Index",
                temp_map
            ) //创建索引表
        }
        // Position i in keyList is the header text of column A_i in the data table.
        mCsvReadMapBean = CsvReadMapBean(
            csvTabName,
            csvFilePathUUID,
            keyList
        )
        return mCsvReadMapBean
    }
}
