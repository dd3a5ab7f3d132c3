/*
 * Checks OpdsClient and OPDSBookPagingSource against a JDK HttpServer on a loopback port, where
 * serve registers a fixed status, content type and body for each path. The tests cover parsing an
 * OPDS 1 Atom feed into the Feed model with absolute links, navigation and facets, and paging an
 * OPDS 2 feed until its next link repeats. They also cover the error kinds, media types and bodies
 * kept for failed requests, and a retry with stored basic credentials after a 401. Client calls
 * return results that are read with getOrThrow on success and exceptionOrNull on failure.
 */
package com.lanredor.android.ui.opds

import androidx.paging.PagingSource
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import com.lanredor.android.ui.opds.auth.Credentials
import com.lanredor.android.ui.opds.paging.OPDSBookPagingSource
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.firstWithRel
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OpdsClientTest {

    /**
     * Port 0 picks a free port. The server starts when the test instance is built, and stop(0)
     * closes it at once after each test.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop(0)

    /**
     * Sets the content type, sends the status and length, then writes the body and closes the
     * stream, which ends the exchange.
     */
    private fun HttpExchange.answer(status: Int, type: String, body: String) {
        responseHeaders.add("Content-Type", type)
        val bytes = body.toByteArray()
        // A length of -1 tells HttpExchange there is no body. Passing 0 would start a chunked
        // response instead.
        sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    /**
     * HttpServer matches contexts by path prefix and ignores the query, so "new.xml?page=2" would
     * reach the same handler as "new.xml".
     */
    private fun serve(path: String, status: Int, type: String, body: String) =
        server.createContext(path) { it.answer(status, type, body) }

    @Test
    fun loadsAnOpds1Feed() = runBlocking {
        serve("/opds/new.xml", 200, "application/atom+xml;profile=opds-catalog;kind=acquisition", """<?xml version="1.0"?>
            <feed xmlns="http://www.w3.org/2005/Atom" xmlns:opds="http://opds-spec.org/2010/catalog">
              <id>urn:new</id><title>New Books</title>
              <link rel="next" type="application/atom+xml;profile=opds-catalog;kind=acquisition" href="new.xml?page=2"/>
              <link rel="http://opds-spec.org/facet" href="new.xml?format=epub" title="EPUB" opds:facetGroup="Format" opds:activeFacet="true"/>
              <link rel="http://opds-spec.org/facet" href="new.xml?format=audio" title="Audio" opds:facetGroup="Format"/>
              <entry><title>Fiction</title><id>urn:fiction</id>
                <link rel="subsection" type="application/atom+xml;profile=opds-catalog;kind=navigation" href="/opds/fiction.xml"/></entry>
              <entry><title>A Novel</title><id>urn:novel</id><author><name>Ann Author</name></author>
                <link rel="http://opds-spec.org/acquisition" type="application/epub+zip" href="/books/novel.epub"/></entry>
            </feed>""")

        val feed = OpdsClient(context, false, null).get("$base/opds/new.xml").getOrThrow().feed!!

        assertEquals("New Books", feed.title)
        // The relative next href "new.xml?page=2" resolves against the feed URL.
        assertEquals("$base/opds/new.xml?page=2", feed.links.firstWithRel("next")?.href)
        // The entry with only a subsection link becomes navigation, which is why exactly one
        // publication is left below.
        assertEquals(listOf("Fiction" to "$base/opds/fiction.xml"), feed.navigation.map { it.title to it.href })
        val novel = feed.publications.single()
        assertEquals("A Novel", novel.metadata.title)
        assertEquals(listOf("Ann Author"), novel.metadata.authors.map { it.name })
        assertEquals("$base/books/novel.epub", novel.links.firstWithRel("http://opds-spec.org/acquisition")?.href)
        val format = feed.facets.single()
        assertEquals("Format", format.metadata.title)
        // Both links share the facet group "Format". The one marked activeFacet gets the rel
        // "self", and the other has no rels.
        assertEquals(listOf("EPUB" to setOf("self"), "Audio" to emptySet<String>()), format.links.map { it.title to it.rels })
    }

    @Test
    fun pagesAnOpds2FeedUntilTheNextLinkPointsBack() = runBlocking {
        fun page(n: Int, next: String) = """{"metadata":{"title":"Popular","numberOfItems":2},
            "links":[{"rel":"self","href":"page$n.json","type":"application/opds+json"},
                     {"rel":"next","href":"$next","type":"application/opds+json"}],
            "facets":[{"metadata":{"title":"Language"},"links":[{"href":"fr.json","title":"French","type":"application/opds+json"}]}],
            "publications":[{"metadata":{"title":"Book $n","author":"Writer $n"},
              "links":[{"rel":"http://opds-spec.org/acquisition","href":"/books/$n.epub","type":"application/epub+zip"}],
              "images":[{"href":"/covers/$n.png","type":"image/png"}]}]}"""
        serve("/opds2/page1.json", 200, "application/opds+json", page(1, "page2.json"))
        serve("/opds2/page2.json", 200, "application/opds+json", page(2, "page2.json"))
        val source = OPDSBookPagingSource(OpdsClient(context, false, null), "$base/opds2/page1.json")

        // A Refresh with a null key loads the start URL. The cast fails the test if load returned
        // an error result.
        val first = source.load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page<String, Publication>
        assertEquals(listOf("Book 1"), first.data.map { it.metadata.title })
        assertEquals(listOf("Writer 1"), first.data.single().metadata.authors.map { it.name })
        // The next key is the absolute URL resolved from the relative "page2.json".
        assertEquals("$base/opds2/page2.json", first.nextKey)
        // The feed's title and facets are published through getFeedState after a load, not in the
        // page itself.
        val feed = source.getFeedState().value!!
        assertEquals("Popular", feed.title)
        assertEquals(listOf("Language" to "$base/opds2/fr.json"), feed.facets.map { it.metadata.title to it.links.single().href })

        val second = source.load(PagingSource.LoadParams.Append(first.nextKey!!, 20, false)) as PagingSource.LoadResult.Page<String, Publication>
        assertEquals(listOf("Book 2"), second.data.map { it.metadata.title })
        // The next link equals the page's own URL, so the key is null and paging ends.
        assertNull(second.nextKey)
    }

    @Test
    fun failuresKeepTheirKindAndBody() = runBlocking {
        val problem = """{"type":"http://127.0.0.1/problems/auth","title":"Sign in required"}"""
        serve("/private.json", 401, "application/json", problem)
        // The empty body makes answer send no body at all.
        serve("/missing.json", 404, "text/plain", "")
        val client = OpdsClient(context, false, null)

        val unauthorized = client.get("$base/private.json").exceptionOrNull()!!
        assertEquals(HttpException.Kind.Unauthorized, unauthorized.kind)
        assertEquals(MediaType.JSON, unauthorized.mediaType)
        // The 401 body is kept byte for byte, along with its media type.
        assertArrayEquals(problem.toByteArray(), unauthorized.body)
        assertEquals(HttpException.Kind.NotFound, client.get("$base/missing.json").exceptionOrNull()!!.kind)
        // A string that is not a URL fails as MalformedRequest without reaching the server.
        assertEquals(HttpException.Kind.MalformedRequest, client.get("not a url").exceptionOrNull()!!.kind)
    }

    @Test
    fun retriesAnUnauthorizedFeedWithTheStoredCredentials() = runBlocking {
        val credentials = Credentials.BasicCredentials("reader", "secret")
        val document = """{"id":"$base/auth.json","title":"Library",
            "authentication":[{"type":"http://opds-spec.org/auth/basic","labels":{"login":"Card","password":"PIN"}}]}"""
        server.createContext("/shelf.json") { exchange ->
            if (exchange.requestHeaders.getFirst("Authorization") == credentials.authorization)
                exchange.answer(200, "application/opds+json", """{"metadata":{"title":"My Shelf"},"publications":[]}""")
            else
                exchange.answer(401, "application/opds-authentication+json", document)
        }
        // Saved under "$base/auth.json", the id field of the document the 401 returns.
        AuthenticationCredentialsDao(context).save(credentials, "$base/auth.json")

        val feed = OpdsClient(context, false, null).get("$base/shelf.json").getOrThrow().feed!!
        assertEquals("My Shelf", feed.title)
    }
}
