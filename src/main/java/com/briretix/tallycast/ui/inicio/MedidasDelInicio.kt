package com.briretix.tallycast.ui.inicio

import androidx.compose.ui.unit.dp
import com.briretix.tallycast.ui.theme.Espacio

/**
 * Home screen sizes in dp; the 22dp settings icon sits inside a 48dp touch area.
 */
internal object MedidasDelInicio {
  /** Alto de la barra. */
  val altoDeLaBarra = 64.dp

  /** La separacion entre bloques. */
  val entreBloques = 22.dp

  /** El tamano del escudo del equipo. */
  val escudo = 32.dp

  /** El area tocable del boton de ajustes: los 48dp minimos de las guias de Android. */
  val ajustes = Espacio.toque

  /** El tamano del icono dentro del boton de ajustes. */
  val iconoDeAjustes = 22.dp
}
