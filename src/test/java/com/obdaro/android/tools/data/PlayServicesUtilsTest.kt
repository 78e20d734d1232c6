package com.obdaro.android.tools.data

import android.app.Application
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayServicesUtilsTest {
    @Test fun unavailableWithoutPlayServicesInstalled() {
        assertFalse(PlayServicesUtils.isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication()))
    }
}
