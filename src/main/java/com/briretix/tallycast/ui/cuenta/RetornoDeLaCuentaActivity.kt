/*
 * The browser's return URI is finished on a coroutine. FlujoDeCuenta runs on the IO dispatcher
 * with an HTTP transport and a store backed by the app's private SharedPreferences. The activity
 * finishes once that call returns on the main thread.
 */
package com.briretix.tallycast.ui.cuenta

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.briretix.tallycast.R
import com.briretix.tallycast.core.auth.FlujoDeCuenta
import com.briretix.tallycast.core.auth.TransporteHttpUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Recibe la vuelta del navegador ([FlujoDeCuenta.RETORNO]), completa la conexión de la cuenta y se
 * cierra; debajo queda el asistente, que al volver a primer plano lee la cuenta o el fallo.
 */
class RetornoDeLaCuentaActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val retorno = intent?.data?.toString()
        // With no data URI there is nothing to complete, so the activity closes at once.
        if (retorno == null) return finish()
        val prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE)
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                FlujoDeCuenta(TransporteHttpUrl(), AlmacenDeCuentaAndroid(prefs, this@RetornoDeLaCuentaActivity)).completar(retorno)
            }
            // This runs only after the withContext block has returned, so the screen underneath
            // does not resume before the account work is done.
            finish()
        }
    }
}
