/*
 * Under Robolectric's plain Application, with no Play services installed, the availability check
 * must report false.
 */
package com.obdaro.android.tools.data

import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayServicesUtilsTest {
    @Test fun unavailableWhenNotInstalled() =
        assertFalse(PlayServicesUtils.isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication()))
}
