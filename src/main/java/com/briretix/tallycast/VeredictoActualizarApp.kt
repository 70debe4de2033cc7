package com.briretix.tallycast

import com.briretix.tallycast.core.VeredictoDeVersion
import com.briretix.tallycast.core.VersionActualizacion

/** "¿Hay una versión nueva?", respondida por el servidor de versiones. */
internal suspend fun InicioActivity.veredictoActualizarApp(): VeredictoDeVersion =
    VersionActualizacion.comparar(versionInstalada(), textoRemoto(enElServidor("https://descargas.example/version.json")))
