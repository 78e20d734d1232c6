// Stand-in for comScore's PublisherConfiguration: Maven Central serves comScore only as 6.x, whose
// builder has no publisherSecret, applicationName or applicationVersion and which needs an
// Android-only native library. It keeps the values it was built with.
package com.comscore

class PublisherConfiguration private constructor(
        val publisherId: String?,
        val publisherSecret: String?,
        val applicationName: String?,
        val applicationVersion: String?) {

    class Builder {
        private var publisherId: String? = null
        private var publisherSecret: String? = null
        private var applicationName: String? = null
        private var applicationVersion: String? = null

        fun publisherId(id: String) = apply { publisherId = id }

        fun publisherSecret(secret: String) = apply { publisherSecret = secret }

        fun applicationName(name: String) = apply { applicationName = name }

        fun applicationVersion(version: String) = apply { applicationVersion = version }

        fun build() = PublisherConfiguration(publisherId, publisherSecret, applicationName, applicationVersion)
    }
}
