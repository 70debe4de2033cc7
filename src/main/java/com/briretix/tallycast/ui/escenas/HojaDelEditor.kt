package com.briretix.tallycast.ui.escenas

/** Hojas desplegables del editor. */
internal enum class HojaDelEditor { AGREGAR, DISENOS, VER }
