/*
 * Holds three independent helpers: reading a boolean from the app's manifest meta-data, launching
 * the system installer for an APK file on disk, and reading a flat XML document into a map keyed
 * by known tag names. They share no state, so they can be called in any order. The first two print
 * their failures and carry on, while the XML parser passes I/O, configuration and SAX errors to
 * the caller.
 */
package com.ralravo.project.tx_common_util.system

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.SAXException

/**
 * 系统工具类
 */
object SystemUtil {
    /**
     * 获取meta—data里面数据配制
     *
     * @param metaName
     * @param defaultValue
     * @return
     */
    fun getAppMetaDataBoolean(context: Context, metaName: String, defaultValue: Boolean): Boolean {
        // Starts as the default, so a missing meta-data bundle or a missing key both give
        // defaultValue; for example, with no meta-data block at all, metaData is null and the
        // elvis operator returns defaultValue.
        var result = defaultValue
        try {
            result = context.packageManager.getApplicationInfo(context.packageName,
                PackageManager.GET_META_DATA).metaData?.getBoolean(metaName, defaultValue) ?: defaultValue
        } catch (e: PackageManager.NameNotFoundException) {
            // If looking up the app's own package fails, the error is only printed and the default
            // set above is returned.
            e.printStackTrace()
        }
        return result
    }


    fun installApk(context: Context, path: String, name: String) {
        val file = File(path, name)
        // Returns silently when the file is missing, so the caller gets no sign that nothing was
        // launched.
        if (!file.exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val apkUri = FileProvider.getUriForFile(context, context.packageName + ".util.provider", file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // NEW_TASK lets the installer start even when the given context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.parse("file://$file"), "application/vnd.android.package-archive")
            // Assigning flags replaces any earlier ones, so only NEW_TASK is set on this path.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            // Any failure to start, such as no activity handling the APK MIME type, is only
            // printed.
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
     * 用DOM解析器解析xml字节流
     */
    @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
    fun parseXml(inStream: InputStream): HashMap<String, String> {
        // Only the nine tag names checked below become keys; any other element is ignored.
        val xml = HashMap<String, String>()
        //得到XML解析工厂,创建解析工厂类实例
        val factory = DocumentBuilderFactory.newInstance()
        // Reject DOCTYPE declarations to block external entities where the parser supports it
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        } catch (e: ParserConfigurationException) {
            // Reached when the parser does not support that feature; entity reference expansion is
            // turned off instead.
            factory.isExpandEntityReferences = false
        }
        //得到DocumentBuilder,解析器类
        val documentBuilder = factory.newDocumentBuilder()
        //解析xml
        val document = documentBuilder.parse(inStream)
        //获取根节点
        val root = document.documentElement
        //获取根节点下的子节点
        val childNodes = root.childNodes
        //遍历这些子节点,依次获取节点
        for (i in 0 until childNodes.length) {
            // Only direct children of the root are visited, so deeper elements are not read, and a
            // repeated tag overwrites the value stored for it earlier.
            val node = childNodes.item(i)
            // Text and whitespace nodes between elements are skipped.
            if (node.nodeType == Node.ELEMENT_NODE) {
                val element = node as Element
                //判断节点名字
                if (element.nodeName == "version") {
                    // The value is the element's first child node, so for <version>2</version> it
                    // is "2". An empty element leaves its key absent.
                    element.firstChild?.let { xml["version"] = it.nodeValue }
                } else if (element.nodeName == "name") {
                    element.firstChild?.let { xml["name"] = it.nodeValue }
                } else if (element.nodeName == "url") {
                    element.firstChild?.let { xml["url"] = it.nodeValue }
                } else if (element.nodeName == "info") {
                    element.firstChild?.let { xml["info"] = it.nodeValue }
                } else if (element.nodeName == "md5") {
                    element.firstChild?.let { xml["md5"] = it.nodeValue }
                } else if (element.nodeName == "advurl") {
                    element.firstChild?.let { xml["advurl"] = it.nodeValue }
                } else if (element.nodeName == "random") {
                    element.firstChild?.let { xml["random"] = it.nodeValue }
                } else if (element.nodeName == "least") {
                    element.firstChild?.let { xml["least"] = it.nodeValue }
                } else if (element.nodeName == "msg") {
                    element.firstChild?.let { xml["msg"] = it.nodeValue }
                }
            }
        }
        // The map is empty when none of the known tags appear or all of them are empty.
        return xml
    }

}
