/*
 * Checks how a typed streaming address is read: spaces around it are trimmed, and an rtmps address
 * still gives protocol RTMP. A blank field yields no endpoint yet is not flagged, so an empty
 * field shows no error, while the three addresses below are flagged.
 */
package com.briretix.tallycast.ui.preparacion

import com.briretix.tallycast.core.StreamEndpoint
import com.briretix.tallycast.core.StreamProtocol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DireccionDelAsistenteTest {

    @Test
    fun laDireccionEscritaSeLeeOSeMarcaInvalida() {
        assertEquals(
            StreamEndpoint(StreamProtocol.RTMP, "rtmps://127.0.0.1/live/clave"),
            endpointDeLaDireccion("  rtmps://127.0.0.1/live/clave "),
        )
        // Vacía no se lee, pero tampoco se marca.
        assertNull(endpointDeLaDireccion(" "))
        assertFalse(direccionInvalida(" "))
        assertTrue(direccionInvalida("http://127.0.0.1/live/clave"))
        assertTrue(direccionInvalida("rtmp://127.0.0.1/live"))
        assertTrue(direccionInvalida("srt://"))
    }
}
