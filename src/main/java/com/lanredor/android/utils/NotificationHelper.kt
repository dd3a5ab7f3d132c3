/*
 * Registers one notification channel per helper at construction and posts notifications to it,
 * while the companion caches one helper per channel id. Building a helper creates its channel
 * before any notify call can post on it; notify fills in icon, title, text and priority, then
 * hands off to notifyWithBuilder, which posts under the helper's channel id.
 */
package com.lanredor.android.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lanredor.android.R
import com.lanredor.android.app.DeApplication

/**
 * This a Simple builder of Notification Channels
 */
class NotificationHelper(
    private val context: Context,
    val id: String,
    val name: String,
    val description: String
) {
    init {
        createChannel()
    }

    private fun createChannel() {
        // Channels exist only from Android O, so older versions skip registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = NotificationManagerCompat.from(context)
            val notificationChannel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = description
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    fun notify(id: Int, title: String, text: String, icon: Int = R.mipmap.de_icon, priority: Int = NotificationCompat.PRIORITY_DEFAULT) {
        notifyWithBuilder(id) {
            it.setSmallIcon(icon)
            it.setContentTitle(title)
            it.setContentText(text)
            it.priority = priority
        }
    }

    fun notifyWithBuilder(id: Int, build: (builder: NotificationCompat.Builder) -> Unit) {
        val notificationManager = NotificationManagerCompat.from(context)
        // Here this.id is the channel id, because the parameter id, the notification id, shadows
        // it.
        val builder = NotificationCompat.Builder(context, this.id)
        build(builder)
        notificationManager.notify(id, builder.build())
    }


    companion object {
        const val DEFAULT_VALUE = 1

        @Volatile private var channels: MutableMap<String, NotificationHelper> = mutableMapOf()

        /**
         * The cached helper keeps the context from the first call for that channel id; later
         * contexts only supply the key.
         */
        private fun getOrCreate(context: Context, channelId: String, channelName: String, channelDescription: String): NotificationHelper {
            // The unlocked read is the fast path, and the second read under the lock stops two
            // threads from each creating a helper for the same id.
            return channels[channelId] ?: synchronized(this) {
                channels[channelId] ?: NotificationHelper(context, channelId, channelName, channelDescription).also { channels[channelId] = it }
            }
        }

        fun forContext(context: Context): NotificationHelper {
            // For the package com.example, the channel id is com.example.channel, so every context
            // from that package shares one cached helper.
            val channelId = "${context.packageName}.channel"
            val channelName = DeApplication.instance.packageName ?: "Acme"
            val channelDescription = context.getString(R.string.notification_channel_description)
            return getOrCreate(context, channelId, channelName, channelDescription)
        }
    }
}
