/*
 * Turns a free-text feature query into an in-app deep-link URI, and reports the result of an
 * assistant-launched action back to Firebase App Indexing. mapAppActionOpenFeatureToNewUri tests
 * the query against three keyword checks in a fixed order, so the first match wins. It logs the
 * raw query as an analytics impression whether or not anything matched.
 * reportAppActionStatusToFirebase reads the status string carried by a DeepLink and ends the user
 * action as completed or failed, tied to the intent's action token.
 */
package com.dorrenia.wish.link

import android.content.Intent
import android.net.Uri

import com.dorrenia.geek.R
import com.dorrenia.wish.analytics.WishAnalyticsLogger
import com.dorrenia.wish.application.WishApplication
import com.google.firebase.appindexing.FirebaseUserActions
import com.google.firebase.appindexing.builders.AssistActionBuilder

object AppActionsManager {
    @JvmStatic
    fun reportAppActionStatusToFirebase(
        intentLink: DeepLink,
        intent: Intent?,
    ) {
        // Only "success" counts as a success; any status other than "none" and "success" is
        // reported as a failure.
        if (null != intent && "none" != intentLink.appActionStatus) {
            val isSuccessful =
                "success" == intentLink.appActionStatus
            logActionStatus(intent, isSuccessful)
        }
    }

    fun mapAppActionOpenFeatureToNewUri(featureQuery: String?): Uri? {
        var newUri: Uri? = null
        // A null query returns null before the impression is logged, so it leaves no analytics
        // trace.
        if (null == featureQuery) {
            return newUri
        }

        val deepLinkProtocol = WishApplication.getDeepLinkProtocol()
        // Order matters: "blitz rewards" contains "blitz", so it opens the blitz-buy tab and never
        // reaches the rewards check.
        if (isBlitzBuyFeatureQuery(featureQuery)) {
            newUri = Uri.parse("$deepLinkProtocol://home?category_id=blitz_buy__tab")
        } else if (isNotificationsFeatureQuery(featureQuery)) {
            newUri = Uri.parse("$deepLinkProtocol://notifications")
        } else if (isRewardsFeatureQuery(featureQuery)) {
            newUri = Uri.parse("$deepLinkProtocol://wallet")
        }
        // This also runs when no keyword matched and null is returned, so queries that map to
        // nothing are still recorded.
        logOriginalFeatureQuery(featureQuery)

        return newUri
    }

    private fun logActionStatus(
        intent: Intent,
        isSuccessful: Boolean,
    ) {
        // If the launch intent lacks this extra, the token is null and goes to the builder
        // unchanged.
        val actionToken = intent.getStringExtra("actions.fulfillment.extra.ACTION_TOKEN")
        val actionStatus =
            if (isSuccessful) "http://schema.org/CompletedActionStatus" else "http://schema.org/FailedActionStatus"
        val actionBuilder = AssistActionBuilder()
        actionBuilder.setActionToken(actionToken)
            .setActionStatus(actionStatus)
        FirebaseUserActions.getInstance()
            .end(actionBuilder.build())
    }

    private fun logOriginalFeatureQuery(featureQuery: String) {
        WishAnalyticsLogger.WishAnalyticsEvent.IMPRESSION_OPEN_APP_FEATURE.log(
            mapOf("query" to featureQuery),
        )
    }

    private fun isBlitzBuyFeatureQuery(featureQuery: String): Boolean {
        val featureKeywords =
            sequenceOf(
                WishApplication.getInstance().getString(R.string.blitz_buy),
                "blitz",
            )

        for (keyword in featureKeywords) {
            // The second argument ignores case, so "Open Blitz Buy" matches the "blitz" keyword.
            if (featureQuery.contains(keyword, true)) {
                return true
            }
        }

        return false
    }

    private fun isNotificationsFeatureQuery(featureQuery: String): Boolean {
        // A query matches if it contains either the localized resource string or the English
        // fallback; "Show my Notifications" matches "notification" once case is ignored.
        val featureKeywords =
            sequenceOf(
                WishApplication.getInstance().getString(R.string.notifications),
                "notification",
            )

        for (keyword in featureKeywords) {
            if (featureQuery.contains(keyword, true)) {
                return true
            }
        }
        return false
    }

    private fun isRewardsFeatureQuery(featureQuery: String): Boolean {
        val featureKeywords =
            sequenceOf(
                WishApplication.getInstance().getString(R.string.rewards),
                "reward",
            )

        for (keyword in featureKeywords) {
            if (featureQuery.contains(keyword, true)) {
                return true
            }
        }
        return false
    }
}
