/*
 * Lists the wizard's two steps, which tituloDeEncabezado maps to header titles.
 */
package com.briretix.tallycast.ui.preparacion

enum class PasoDelAsistente { PARTIDO, TRANSMISION }
