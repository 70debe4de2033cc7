package com.briretix.tallycast.ui.estudio

/** Qué hace la previa con un pedido nuevo: buscar la posición, cortar la marcha, o nada. */
enum class RespuestaAlPedido { BUSCAR, CORTAR, NADA }
