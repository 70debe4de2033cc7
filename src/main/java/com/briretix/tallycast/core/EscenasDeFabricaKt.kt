@file:JvmName("EscenasDeFabricaKt")

package com.briretix.tallycast.core

/** Maximum number of scenes. */
const val MAXIMO_DE_ESCENAS = 8
