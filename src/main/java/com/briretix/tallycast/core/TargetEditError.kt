/*
 * Reasons applyTyped refuses typed text: blank, another scheme, or unpublishable.
 */
package com.briretix.tallycast.core

enum class TargetEditError { EMPTY, WRONG_PROTOCOL, MALFORMED }
