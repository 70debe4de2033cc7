/*
 * Runs LimpiezaDeDatosViejos twice over real shared preferences under Robolectric. The first run
 * removes the old keys, keeps the current one and leaves a marker key. The second run sees the
 * marker, deletes nothing and returns false.
 */
package com.briretix.tallycast.data

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LimpiezaDeDatosViejosTest {

    @Test
    fun borraLasClavesViejasUnaSolaVez() {
        val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("prueba", Context.MODE_PRIVATE)
        // overlay_state and capa-3 are the old keys, while escenas_v1 must survive.
        prefs.edit().putString("overlay_state", "x").putString("capa-3", "y")
            .putString("escenas_v1", "se queda").apply()
        val guardado = GuardadoEnPreferencias(prefs)

        assertTrue(LimpiezaDeDatosViejos(guardado).limpiar())
        assertEquals(setOf("escenas_v1", LimpiezaDeDatosViejos.CLAVE_MARCA), prefs.all.keys)

        prefs.edit().putString("overlay_state", "nuevo").apply()
        assertFalse(LimpiezaDeDatosViejos(guardado).limpiar())
        assertEquals("nuevo", prefs.getString("overlay_state", null))
    }
}
