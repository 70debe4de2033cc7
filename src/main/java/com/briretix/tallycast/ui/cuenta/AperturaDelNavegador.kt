/*
 * Opens a URL in an external activity through an ACTION_VIEW intent limited to browsable handlers,
 * and returns false when no installed activity accepts it.
 */
package com.briretix.tallycast.ui.cuenta

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Abre una dirección en el navegador. */
object AperturaDelNavegador {
    /** false si no hay con qué abrirla. */
    fun abrir(contexto: Context, url: String): Boolean = try {
        contexto.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
