@file:JvmName("EstadoDeActualizacionKt")

package com.briretix.tallycast.ui.inicio

import com.briretix.tallycast.core.VeredictoDeVersion

/** Hay una version nueva que ofrecer. */
internal fun hayActualizacion(veredicto: VeredictoDeVersion?): Boolean =
    veredicto is VeredictoDeVersion.HayNueva
