// Own helper of the Readium stand-ins (OPDS 1 parser and streamer): namespace-aware DOM parsing
// with no external DTD or entity ever fetched, and child/attribute look-ups by local name.
package org.readium.r2.opds

import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.ByteArrayInputStream
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

internal fun parseXml(bytes: ByteArray): Element {
    val builder = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
    builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
    return builder.parse(ByteArrayInputStream(bytes)).documentElement
}

/** Child elements named [name] (any name when null) in namespace [ns] (any namespace when null). */
internal fun Element.children(name: String? = null, ns: String? = null): List<Element> =
    (0 until childNodes.length).mapNotNull { childNodes.item(it) as? Element }
        .filter { (name == null || it.localName == name) && (ns == null || it.namespaceURI == ns) }

internal fun Element.child(name: String, ns: String? = null): Element? = children(name, ns).firstOrNull()

/** All descendant elements named [name], in document order. */
internal fun Element.descendants(name: String): List<Element> =
    getElementsByTagNameNS("*", name).let { list -> (0 until list.length).map { list.item(it) as Element } }

/** The attribute [name] (unprefixed, or in namespace [ns]), null when absent or blank. */
internal fun Element.attr(name: String, ns: String? = null): String? =
    (if (ns == null) getAttribute(name) else getAttributeNS(ns, name)).takeIf { it.isNotBlank() }

internal val Element.text: String get() = textContent.trim()
