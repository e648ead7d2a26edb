/*
 * Reports whether the app's notifications are enabled, along with the time zone and the last
 * logged-in user, to the server through a WorkManager job. scheduleNext builds the input Data from
 * current system and preference state. It enqueues one uniquely named one-shot job after a random
 * delay. createWork sends that data, and on success handleResponse stores the server's range and
 * asks GetNotificationStatusWorker to schedule its next run. The preference
 * "notiStatusUpdateRangeSeconds" is the shared state: it bounds the random delay in scheduleNext,
 * and -1 stops all further scheduling.
 */
package com.dorrenia.wish.notifications.worker

import android.content.Context
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.dorrenia.wish.api.service.standalone.UpdateNotificationStatusService
import com.dorrenia.wish.application.WishApplication
import com.dorrenia.wish.util.CrashlyticsUtil
import com.dorrenia.wish.util.NetworkUtil
import com.dorrenia.wish.util.PreferenceUtil
import com.dorrenia.wish.util.TimezoneUtil

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.util.Random
import java.util.concurrent.TimeUnit

class UpdateNotificationStatusWorker(appContext: Context, workerParams: WorkerParameters) : RxWorker(appContext, workerParams) {

    override fun createWork(): Single<Result> {
        return Single.create { emitter: SingleEmitter<Result> ->
            Log.i("UPDATE_NOTI_WORKER", "Running...")
            val keyValueMap = inputData.keyValueMap
            // The key's presence is checked, not its value, because getBoolean would return false
            // for missing data, which looks the same as notifications really being disabled.
            if (!keyValueMap.containsKey("DataKeyAreNotisEnabled")) {
                CrashlyticsUtil.logExceptionIfInitialized(IllegalStateException("Data not found. $keyValueMap"))
                emitter.onSuccess(Result.failure())
            } else {
                UpdateNotificationStatusService()
                    .requestService(
                        inputData.getBoolean("DataKeyAreNotisEnabled", false),
                        inputData.getString("DataKeyAreTimeZoneId"),
                        inputData.getString("DataKeyLastUserId"), { data: NotificationWorkerData ->
                            handleResponse(data)
                            // handleResponse runs before success is emitted, so the preference
                            // write and the follow-up scheduling finish within this run.
                            emitter.onSuccess(Result.success())
                        }, { error: String ->
                            // give up after too many attempts, otherwise let WorkManager retry
                            if (runAttemptCount >= 10) {
                                // This is reached once runAttemptCount is 10 or more, that is from
                                // the eleventh run on. NotificationReceiptSubscriber gives up one
                                // run later because it uses a strict greater-than.
                                CrashlyticsUtil.logIfInitialized("Run attempt count: $runAttemptCount")
                                CrashlyticsUtil.logIfInitialized("Network Available: ${NetworkUtil.isNetworkAvailable()}")
                                CrashlyticsUtil.logExceptionIfInitialized(Exception("Notification status failed to send. $error"))
                                emitter.onSuccess(Result.failure())
                            } else {
                                emitter.onSuccess(Result.retry())
                            }
                        }
                    )
            }
        }
    }

    internal fun handleResponse(data: NotificationWorkerData) {
        // default value if we couldn't grab the necessary data to schedule work
        val rangeSeconds = data.rangeSeconds ?: 21600
        if (data.killFeature) {
            Log.i("UPDATE_NOTI_WORKER", "Killing feature")
            CrashlyticsUtil.logExceptionIfInitialized(Exception("Killing notification subscription logging"))
            // -1 is the sentinel scheduleNext checks, so no more status jobs are enqueued after
            // this.
            PreferenceUtil.setInt("notiStatusUpdateRangeSeconds", -1)
        } else {
            Log.i("UPDATE_NOTI_WORKER", "Scheduling data collection within $rangeSeconds")
            // The stored range becomes the upper bound of the random start delay the next time
            // scheduleNext runs.
            PreferenceUtil.setInt("notiStatusUpdateRangeSeconds", rangeSeconds)
            // get the notification status again after the server gives us the OK
            GetNotificationStatusWorker.scheduleNext(applicationContext)
        }
    }

    companion object {
        /**
         * With the default REPLACE policy, any pending job under "NotificationStatusWork" is
         * replaced, so only the newest request stays queued; callers may pass another policy.
         */
        fun scheduleNext(context: Context, existingWorkPolicy: ExistingWorkPolicy = ExistingWorkPolicy.REPLACE) {
            if (!WishApplication.getInstance().isWishApp) return

            // If nothing is stored yet, the six-hour default is used, the same as the fallback in
            // handleResponse.
            val rangeSeconds = PreferenceUtil.getInt("notiStatusUpdateRangeSeconds", 21600)
            if (rangeSeconds == -1) {
                // feature killed
                return
            }

            val areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            val timezoneId = TimezoneUtil.getCurrentTimeZoneId()
            val userId = PreferenceUtil.getString("LoggedInUser")

            // nextInt returns 0 up to rangeSeconds minus 1, so with 21600 the job becomes eligible
            // anywhere from at once to 21599 seconds later. This spreads requests from many
            // devices over the window.
            val scheduleOffset = Random().nextInt(rangeSeconds)
            // Notification state, time zone and user are captured now, at scheduling time, not
            // when the job runs, so the report can be up to one delay window old.
            val data = Data.Builder()
                .putBoolean("DataKeyAreNotisEnabled", areNotificationsEnabled)
                .putString("DataKeyAreTimeZoneId", timezoneId)
                .putString("DataKeyLastUserId", userId)
                .build()
            // The delay is only a minimum: with this constraint the job also waits until a network
            // connection is available.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val updateNotificationRequest = OneTimeWorkRequest.Builder(UpdateNotificationStatusWorker::class.java)
                .setInitialDelay(scheduleOffset.toLong(), TimeUnit.SECONDS)
                .setConstraints(constraints)
                .setInputData(data)
                .addTag("UpdateNotificationStatusWorkerTag")
                .build()
            Log.i("UPDATE_NOTI_WORKER", "Enqueueing job with $scheduleOffset second delay")
            // Enqueuing under the unique name lets the chosen policy decide what happens to an
            // earlier request still waiting.
            WorkManager.getInstance(context)
                .enqueueUniqueWork("NotificationStatusWork", existingWorkPolicy, updateNotificationRequest)
        }
    }
}
