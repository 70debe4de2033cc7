/*
 * Checks how VeredictoDeVersion.de reads a JSON update notice against the installed version code.
 * A higher code gives HayNueva with the parsed fields and optional size, an equal code gives
 * Ultima and a lower one gives ServidorAtrasado. A notice missing fields, or text that is not
 * JSON, gives Ilegible.
 */
package com.briretix.tallycast.core

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** org.json es el de Android: corre bajo Robolectric. */
@RunWith(RobolectricTestRunner::class)
class VeredictoDeVersionTest {

    /**
     * The notice's versionName follows its code, and extra is spliced inside the object to add
     * optional keys such as tamano.
     */
    private fun aviso(versionCode: Int, extra: String = "") =
        """{"versionCode":$versionCode,"versionName":"0.1.$versionCode","apk":"a.apk","sha256":"ab"$extra}"""

    @Test
    fun laVersionDelAvisoContraLaInstalada() {
        assertEquals(
            VeredictoDeVersion.HayNueva(AvisoDeVersion(131, "0.1.131", "a.apk", "ab", 2048)),
            VeredictoDeVersion.de(aviso(131, ""","tamano":2048"""), 130),
        )
        assertEquals(VeredictoDeVersion.Ultima("0.1.130"), VeredictoDeVersion.de(aviso(130), 130))
        assertEquals(VeredictoDeVersion.ServidorAtrasado("0.1.129"), VeredictoDeVersion.de(aviso(129), 130))
        assertEquals(VeredictoDeVersion.Ilegible, VeredictoDeVersion.de("""{"versionCode":131,"apk":"a.apk"}""", 130))
        assertEquals(VeredictoDeVersion.Ilegible, VeredictoDeVersion.de("<html>", 130))
    }
}
