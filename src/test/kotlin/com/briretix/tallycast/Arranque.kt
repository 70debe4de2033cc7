/*
 * Runs the launcher activity once under Robolectric and saves a picture and the on-screen texts
 * through Pantalla.foto. Saved preferences from a file can be loaded first. The activity class
 * comes from the manifest's launch intent rather than being named. The background version check
 * gets main-looper time before the picture is taken.
 */
package com.briretix.tallycast

import android.app.Activity
import android.content.Context
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * El arranque de la app como lo hace su host (aquí Robolectric hace de Android): abre la actividad
 * que el manifiesto nombra como lanzador y deja lo que muestra en target/pantallas/inicio.png (y sus
 * textos en inicio.txt). Con `-Dtallycast.preferencias=<archivo>`, ese archivo (las preferencias de
 * la app en el formato de Android) son los datos que la app ya tenía guardados.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {

    @Test
    fun arrancar() {
        val app = RuntimeEnvironment.getApplication()
        // Copied before any preference is read, replacing whatever file the app already had.
        System.getProperty("tallycast.preferencias")?.let { origen ->
            File(origen).copyTo(File(app.dataDir, "shared_prefs/${app.getString(R.string.prefs_name)}.xml"), overwrite = true)
        }
        // Sin otra dirección en los datos, la consulta de versión va al stand-in de esta máquina.
        val ajustes = app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE)
        // Only filled in when the copied data has no address of its own.
        if (!ajustes.contains(InicioActivity.SERVIDOR_DE_ACTUALIZACIONES)) {
            ajustes.edit().putString(InicioActivity.SERVIDOR_DE_ACTUALIZACIONES, "http://127.0.0.1:8091").commit()
        }
        // Fails at once if the manifest declares no launcher activity.
        val lanzador = checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
        @Suppress("UNCHECKED_CAST")
        val clase = Class.forName(checkNotNull(lanzador.component).className) as Class<Activity>
        val pantalla = Pantalla(Robolectric.buildActivity(clase, lanzador).setup().get())
        // La consulta de una versión nueva corre en segundo plano: se le da un momento.
        repeat(100) {
            // 100 rounds of looper work with a 20 ms sleep, about two seconds in all.
            pantalla.esperar()
            Thread.sleep(20)
        }
        println("La pantalla de inicio: ${pantalla.foto("inicio").absolutePath}")
    }
}
