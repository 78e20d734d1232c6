// Stand-in for Chartbeat's Android SDK tracker (com.chartbeat:androidsdk), which no Maven repository
// serves. It keeps what the app tells it so a run or test can read it back; nothing is sent.
package com.chartbeat.androidsdk

import android.content.Context

object Tracker {
    var accountId: String? = null
        private set
    var domain: String? = null
        private set
    var lastViewPath: String? = null
        private set
    var lastViewTitle: String? = null
        private set
    var viewCount = 0
        private set
    var sections: String? = null
        private set
    var authors: String? = null
        private set
    var interactionCount = 0
        private set

    @JvmStatic
    fun setupTracker(accountId: String, domain: String, context: Context) {
        this.accountId = accountId
        this.domain = domain
    }

    /** A new view: its sections and authors are those set after it. */
    @JvmStatic
    fun trackView(context: Context, viewId: String, viewTitle: String) {
        lastViewPath = viewId
        lastViewTitle = viewTitle
        sections = null
        authors = null
        viewCount++
    }

    @JvmStatic
    fun setSections(sections: String) {
        this.sections = sections
    }

    @JvmStatic
    fun setAuthors(authors: String) {
        this.authors = authors
    }

    @JvmStatic
    fun userInteracted() {
        interactionCount++
    }
}
