// Stand-in for Readium's org.readium.r2.streamer.server.Server (not served by any registry here):
// the local publication server the reader screens need running. No socket is opened, because no
// caller reads over HTTP: it registers publications and custom resources and answers the base URL
// each publication would be served at on 127.0.0.1.
package org.readium.r2.streamer.server

import android.content.Context
import org.readium.r2.shared.Injectable
import org.readium.r2.shared.publication.Publication
import java.io.File
import java.io.InputStream
import java.net.URL

class Server(private val port: Int, context: Context) {

    var isAlive = false
        private set

    private val publications = mutableListOf<Publication>()
    private val customResources = mutableMapOf<Injectable, MutableMap<String, ByteArray>>()

    fun start() {
        isAlive = true
    }

    fun stop() {
        isAlive = false
    }

    /** Registers [publication] and returns the base URL of its resources. */
    fun addPublication(publication: Publication, userPropertiesFile: File?): URL? {
        val index = publications.indexOf(publication).takeIf { it >= 0 }
            ?: publications.size.also { publications.add(publication) }
        return URL("http://127.0.0.1:$port/$index/")
    }

    fun loadCustomResource(inputStream: InputStream, fileName: String, injectable: Injectable) {
        customResources.getOrPut(injectable) { mutableMapOf() }[fileName] = inputStream.use { it.readBytes() }
    }
}
