package com.briretix.tallycast.ui.escenas

/**
 * El mismo editor de escena, abierto desde el Estudio
 * ([EditorDeEscenaActivity.intentEnEstudio]).
 */
class EditorDeEscenaEnElEstudioActivity : EditorDeEscenaActivity()
