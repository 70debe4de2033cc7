/*
 * Checks that StreamEndpoint.fromUrl accepts well-formed RTMP and SRT addresses and reports a
 * specific problem for each malformed one.
 */
package com.briretix.tallycast.core

import org.junit.Assert.assertEquals
import org.junit.Test

class DireccionDelServidorTest {

    /**
     * Every address here must parse into an endpoint, or !! fails; only its problema is compared.
     */
    private fun problema(url: String) = StreamEndpoint.fromUrl(url)!!.problema

    @Test
    fun losProblemasDeUnaDireccionEnSuOrden() {
        assertEquals(null, problema("rtmp://127.0.0.1/live/clave"))
        assertEquals(null, problema("srt://127.0.0.1:9000"))
        assertEquals(ProblemaDeLaDireccion.CON_ESPACIOS, problema("rtmp://127.0.0.1/li ve/clave"))
        assertEquals(ProblemaDeLaDireccion.SIN_SERVIDOR, problema("rtmp:///live/clave"))
        // Port 0, a port above 65535 and a non-numeric port all give PUERTO.
        assertEquals(ProblemaDeLaDireccion.PUERTO, problema("rtmp://127.0.0.1:0/live/clave"))
        assertEquals(ProblemaDeLaDireccion.PUERTO, problema("srt://127.0.0.1:70000"))
        assertEquals(ProblemaDeLaDireccion.PUERTO, problema("srt://127.0.0.1:x"))
        // RTMP pide la aplicación y la clave; las barras de más no cuentan.
        assertEquals(ProblemaDeLaDireccion.SIN_CAMINO, problema("rtmps://127.0.0.1/live//"))
    }
}
