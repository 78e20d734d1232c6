package com.obdaro.android.mln.ads.mediation

import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId

/**
 * A configured ad network. Each nested interface is one kind of request it offers; a null request
 * means it has no ad of that kind for the context.
 */
interface AdNetwork {

    interface Banner : AdNetwork {
        fun createBannerRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Banner?
    }

    interface AppOpen : AdNetwork {
        fun createAppOpenRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.AppOpen?
    }

    interface Stream : AdNetwork {
        fun createStreamRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Stream?
    }

    interface MixedMode : AdNetwork {
        fun createMixedRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.MixedMode?
    }

    interface Video : AdNetwork {
        fun createVideoRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Video?
    }
}
