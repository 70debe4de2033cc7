/*
 * Names the inning half; MatchStateCodec stores it by name, defaulting to ALTA.
 */
package com.briretix.tallycast.core

enum class Mitad { ALTA, BAJA }
