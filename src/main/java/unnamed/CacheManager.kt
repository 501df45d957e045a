package unnamed

/**
 * 内存缓存：已读过的 hgt 文件，文件名 -> 按行的高程
 */
object CacheManager {
    val hgtCache: MutableMap<String, List<List<Int>>> = mutableMapOf()
}
