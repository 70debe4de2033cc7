package com.briretix.tallycast.ui.escenas

/** Diálogos del editor de escenas. */
internal enum class DialogoDelEditor { DESCARTAR, NOMBRE, BORRAR }
