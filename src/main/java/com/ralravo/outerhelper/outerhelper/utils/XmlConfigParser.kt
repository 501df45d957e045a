/*
 * Reads a flat XML config from a stream into a map keyed by tag name. Only direct element children
 * of the root that carry one of ten known tag names are kept, each mapped to the value of its
 * first child node. Other tags, nested elements and the text between elements are ignored. Parse
 * errors and parser-configuration errors are not caught and reach the caller.
 */
package com.ralravo.outerhelper.outerhelper.utils

import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.w3c.dom.Node

object XmlConfigParser {

    /**
     * Returns an empty map when the root has no recognised children; a repeated tag overwrites the
     * earlier value, so the last occurrence wins.
     */
    fun parseXml(inStream: InputStream): HashMap<String, String> {
        val params = HashMap<String, String>()
        val dbf = DocumentBuilderFactory.newInstance()
        // These settings, applied before the builder is created, turn off external general and
        // parameter entities, loading of external DTDs, XInclude and entity-reference expansion;
        // setFeature throws ParserConfigurationException if the platform parser does not support
        // one of these features.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        dbf.isXIncludeAware = false
        dbf.isExpandEntityReferences = false
        val db = dbf.newDocumentBuilder()
        val document = db.parse(inStream)
        val rootNode = document.documentElement
        // childNodes also includes whitespace text and comment nodes, which the element-type check
        // below filters out.
        val nodes = rootNode.childNodes
        val count = nodes.length
        for (i in 0 until count) {
            val node = nodes.item(i)
            if (node.nodeType == Node.ELEMENT_NODE) {
                val correctElement = node as Element
                // Keys are the tag names themselves, so callers look up entries such as "title" or
                // "advurl" directly.
                when (correctElement.nodeName) {
                    "topAds" -> {
                        // An element with no content has no first child and is skipped, so its key
                        // stays absent instead of mapping to an empty string.
                        if (node.firstChild != null) {
                            params["topAds"] = correctElement.firstChild.nodeValue
                        }
                    }
                    "centerAds" -> {
                        if (node.firstChild != null) {
                            params["centerAds"] = correctElement.firstChild.nodeValue
                        }
                    }
                    "info" -> {
                        if (node.firstChild != null) {
                            params["info"] = correctElement.firstChild.nodeValue
                        }
                    }
                    "title" -> {
                        if (node.firstChild != null) {
                            params["title"] = correctElement.firstChild.nodeValue
                        }
                    }
                    "topTime" -> {
                        if (node.firstChild != null) {
                            params["topTime"] = correctElement.firstChild.nodeValue
                        }
                    }
                    "centerTime" -> {
                        if (node.firstChild != null) {
                            params["centerTime"] = correctElement.firstChild.nodeValue
                        }
                    }
                    "startAds" -> {
                        if (node.firstChild != null) {
                            params["startAds"] = correctElement.firstChild.nodeValue
                        }
                    }
                    "startRandom" -> {
                        if (node.firstChild != null) {
                            params["startRandom"] = correctElement.firstChild.nodeValue
                        }
                    }
                    "startImage" -> {
                        if (node.firstChild != null) {
                            // Only for this tag is a null first-child value stored as an empty
                            // string.
                            params["startImage"] = correctElement.firstChild.nodeValue?:""
                        }
                    }
                    "advurl" -> {
                        if (node.firstChild != null) {
                            params["advurl"] = correctElement.firstChild.nodeValue
                        }
                    }
                }
            }
        }
        return params
    }
}
