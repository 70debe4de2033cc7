package com.briretix.tallycast.streaming

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.briretix.tallycast.MainActivity
import com.briretix.tallycast.R

/**
 * Servicio en primer plano (foreground service) que mantiene vivo el proceso de la app mientras se
 * emite, con una notificación persistente ("En vivo").
 *
 * Es un servicio "pasivo": no hace el streaming por sí mismo; simplemente mantiene el proceso
 * activo. "Detener" desde la notificación envía un broadcast [ACTION_STOP_REQUESTED].
 */
class StreamingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Missing or blank extras fall back to the string resources, so the notification never
        // shows an empty title or text.
        val titulo = intent?.getStringExtra(EXTRA_TITULO).orEmpty()
            .ifBlank { getString(R.string.notification_live) }
        val texto = intent?.getStringExtra(EXTRA_TEXTO).orEmpty()
            .ifBlank { getString(R.string.notification_live_text) }

        // Every start command calls startForeground with the same NOTIFICATION_ID, so a repeated
        // start replaces the existing notification instead of adding a second one.
        startForeground(NOTIFICATION_ID, buildNotification(titulo, texto))
        // START_NOT_STICKY: si el sistema mata el servicio, no se reinicia solo.
        return START_NOT_STICKY
    }

    private fun buildNotification(titulo: String, texto: String): Notification {
        ensureChannel()

        // Al pulsar la notificación, volver a la app.
        val abrirApp = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )

        // "Detener": envía un broadcast restringido al propio paquete.
        val detener = PendingIntent.getBroadcast(
            this,
            1,
            Intent(ACTION_STOP_REQUESTED).setPackage(packageName),
            PendingIntent.FLAG_IMMUTABLE
        )

        // Icono del sistema como smallIcon.
        val smallIcon = android.R.drawable.presence_video_online
        val builder = Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(titulo)
            .setContentText(texto)
            .setSmallIcon(smallIcon)
            .setOngoing(true) // no se puede deslizar para cerrar
            .setContentIntent(abrirApp)
            .addAction(Notification.Action.Builder(null, getString(R.string.btn_stop), detener).build())
        return builder.build()
    }

    private fun ensureChannel() {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only once; later starts find it and return early.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        nm.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                getString(R.string.notification_channel),
                NotificationManager.IMPORTANCE_LOW // sin sonido
            )
        )
    }

    companion object {
        /** Acción del broadcast que dispara un "Detener" desde la notificación. */
        const val ACTION_STOP_REQUESTED = "com.briretix.tallycast.STOP_REQUESTED"

        /**
         * Renaming this creates a separate channel, and the user's settings for the old channel no
         * longer apply.
         */
        private const val CHANNEL_ID = "livestudio_emision"
        private const val NOTIFICATION_ID = 1
        private const val EXTRA_TITULO = "com.briretix.tallycast.notificacion_titulo"
        private const val EXTRA_TEXTO = "com.briretix.tallycast.notificacion_texto"

        /** Arranca el servicio en primer plano mostrando la notificación con [titulo] y [texto]. */
        fun start(context: Context, titulo: String, texto: String) {
            val intent = Intent(context, StreamingService::class.java)
                .putExtra(EXTRA_TITULO, titulo)
                .putExtra(EXTRA_TEXTO, texto)
            // startForegroundService requires the service to call startForeground shortly after
            // starting; onStartCommand does this on every start.
            context.startForegroundService(intent)
        }

        /** Para el servicio (libera el proceso del modo foreground). */
        fun stop(context: Context) {
            // Stopping the service also ends its foreground state and removes its ongoing
            // notification.
            context.stopService(Intent(context, StreamingService::class.java))
        }
    }
}
