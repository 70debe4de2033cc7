package com.briretix.tallycast.ui.estudio

/**
 * Todo lo que la caja necesita para pintar la siguiente posición de la previa.
 */
data class PedidoDeLaPrevia(
    /** Ruta del archivo que hay que mostrar, o null si no hay previa que mostrar. */
    val ruta: String?,
    /** Posición dentro del archivo que se quiere ver, en milisegundos. */
    val posicionMs: Long,
    /** Fin del fragmento dentro del archivo, en milisegundos. */
    val finMs: Long,
    /** Si la previa queda quieta en la posición pedida. */
    val pausar: Boolean,
    /** Tamaño de la caja medido en píxeles. */
    val anchoDeLaCajaPx: Int,
    val altoDeLaCajaPx: Int,
    /** Si el fin del fragmento cae dentro del tramo que se muestra. */
    val terminaElFragmento: Boolean = false,
    /** Si el pedido se hizo mientras se arrastra. */
    val arrastrando: Boolean = false,
    /** El tramo que se está mirando, o null si no hay ninguno. */
    val tramo: TramoDeLaPrevia? = null,
    /** La vuelta de la repetición y el salto en el momento del pedido. */
    val vuelta: Int = 0,
    val salto: Int = 0,
)
