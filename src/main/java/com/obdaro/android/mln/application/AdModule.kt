package com.obdaro.android.mln.application

import android.content.Context
import com.obdaro.ads.config.AdConfiguration
import com.obdaro.ads.config.constants.NetworkType
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.dfp.DfpAdNetwork
import com.obdaro.android.mln.ads.mediation.facebook.FacebookAdNetwork
import com.obdaro.android.mln.ads.mediation.mln.MlnAdNetwork
import com.obdaro.android.mln.ads.mediation.vast.VastAdNetwork
import com.obdaro.mlndata.network.OkNetwork
import rx.Single

/**
 * The app's ads: [manager] serves from the last loaded ad config (until [load] succeeds, from an
 * empty one, which serves no ads).
 */
class AdModule(context: Context, private val network: OkNetwork, private val configUrl: String) {

    private val factories = mapOf(
            NetworkType.DFP to DfpAdNetwork.Factory(),
            NetworkType.MLN to MlnAdNetwork.Factory(network),
            NetworkType.FACEBOOK to FacebookAdNetwork.Factory(context),
            NetworkType.VAST to VastAdNetwork.Factory()
    )

    @Volatile
    var manager: AdManager = AdManager(AdConfiguration(mapOf(), mapOf(), mapOf(), listOf()), factories)
        private set

    private val loaded: Single<AdManager> = AdConfiguration.create(network, configUrl)
            .map { AdManager(it, factories) }
            .doOnSuccess { manager = it }
            .toObservable().cache().toSingle()

    /** The one load of the ad config: the first subscriber starts it, later ones get its manager. */
    fun load(): Single<AdManager> = loaded
}
