/*
 * Reports whether the downloaded file's SHA-256 matches the digest announced in the version
 * notice.
 */
package com.briretix.tallycast

import com.briretix.tallycast.core.AvisoDeVersion
import com.briretix.tallycast.core.VersionActualizacion
import java.io.File

internal suspend fun coincideDescarga(
    aviso: AvisoDeVersion,
    destino: File,
): Boolean = VersionActualizacion.coincideSha256(aviso.sha256, destino)
