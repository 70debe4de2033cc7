@file:JvmName("ArmadoDelPartidoKt")

package com.briretix.tallycast.ui.preparacion

/**
 * Pone el equipo en el lado elegido. Si ese equipo ya estaba en el otro
 * lado, los dos lados se intercambian. Si el equipo es de otro deporte,
 * el armado empieza de nuevo con ese deporte y solo este equipo.
 */
fun <D> elegirEquipoEnElArmado(
    lado: LadoDelPartido,
    equipoId: String,
    deporteDelEquipo: D,
    armado: ArmadoDelPartido<D>,
): ArmadoDelPartido<D> {
    // Un equipo de otro deporte descarta lo elegido hasta ahora.
    if (armado.deporte != deporteDelEquipo) {
        // A null deporte also differs from any team's sport, so the first pick lands here. All
        // three fields are set, so nothing of the old armado survives.
        return armado.copy(
            localId = if (lado == LadoDelPartido.LOCAL) equipoId else null,
            visitanteId = if (lado == LadoDelPartido.VISITANTE) equipoId else null,
            deporte = deporteDelEquipo,
        )
    }

    // Read before the overwrite. It may be null, and then the swap leaves the other side empty.
    // For example, local A and visitante B with B chosen as local gives local B, visitante A.
    val elegidoAca = armado.enElLado(lado)

    // Si el equipo ya estaba del otro lado, ese lado se queda con el que había acá.
    if (armado.enElOtroLado(lado) == equipoId) {
        return armado.con(lado, equipoId).con(lado.opuesto(), elegidoAca)
    }
    return armado.con(lado, equipoId)
}

/**
 * Quita el equipo del lado indicado. Si no queda ningún equipo, también
 * se olvida el deporte.
 */
fun <D> quitarEquipoDelArmado(lado: LadoDelPartido, armado: ArmadoDelPartido<D>): ArmadoDelPartido<D> {
    val nuevo = armado.con(lado, null)
    // The sport is forgotten only once both sides are empty, so removing one of two teams keeps
    // it.
    if (nuevo.localId == null && nuevo.visitanteId == null) {
        return nuevo.copy(deporte = null)
    }
    return nuevo
}

/**
 * Intercambia local y visitante cuando los dos están elegidos; si falta
 * alguno, devuelve el armado tal cual. El deporte no cambia.
 */
fun <D> invertirElArmado(armado: ArmadoDelPartido<D>): ArmadoDelPartido<D> {
    if (armado.localId != null && armado.visitanteId != null) {
        return armado.copy(localId = armado.visitanteId, visitanteId = armado.localId)
    }
    return armado
}

fun LadoDelPartido.opuesto(): LadoDelPartido = when (this) {
    LadoDelPartido.LOCAL -> LadoDelPartido.VISITANTE
    LadoDelPartido.VISITANTE -> LadoDelPartido.LOCAL
}

private fun <D> ArmadoDelPartido<D>.enElLado(lado: LadoDelPartido): String? = when (lado) {
    LadoDelPartido.LOCAL -> localId
    LadoDelPartido.VISITANTE -> visitanteId
}

private fun <D> ArmadoDelPartido<D>.enElOtroLado(lado: LadoDelPartido): String? =
    enElLado(lado.opuesto())

private fun <D> ArmadoDelPartido<D>.con(lado: LadoDelPartido, equipoId: String?): ArmadoDelPartido<D> = when (lado) {
    LadoDelPartido.LOCAL -> copy(localId = equipoId)
    LadoDelPartido.VISITANTE -> copy(visitanteId = equipoId)
}
