/*
 * Checks that OpdsVersion.fromMediaType picks V1 for Atom OPDS types and V2 for OPDS or plain JSON
 * types even when parameters follow, and that it throws IllegalArgumentException for an HTML type.
 */
package com.lanredor.android.ui.opds

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.readium.r2.shared.util.mediatype.MediaType

class OpdsVersionTest {

    private fun version(type: String) = OpdsVersion.fromMediaType(MediaType.parse(type)!!)

    @Test
    fun mediaTypesWithParametersStillNameTheirVersion() {
        assertEquals(OpdsVersion.V1, version("application/atom+xml;profile=opds-catalog;kind=acquisition"))
        assertEquals(OpdsVersion.V1, version("application/atom+xml;type=entry;profile=opds-catalog"))
        assertEquals(OpdsVersion.V2, version("application/opds+json; charset=utf-8"))
        assertEquals(OpdsVersion.V2, version("application/json;charset=UTF-8"))
        assertThrows(IllegalArgumentException::class.java) { version("text/html;charset=utf-8") }
    }
}
