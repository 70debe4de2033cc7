package com.briretix.tallycast.actualizacion

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/**
 * Stand-in, en esta máquina, del servidor de actualizaciones de la app (el de
 * `InicioActivity.URL_SERVIDOR`, que no se alcanza aquí): sirve por GET los archivos de [carpeta],
 * el aviso `version.json` y el apk que anuncia, con su Content-Length; lo que no está da 404.
 *
 * Se arranca con `main` (puerto, 8091 por defecto, y carpeta) o en proceso con [iniciar] (puerto 0:
 * uno libre); la app lo usa con el ajuste `servidor_de_actualizaciones` apuntando a [direccion].
 */
class ServidorDeActualizaciones(private val carpeta: File, puerto: Int = 0) {

    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", puerto), 0)

    val direccion: String get() = "http://127.0.0.1:${servidor.address.port}"

    fun iniciar(): ServidorDeActualizaciones {
        servidor.createContext("/") { intercambio ->
            val nombre = intercambio.requestURI.path.trimStart('/')
            val archivo = File(carpeta, nombre).takeIf { nombre.isNotEmpty() && !nombre.contains("..") }
            if (intercambio.requestMethod != "GET" || archivo == null || !archivo.isFile) {
                intercambio.sendResponseHeaders(404, -1)
            } else {
                intercambio.sendResponseHeaders(200, archivo.length())
                intercambio.responseBody.use { salida -> archivo.inputStream().use { it.copyTo(salida) } }
            }
            intercambio.close()
        }
        servidor.start()
        return this
    }

    fun detener() = servidor.stop(0)
}

fun main(args: Array<String>) {
    val servidor = ServidorDeActualizaciones(File(args.getOrElse(1) { "." }), args.firstOrNull()?.toInt() ?: 8091).iniciar()
    println("Servidor de actualizaciones en ${servidor.direccion}")
}
