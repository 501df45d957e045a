/*
 * Looks up geology map thumbnails for a longitude and latitude, and turns Excel sheets into CSV
 * imports. On its first call, readImageUrls fills the shared geologyBeans cache from the first
 * sheet. buildImageUrls then turns the coordinates into a sheet number, stores it in gridNumber
 * and matches it against the cache, and getGridNumber returns that last computed number.
 * readXlsDbFile uses readSheets to load a workbook, writes the first sheet out as a CSV file and
 * passes it to the CSV importer.
 */
package com.ralravo.outerhelper.outerhelper.utils

import android.content.Context
import android.util.ArrayMap
import com.ralravo.outerhelper.outerhelper.beans.CsvReadMapBean
import com.ralravo.outerhelper.outerhelper.beans.GeologyBean
import java.io.File
import java.io.IOException
import java.io.InputStream
import jxl.Sheet
import jxl.Workbook
import jxl.read.biff.BiffException

object XlsGeologyReader {

    /**
     * Filled once per process by readImageUrls and never cleared, so later calls reuse the rows of
     * the first workbook read.
     */
    private val geologyBeans = ArrayList<GeologyBean>()
    /**
     * Set by every buildImageUrls call, whether or not a bean matches; getGridNumber may only run
     * after such a call, because reading an unset lateinit property throws.
     */
    private lateinit var gridNumber: String
    fun getGridNumber(): String = if (gridNumber.isNotEmpty()) {
        gridNumber
    } else {
        ""
    }

    /**
     * Converts a 1-based index to spreadsheet-style column letters: 1 gives "A", 26 gives "Z" and
     * 27 gives "AA"; zero or a negative number gives null.
     */
    private fun numberToLetter(number: Int): String? {
        if (number <= 0) {
            return null
        }
        var tNumber = number - 1
        var letter = ""
        do {
            // This decrement makes the numbering bijective base 26: for 27, tNumber starts at 26,
            // the first pass yields "A" and leaves 1, and the decrement turns that into 0, giving
            // "AA".
            if (letter.isNotEmpty()) {
                tNumber--
            }
            val letterValue = tNumber % 26
            val letterString = ('A' + letterValue).toString()
            letter = "$letterString$letter"
            tNumber = (tNumber - letterValue) / 26
        } while (tNumber > 0)
        return letter
    }

    // Derives the map sheet number from the coordinates and returns the thumbnail URLs of the matching entry.
    private fun buildImageUrls(lon: Double, lat: Double): Array<String>? {
        // Worked example for lon 116.4, lat 39.9: row = 9 + 1 = 10, shown as "J"; co = 19 + 31 =
        // 50; section = floor(|116.4 − 113|) = 3; sub = floor(|39.9 − 40| / 2 × 3) = 0; serial = 0
        // × 6 + 3 = 3, padded to "03"; so gridNumber is "J5003".
        val row = Math.floor(lat / 4.0).toInt() + 1
        val displayRow = numberToLetter(row)
        val co = Math.floor(lon / 6.0).toInt() + 31
        var diffNumber = (co - 31) * 6 - 1
        val displaySection = Math.abs(lon - diffNumber) / 1.0
        val section = Math.floor(displaySection).toInt()
        diffNumber = row * 4
        val diffLatitude = Math.abs(lat - diffNumber)
        val sub = Math.floor(diffLatitude / 2.0 * 3).toInt()
        val displaySerial = (sub * 6) + section
        // Pads to two digits, so 3 becomes "03".
        val serial = if (displaySerial >= 10) {
            displaySerial.toString()
        } else {
            "0$displaySerial"
        }
        gridNumber = "$displayRow$co$serial"
        // The first bean whose number equals gridNumber wins, and its code is spliced into four
        // thumbnail URLs that differ only in the _1 to _4 suffix; with no match the method returns
        // null.
        for (bean in geologyBeans) {
            if (bean.number == gridNumber) {
                val code = bean.code
                val url1 = "http://ngac.org.cn/Document/LgdThumb/E04EE0360${code}7079E0430100007FD6AC_1.jpg"
                val url2 = "http://ngac.org.cn/Document/LgdThumb/E04EE0360${code}7079E0430100007FD6AC_2.jpg"
                val url3 = "http://ngac.org.cn/Document/LgdThumb/E04EE0360${code}7079E0430100007FD6AC_3.jpg"
                val url4 = "http://ngac.org.cn/Document/LgdThumb/E04EE0360${code}7079E0430100007FD6AC_4.jpg"
                return arrayOf(url1, url2, url3, url4)
            }
        }
        return null
    }

    /**
     * Returns the four URLs for the coordinates, or null when no sheet number matches or the
     * workbook can't be read; IOException and BiffException are logged and swallowed.
     */
    fun readImageUrls(fileStream: InputStream, lon: Double, lat: Double): Array<String>? {
        var resultUrls: Array<String>? = null
        try {
            // The stream is read only while the cache is empty; later calls ignore it.
            if (geologyBeans.isEmpty()) {
                val workbook = Workbook.getWorkbook(fileStream)
                val sheet = workbook.getSheet(0)
                val row = sheet.rows
                // Row 0 is skipped as a header; columns 0, 1 and 2 hold number, serial and code.
                for (i in 1 until row) {
                    val number = sheet.getCell(0, i).contents
                    val serial = sheet.getCell(1, i).contents
                    val code = sheet.getCell(2, i).contents
                    val geologyBean = GeologyBean(number, serial, code)
                    geologyBeans.add(geologyBean)
                }
            }
            resultUrls = buildImageUrls(lon, lat)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: BiffException) {
            e.printStackTrace()
        }
        return resultUrls
    }

    /**
     * Opens the whole workbook from the file and returns all its sheets; any exception is logged
     * and gives null.
     */
    fun readSheets(context: Context, file: File): Array<Sheet>? {
        val sheetKeys = ArrayMap<Any, Any>()
        try {
            val workbook = Workbook.getWorkbook(file)
            val sheets = workbook.sheets
            for (sheet in sheets) {
                val sheetInfo = ArrayList<Any>()
                val sheetName = sheet.name
                val row = sheet.rows
                for (j in 0 until row) {
                    val cellInfos = sheet.getRow(j).map { it.contents }
                }
            }
            return sheets
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /** Excel 首个工作表按 csv 读入导入库（单元格中的逗号换成空格，同 csv 导出） */
    fun readXlsDbFile(context: Context, file: File): CsvReadMapBean? {
        val sheet = readSheets(context, file)?.firstOrNull() ?: return null
        // Written to the app cache dir under the source file's base name, replacing any earlier
        // file with that name.
        val csv = File(context.cacheDir, file.nameWithoutExtension + ".csv")
        // Starts with a byte-order mark, then joins cells with commas and rows with newlines,
        // without quoting; an empty sheet yields only the mark.
        csv.writeText("\uFEFF" + (0 until sheet.rows).joinToString("\n") { r -> sheet.getRow(r).joinToString(",") { it.contents.replace(",", " ") } })
        return CsvChangeUtils.readCsvDbFile(context, csv.path)
    }
}
