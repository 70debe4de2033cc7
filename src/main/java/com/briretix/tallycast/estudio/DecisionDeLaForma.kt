package com.briretix.tallycast.estudio

/**
 * Qué hace el estudio con una forma del cuadro pedida: nada (ya es esa, o el aire manda la suya),
 * diferirla hasta que termine el clip, aplicarla sin armar la previa (no hay cámara armada) o
 * rehacer ya la previa con ella.
 */
enum class DecisionDeLaForma { NADA, DIFERIR, APLICAR_SIN_PREPARAR, REHACER_AHORA }
