/*
 * Lists four kinds of destination, each one an enum constant.
 */
package com.briretix.tallycast.ui.preparacion

enum class IconoDeDestino { GRABAR, YOUTUBE, FACEBOOK, SERVIDOR }
