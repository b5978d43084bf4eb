/*
 * Hosts the app's single screen. Until notification access is found it shows the permission
 * screen; after that it shows a bottom bar of three tabs that all share one inbox view model.
 * Access is held in Compose state that onResume reads again, so coming back from the system
 * settings swaps the screen without a restart. The chosen tab index survives recreation.
 */
package ac.made.sift

import ac.made.sift.ui.AppsScreen
import ac.made.sift.ui.inbox.InboxViewModel
import ac.made.sift.ui.inbox.SmartInboxScreen
import ac.made.sift.ui.memory.MemoryScreen
import ac.made.sift.ui.onboarding.PermissionScreen
import ac.made.sift.ui.onboarding.Permissions
import ac.made.sift.ui.theme.FontSettings
import ac.made.sift.ui.theme.SiftTheme
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/** The app's start: the permission gate, then the Inbox, Apps and Memory tabs. */
class MainActivity : ComponentActivity() {
    private val vm: InboxViewModel by viewModels()

    // Checked again on every resume, since access is granted in the system's settings.
    private var hasAccess by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before setContent so that the theme's first composition already sees the stored
        // font choice. The settings test recreates the activity to check exactly this.
        FontSettings.load(this)
        setContent {
            SiftTheme {
                if (hasAccess) MainTabs(vm) else PermissionScreen()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Writing this state triggers recomposition, so the gate inside setContent switches
        // between the permission screen and the tabs on the next frame.
        hasAccess = Permissions.hasNotificationAccess(this)
    }
}

private val TABS = listOf("Inbox", "Apps", "Memory")

@Composable
private fun MainTabs(vm: InboxViewModel) {
    // rememberSaveable keeps the selected index across rotation and activity recreation.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Scaffold(
        bottomBar = {
            NavigationBar {
                TABS.forEachIndexed { i, label ->
                    NavigationBarItem(selected = tab == i, onClick = { tab = i }, icon = {}, label = { Text(label) })
                }
            }
        },
    ) { padding ->
        val modifier = Modifier.padding(padding)
        // Indices follow TABS, and any index other than 0 or 1 falls through to Memory.
        when (tab) {
            0 -> SmartInboxScreen(vm, modifier)
            1 -> AppsScreen(vm, modifier)
            else -> MemoryScreen(vm, modifier)
        }
    }
}
