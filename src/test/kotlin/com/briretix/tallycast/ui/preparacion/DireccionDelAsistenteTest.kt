package com.briretix.tallycast.ui.preparacion

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.briretix.tallycast.Pantalla
import com.briretix.tallycast.core.StreamEndpoint
import com.briretix.tallycast.core.StreamProtocol
import com.briretix.tallycast.ui.preparacion.pasos.transmision.PasoTransmision
import com.briretix.tallycast.ui.theme.LivestudioTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    @Test
    fun elServidorPropioSeAgregaYUnaDireccionMalaSeRechazaConSuAviso() {
        val actividad = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var servidor by mutableStateOf(false)
        var direccion by mutableStateOf("")
        actividad.setContent {
            LivestudioTheme {
                PasoTransmision(
                    modelo = ModeloDeDestinos(
                        salidas = listOf(salidaDeGrabacion("Teléfono", activa = true)),
                        servidorActivo = servidor,
                        direccion = direccion,
                        direccionInvalida = direccionInvalida(direccion),
                    ),
                    acciones = AccionesDelAsistente(
                        alAlternarServidor = { servidor = !servidor },
                        alEscribirDireccion = { direccion = it },
                    ),
                )
            }
        }
        val pantalla = Pantalla(actividad).esperar().tocar("Agregar destino")
        assertTrue(servidor)
        pantalla.escribir("rtmp://servidor/app/clave", "rtmp://127.0.0.1/live")
        assertTrue(pantalla.muestra("Dirección no válida"))
        pantalla.escribir("rtmp://127.0.0.1/live", "rtmp://127.0.0.1/live/clave")
        assertFalse(pantalla.muestra("Dirección no válida"))
        assertEquals("rtmp://127.0.0.1/live/clave", endpointDeLaDireccion(direccion)?.url)
    }
}
