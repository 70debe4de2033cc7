package com.briretix.tallycast.core

/**
 * Field escaping for line-based frames: a line's fields are separated by `|`, a literal `|`
 * inside a value is `\p`, a backslash is `\\` and a newline is `\n`, so a field stays on
 * one line.
 */
object FieldCodec {
    /** Joins the fields of one line; any literal one is escaped. */
    const val SEPARATOR = '|'
    private const val NEWLINE = '\n'

    /** Splits an escaped line into its fields; escape sequences are kept as they are. */
    fun split(line: String): List<String> {
        val fields = ArrayList<String>()
        val current = StringBuilder()
        var escaping = false
        for (c in line) {
            when {
                escaping -> {
                    current.append('\\').append(c)
                    escaping = false
                }

                // The backslash is held until the next character. The pair is then kept whole, so
                // an escaped `\p` never splits a field.
                c == '\\' -> escaping = true
                c == SEPARATOR -> {
                    fields += current.toString()
                    current.setLength(0)
                }

                else -> current.append(c)
            }
        }
        // A lone trailing backslash is kept rather than dropped.
        if (escaping) current.append('\\')
        // The last field is always added: an empty line gives one empty field, and "a|" gives "a"
        // and "".
        fields += current.toString()
        return fields
    }

    /** Escapes a field so it is safe to place in one line (separators, slashes, newlines). */
    fun escape(value: String): String {
        val out = StringBuilder()
        for (c in value) {
            when (c) {
                SEPARATOR -> out.append("\\p")
                '\\' -> out.append("\\\\")
                NEWLINE -> out.append("\\n")
                else -> out.append(c)
            }
        }
        return out.toString()
    }

    /** Reverses [escape]; [split] leaves its fields escaped. */
    fun unescape(value: String): String {
        // This must run after split. Unescaping a whole line first would turn `\p` back into
        // separators.
        val out = StringBuilder()
        var i = 0
        while (i < value.length) {
            val c = value[i]
            // A trailing lone backslash is copied as is. An unknown escape such as `\x` yields
            // just the character after the backslash.
            if (c == '\\' && i + 1 < value.length) {
                when (value[i + 1]) {
                    'p' -> out.append(SEPARATOR)
                    '\\' -> out.append('\\')
                    'n' -> out.append(NEWLINE)
                    else -> out.append(value[i + 1])
                }
                i += 2
            } else {
                out.append(c)
                i++
            }
        }
        return out.toString()
    }
}
