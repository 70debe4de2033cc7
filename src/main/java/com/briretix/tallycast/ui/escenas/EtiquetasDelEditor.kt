/*
 * Holds the string tags that mark the editor's preview, panel and sheet.
 */
package com.briretix.tallycast.ui.escenas

object EtiquetasDelEditor {
    const val PREVIA = "editor.previa"
    const val PANEL = "editor.panel"
    const val HOJA = "editor.hoja"
}
