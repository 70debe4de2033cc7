package com.briretix.tallycast.ui.estudio

/**
 * Qué corresponde hacer desde la banda del estudio: nada, pedir el permiso o volver al armado.
 */
enum class AccionDeLaBanda { NINGUNA, PEDIR_PERMISO, VOLVER_AL_ARMADO }
