/*
 * Looks up terrain elevation for a longitude/latitude from .hgt tiles of big-endian 16-bit
 * samples. On a cache miss, getElevation derives the tile name from the floored coordinates, reads
 * the whole tile, splits it into rows of `samples` values and stores the rows in the shared
 * CacheManager.hgtCache. Every lookup then reads the nearest sample from that cached grid, so each
 * tile's file is read only while its name is absent from the cache.
 */
package app.hgt

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import kotlin.math.abs
import kotlin.math.floor

import unnamed.CacheManager

open class HgtServer {

    // 每个 hgt 文件每行（每列）的采样点数
    open var samples = 1201
    /**
     * Overwritten by each cache-miss call to getElevation.
     */
    open var hgtFile: File? = null

    // 获取给定经纬度的海拔高度
    fun getElevation(rootPath: String, lon: Double, lat: Double): Int {
        // 当前已启用缓存
        val hgtName = tileName(lon, lat)

        // Keys are tile names without extension, matching what loadElevation stores.
        return if (CacheManager.hgtCache.keys.contains(hgtName)) {
            println("当前从map中获取数据，文件名：$hgtName")
            lookupElevation(hgtName, lon, lat)
        } else {
            println("当前重新计算数据，文件名：$hgtName")
            // resolveFile throws FileNotFoundException when the tile is absent.
            hgtFile = resolveFile(rootPath, hgtName)
            if (hgtFile == null) {
                Short.MIN_VALUE.toInt()
            } else {
                loadElevation(hgtFile!!, lon, lat)
            }
        }
    }

    /**
     * Flooring sends negative coordinates away from zero: lat -12.3 and lon 5.7 give S13E005.
     */
    private fun tileName(lon: Double, lat: Double): String {
        val latPrefix = if (lat >= 0) "N" else "S"
        val lonPrefix = if (lon >= 0) "E" else "W"

        val latIntPart = floor(lat).toInt()
        val lonIntPart = floor(lon).toInt()

        return latPrefix + zeroPad(abs(latIntPart), 2) +
                lonPrefix + zeroPad(abs(lonIntPart), 3)
    }

    private fun resolveFile(rootPath: String, hgtName: String): File {
        val separator = File.separator
        val filePath = if (rootPath.endsWith(separator)) rootPath else "$rootPath$separator"
        val file = File("$filePath$hgtName.hgt")
        if (!file.exists()) {
            throw FileNotFoundException("the file is not exists")
        }
        return file
    }

    // 将两个字节按大端序解析为有符号 16 位整数
    private fun parseBinary(input: ByteArray?): Int? {
        if (input != null && input.isNotEmpty() && input.size >= 2) {
            val high = input[0]
            // Only the high byte keeps its sign, so bytes 0xFF 0x9C yield -100.
            return (input[1].toInt() and 0xff) or (high.toInt() shl 8)
        }
        return null
    }

    private fun loadElevation(hgt: File, lon: Double, lat: Double): Int {
        val byteBuffer = ByteArray(2)
        val stream = FileInputStream(hgt)
        var readCount = -1

        val list = mutableListOf<Int>()
        stream.use {
            // 每次读取一个采样点（两个字节）
            while ({ readCount = stream.read(byteBuffer); readCount }() > 0) {
                // A trailing single byte makes parseBinary return null, which is stored as 0.
                list.add(parseBinary(byteBuffer.copyOfRange(0, readCount)) ?: 0)
            }
        }

        val samplesBuffer = list.chunked(samples)

        CacheManager.hgtCache[hgt.nameWithoutExtension] = samplesBuffer
        return lookupElevation(hgt.nameWithoutExtension, lon, lat)
    }

    /**
     * Rounds each fractional part to a grid index, then flips the row because row 0 holds the
     * largest latitude. With 1201 samples, lat 30.25 gives sampleY 300 and row 900. A tile missing
     * from the cache yields 0.
     */
    private fun lookupElevation(hgtFileName: String, lon: Double, lat: Double): Int {
        // 经度对应列索引
        val sampleX = Math.round((lon - floor(lon)) * (samples - 1)).toInt()
        // 纬度对应行索引
        val sampleY = Math.round((lat - floor(lat)) * (samples - 1)).toInt()

        // 对应行
        val row = CacheManager.hgtCache[hgtFileName]?.get(samples - 1 - sampleY)
        // 对应列
        val value = row?.get(sampleX) ?: 0

        return value
    }

    private fun zeroPad(int: Int, num: Int): String {
        val str = "%0" + num + "d"
        return String.format(str, int)
    }
}
