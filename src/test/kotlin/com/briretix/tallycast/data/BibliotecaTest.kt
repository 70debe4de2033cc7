/*
 * Tests Biblioteca over an in-memory key store for teams, the saved match, destinations and
 * remembered choices, each stored as escaped text under its own key. The tests also corrupt the
 * stored text by key to see what reads back. It also tests Logos, which measures an image through
 * a CodificadorDeImagen, shrinks it and writes a PNG under the app's files.
 */
package com.briretix.tallycast.data

import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Destino
import com.briretix.tallycast.core.DestinosCodec
import com.briretix.tallycast.core.Plataforma
import com.briretix.tallycast.core.StreamEndpoint
import com.briretix.tallycast.core.StreamProtocol
import com.briretix.tallycast.core.TipoDestino
import com.briretix.tallycast.core.auth.DestinoDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeYoutube
import com.briretix.tallycast.data.logo.CodificadorDeImagen
import com.briretix.tallycast.data.logo.Logos
import com.briretix.tallycast.data.logo.ProcesadorDeLogo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class BibliotecaTest {

    @get:Rule
    val carpeta = TemporaryFolder()

    /**
     * Keys live in a plain map, so tests can rewrite a saved text directly by its key.
     */
    private val claves = object : GuardadoDeClaves {
        val mapa = mutableMapOf<String, String>()
        override fun leer(clave: String) = mapa[clave]
        override fun escribir(clave: String, valor: String) { mapa[clave] = valor }
        override fun borrar(clave: String) { mapa.remove(clave) }
        override fun claves() = mapa.keys
    }
    private var ids = 0
    /**
     * Ids come out as id0, id1 and so on, in call order.
     */
    private val biblioteca = Biblioteca(claves) { "id${ids++}" }

    /**
     * The separator inside the stream id checks that the endpoint fields are escaped.
     */
    private val servidor = Destino(
        plataforma = null, clave = "", tipo = TipoDestino.A_MANO,
        aMano = StreamEndpoint(StreamProtocol.SRT, "srt://servidor:9000", 200, "id|1", "secreta"),
    )
    private val youtube = Destino(Plataforma.YOUTUBE, "k|ey", enlacePublico = "https://y/1", enlaceOriginal = "1")

    @Test
    fun losEquiposTomanElColorQueLesTocaYSeReemplazanEnSuLugar() {
        val primero = biblioteca.nuevoEquipo("Leones", "LEO", Deporte.BEISBOL, "logos/a.png")
        biblioteca.guardarEquipo(primero)
        val segundo = biblioteca.nuevoEquipo("Tigres")
        // One team is already saved, so the second gets palette colour 1, and its secondary colour
        // is the text colour for its primary.
        assertEquals(PaletaDeEquipos.colorPara(1), segundo.colorAsignado)
        assertEquals(PaletaDeEquipos.colorDeTexto(segundo.colorPrincipal), segundo.colorSecundario)
        biblioteca.guardarEquipo(segundo)
        // Saving an existing id replaces that team where it stood rather than appending it.
        biblioteca.guardarEquipo(primero.copy(nombre = "Leones | B"))
        assertEquals(listOf(primero.copy(nombre = "Leones | B"), segundo), biblioteca.equipos())

        // A single bad line makes the whole team list read as empty.
        claves.mapa["biblioteca_equipos_v1"] += "\nroto"
        assertEquals(emptyList<Equipo>(), biblioteca.equipos())
    }

    @Test
    fun sinPartidoGuardadoNoHayPartido() {
        assertNull(biblioteca.partido())
        val partido = Partido("a", "b", EstadoDelPartido.EN_CURSO)
        biblioteca.guardarPartido(partido)
        assertEquals(partido, biblioteca.partido())
        biblioteca.borrarPartido()
        assertNull(biblioteca.partido())
    }

    @Test
    fun losDestinosVuelvenIgualesYUnTextoRotoNoDaNinguno() {
        // nuevoDestino wraps each destination with the next generated id and a name.
        val destinos = listOf(biblioteca.nuevoDestino("Mío", servidor), biblioteca.nuevoDestino("YT", youtube))
        biblioteca.guardarDestinos(destinos)
        assertEquals(destinos, biblioteca.destinos())

        // The encoded text carries the list together with the set of active indexes, here 1 and 2.
        val marcados = DestinosCodec.decode(DestinosCodec.encode(listOf(youtube, Destino.GRABAR, servidor), setOf(1, 2)))!!
        assertEquals(listOf(youtube, Destino.GRABAR, servidor), marcados.destinos)
        assertEquals(setOf(1, 2), marcados.activos)
        // An unknown platform name in a row makes the whole text unreadable.
        assertNull(DestinosCodec.decode("V|1\n1|MARTE|k|EMITIR||||||||"))
        assertNull(DestinosCodec.decode("V|2"))

        // Stored destinations that fail to decode read back as an empty list.
        claves.mapa["biblioteca_destinos"] = "V|1\nid|nombre|roto"
        assertEquals(emptyList<DestinoDeBiblioteca>(), biblioteca.destinos())
    }

    @Test
    fun loRecordadoVuelveIgualYUnTextoRotoDaLoDeSiempre() {
        // Every field differs from the defaults, and the page name holds the separator.
        val recordados = DestinosRecordados(
            ids = listOf("id7"), grabarEnElTelefono = false, servidorApagado = true,
            plataformasApagadas = setOf(Plataforma.FACEBOOK), visibilidadDeYoutube = VisibilidadDeYoutube.NO_LISTADA,
            destinoDeFacebook = DestinoDeFacebook.Pagina("99", "Club | Oficial"),
        )
        biblioteca.guardarDestinosRecordados(recordados)
        assertEquals(recordados, biblioteca.destinosRecordados())

        // One unknown visibility name makes the whole record fall back to the defaults.
        claves.mapa["biblioteca_destinos_recordados"] = claves.mapa["biblioteca_destinos_recordados"]!!.replace("NO_LISTADA", "OTRA")
        assertEquals(DestinosRecordados(), biblioteca.destinosRecordados())
    }

    /** Un codificador que "lee" como imagen de ancho×alto todo lo que empieza con 'I'. */
    private val codificador = object : CodificadorDeImagen {
        // Bytes starting with 'I' measure bytes[1] × 100 wide by bytes[2] × 100 high, and anything
        // else is no image.
        override fun medir(bytes: ByteArray) = if (bytes[0] == 'I'.code.toByte()) bytes[1] * 100 to bytes[2] * 100 else null
        override fun aPng(bytes: ByteArray, ancho: Int, alto: Int) = "png $ancho x $alto".toByteArray()
    }

    @Test
    fun elEscudoSeGuardaAchicadoYSeLeeYSeBorraPorSuNombre() {
        // Files go into the temporary folder, and every logo is named "uno".
        val logos = Logos(ArchivosDeLaApp(carpeta.root), ProcesadorDeLogo(codificador)) { "uno" }
        // Measured at 2000 × 1000, the image is shrunk to 512 wide keeping its 2:1 ratio, so 256
        // high, and is saved as logos/uno.png.
        val nombre = logos.guardar(byteArrayOf('I'.code.toByte(), 20, 10))!!
        assertEquals("logos/uno.png", nombre)
        assertArrayEquals("png 512 x 256".toByteArray(), logos.leer(nombre))

        // A small image is not enlarged, and bytes that are no image are refused without a file.
        assertArrayEquals("png 300 x 400".toByteArray(), ProcesadorDeLogo(codificador).procesar(byteArrayOf('I'.code.toByte(), 3, 4)))
        // "texto" does not start with 'I', so medir gives null and guardar gives null.
        assertNull(Logos(ArchivosDeLaApp(carpeta.root), ProcesadorDeLogo(codificador)) { "dos" }.guardar("texto".toByteArray()))
        assertFalse(ArchivosDeLaApp(carpeta.root).existe("logos/dos.png"))

        // The logo is deleted by the name that guardar returned.
        logos.borrar(nombre)
        assertNull(logos.leer(nombre))
    }
}
