package com.briretix.tallycast

import com.briretix.tallycast.core.VeredictoDeVersion
import com.briretix.tallycast.core.VersionActualizacion

/** Compara la versión instalada con la que publica el servidor. */
internal suspend fun InicioActivity.veredictoConsultarActualizacion(): VeredictoDeVersion =
    VersionActualizacion.comparar(versionInstalada(), textoRemoto(enElServidor("https://descargas.example/version.json")))
