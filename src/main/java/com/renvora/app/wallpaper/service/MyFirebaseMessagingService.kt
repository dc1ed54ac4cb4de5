/*
 * Turns FCM messages that carry a notification payload into local notifications; messages without
 * one are ignored. Each message is handled on a Default-dispatcher coroutine, because
 * showNotification blocks while Glide fetches the optional image. showNotification builds a
 * PendingIntent to MainActivity, adds the fetched bitmap as a big-picture style, and creates the
 * channel on API 26+. It then posts under one fixed id, so a newer message replaces the earlier
 * notification. Any exception, such as a failed image load, is logged and no notification is
 * shown.
 */
package com.renvora.app.wallpaper.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renvora.app.wallpaper.activity.MainActivity
import com.renvora.app.wallpaper.genshin.R
import com.renvora.app.wallpaper.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@SuppressLint("LogNotTimber")
class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val notification = message.notification
        // Data-only messages have no notification block, so nothing is shown for them.
        notification ?: return
        // The blocking Glide call inside showNotification must not run on the main thread, which
        // is where this callback is called.
        GlobalScope.launch(Dispatchers.Default) {
            Logger.d("onMessageReceived - thread: ${Thread.currentThread()}")
            Logger.d("onMessageReceived - title: ${notification.title}")
            Logger.d("onMessageReceived - body: ${notification.body}")
            Logger.d("onMessageReceived - imageUrl: ${notification.imageUrl}")
            try {
                showNotification(this@MyFirebaseMessagingService, this@MyFirebaseMessagingService, notification)
            }catch(e:Exception){
                Logger.e("onMessageReceived", e)
            }
        }
    }

    companion object{
        //Loads image into notification using Glide
        @SuppressLint("LogNotTimber")
        fun showNotification(
            service: MyFirebaseMessagingService,
            context: Context,
            notification: RemoteMessage.Notification
        ) {
            // Tapping opens MainActivity and clears any activities above an existing instance of
            // it. ONE_SHOT lets the intent fire once, and a mutability flag such as IMMUTABLE is
            // required on API 31+.
            val pendingIntent = Intent(context, MainActivity::class.java).run {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                PendingIntent.getActivity(
                    context,
                    0,
                    this,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
            }
            // With no imageUrl, bitmap stays null and a plain text notification is posted. A
            // failed load throws, so nothing is posted at all.
            val bitmap = notification.imageUrl?.let {
                Glide.with(context)
                    .asBitmap()
                    .load(notification.imageUrl)
                    .submit()
                    .get()
            }

            val defaultSoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) //sets notification sound to default

            // This channel id must match the one created below. On API 26+, a notification on a
            // channel that doesn't exist is not shown.
            val notificationBuilder = NotificationCompat.Builder(context, "com.renvora.app.wallpaper.genshin.FCM").apply {
                            this.setSmallIcon(R.mipmap.ic_launcher_round)
                            this.setContentTitle(notification.title)
                            this.setContentText(notification.body)
                            this.setAutoCancel(true)
                            this.setSound(defaultSoundUri)
                            this.setContentIntent(pendingIntent)
                        }

                    // The same bitmap serves as the expanded image and the large icon.
                    bitmap?.let {
                        notificationBuilder.setStyle(
                            // with, not apply: the style has a member apply of its own.
                            with(NotificationCompat.BigPictureStyle()) {
                                this.bigLargeIcon(it)
                                this.bigPicture(it)
                                // The expanded view repeats the message's title and body as its
                                // title and summary.
                                this.setBigContentTitle(notification.title)
                                this.setSummaryText(notification.body)
                                this
                            }
                        )
                    }
                context.getSystemService(Context.NOTIFICATION_SERVICE).run {
                    this as NotificationManager

                    this.apply {//Create the NotificationChannel, but only on API 26+
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // This runs for every message. Recreating an existing channel id does
                            // not reset the importance the user has set.
                            createNotificationChannel(
                                NotificationChannel(
                                    "com.renvora.app.wallpaper.genshin.FCM",
                                    "FCM channel", // the user-visible name of the channel.
                                    NotificationManager.IMPORTANCE_DEFAULT
                                )
                            )
                        }
                    }

                    /**
                     * Set the notificationId is a unique int for each notification that you must define
                     */
                    this.notify(5000, notificationBuilder.build())
                }
        }
    }
}
