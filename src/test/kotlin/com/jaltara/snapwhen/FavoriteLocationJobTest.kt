package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.platform.location.PickedLocation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Favourite places: add (geocoded address, map pick), an empty alias refused, edit, default, delete; the list Home picks from. */
@RunWith(RobolectricTestRunner::class)
class FavoriteLocationJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    private fun fill(index: Int, text: String) {
        compose.awaitCondition { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
    }

    /** Picks [place] on the map: the picker hands its pick back through the app state, then closes. */
    private fun pickOnMap(place: PickedLocation) {
        compose.tapExact("🗺 地图选点")
        compose.awaitCondition { currentRoute() == "LocationPicker" }
        compose.runOnUiThread {
            SnapwhenAppState.pickedLocation = place
            compose.activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    @Test
    fun addEditDefaultAndDeleteFavourites() {
        compose.enterApp()
        compose.signIn(stub.server, "13800000012", "小林")
        compose.tapExact("常用地点")
        compose.awaitText("还没有常用地点")

        // an empty alias is refused; the address resolves through geocode
        compose.tapExact("添加")
        compose.tapExact("保存")
        assertEquals("请填写地点别名", ShadowToast.getTextOfLatestToast())
        fill(0, "湖边")
        fill(1, "西湖断桥")
        compose.tapExact("解析")
        compose.awaitText("30.25930, 120.15270")
        compose.awaitText("浙江省杭州市西湖区西湖断桥")
        compose.tapExact("保存")
        compose.awaitCondition { currentRoute() == "FavoriteLocation" }
        compose.awaitText("湖边")

        // a place picked on the map; the alias typed before stays
        compose.tapExact("添加")
        fill(0, "观景台")
        pickOnMap(PickedLocation(31.24, 121.49, "上海市黄浦区外滩"))
        compose.awaitText("31.24000, 121.49000")
        compose.tapExact("保存")
        compose.awaitCondition { currentRoute() == "FavoriteLocation" }
        compose.awaitText("上海市黄浦区外滩")

        // one default at a time
        compose.onAllNodesWithText("设为默认")[0].performClick()
        compose.awaitText("取消默认")
        compose.onAllNodesWithText("设为默认")[0].performClick()
        compose.awaitCondition { runBlocking { UserRepository.listAllFavoriteLocations() }.single { it.isDefault }.alias == "观景台" }
        // the page's own reload puts it first
        compose.awaitCondition {
            runCatching {
                compose.onNodeWithText("观景台").fetchSemanticsNode().boundsInRoot.top < compose.onNodeWithText("湖边").fetchSemanticsNode().boundsInRoot.top
            }.getOrDefault(false)
        }

        // edit the default (listed first), then delete the other
        compose.onAllNodesWithText("编辑")[0].performClick()
        compose.awaitText("编辑常用地点")
        fill(0, "江边观景台")
        // a map pick while editing keeps the alias typed before
        pickOnMap(PickedLocation(31.25, 121.5, "上海市虹口区北外滩"))
        compose.awaitText("31.25000, 121.50000")
        compose.tapExact("保存")
        compose.awaitCondition { currentRoute() == "FavoriteLocation" }
        compose.awaitText("江边观景台")
        compose.onAllNodesWithText("删除")[1].performClick()
        compose.onNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
        compose.awaitCondition { compose.hasNoText("湖边") }

        // what the Home tab's favourite pick reads
        val left = runBlocking { UserRepository.listAllFavoriteLocations() }
        assertEquals(listOf("江边观景台" to true), left.map { it.alias to it.isDefault })
        assertEquals(31.25, left[0].latitude, 1e-9)
    }
}
