/*
 * Supplies the body of an RxJava Single for NotificationReceiptWorker: it reads the receipt
 * details from the worker's input data, sends them through NotificationReceiptService and emits a
 * WorkManager Result. Each outcome is delivered with onSuccess, so the Single itself never errors,
 * and the choice between success, retry and failure lives in the Result. A missing receipt time
 * fails at once, with no network call. A service error asks for a retry until the attempt count
 * passes 10, then logs diagnostics and fails.
 */
package com.dorrenia.wish.notifications.push

import androidx.work.ListenableWorker.Result

import com.dorrenia.wish.api.service.standalone.NotificationReceiptService
import com.dorrenia.wish.util.CrashlyticsUtil
import com.dorrenia.wish.util.NetworkUtil

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class NotificationReceiptSubscriber(private val worker: NotificationReceiptWorker) : SingleOnSubscribe<Result> {
    override fun subscribe(emitter: SingleEmitter<Result>) {
        val lastUserId = worker.inputData.getString("keyLastUserId")
        val receiptTime = worker.inputData.getLong("keyReceiptTime", -1L)
        // -1 is the default when "keyReceiptTime" is absent, so any negative value is treated as
        // not set.
        if (receiptTime < 0L) {
            CrashlyticsUtil.logIfInitialized("Worker Input Data: " + worker.inputData.keyValueMap)
            CrashlyticsUtil.logExceptionIfInitialized(Exception("Receipt time not set"))
            emitter.onSuccess(Result.failure())
            return
        }

        NotificationReceiptService()
            .requestService(worker.inputData.getString("KeyNotificationId"),
                worker.inputData.getString("keyBucketId"),
                worker.inputData.getString("keyTimezoneId"),
                lastUserId,
                receiptTime,
                {
                    emitter.onSuccess(Result.success())
                },
                { error: String ->
                    // give up after too many attempts, otherwise let WorkManager retry
                    if (worker.runAttemptCount > 10) {
                        // This branch runs only when runAttemptCount is above 10, which with a
                        // count starting at 0 means the twelfth run or later.
                        CrashlyticsUtil.safeSetUserIdentifier(lastUserId)
                        CrashlyticsUtil.logIfInitialized("Run attempt count: " + worker.runAttemptCount)
                        CrashlyticsUtil.logIfInitialized("Network Available: ${NetworkUtil.isNetworkAvailable()}")
                        CrashlyticsUtil.logExceptionIfInitialized(Exception("Notification Receipt failed to send. $error"))
                        emitter.onSuccess(Result.failure())
                    } else {
                        // Returning retry hands rescheduling to WorkManager's backoff policy, not
                        // to this code.
                        emitter.onSuccess(Result.retry())
                    }
                })
    }
}
