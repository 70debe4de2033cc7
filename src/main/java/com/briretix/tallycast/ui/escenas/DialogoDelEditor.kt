package com.briretix.tallycast.ui.escenas

/** Diálogos del editor de escenas. */
private enum class DialogoDelEditor { DESCARTAR, NOMBRE, BORRAR }
