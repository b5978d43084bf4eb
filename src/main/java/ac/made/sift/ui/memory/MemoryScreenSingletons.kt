/*
 * Holds two fixed lazy-list item bodies as shared values. They capture nothing, so one instance
 * can serve every composition. The first is a bold, monospaced, wide-tracked caption in the
 * surface-variant colour. The second leaves a gap and then draws the signature.
 */
package ac.made.sift.ui.memory

import ac.made.sift.ui.theme.MadeSignature
import ac.made.sift.ui.theme.SpaceMono
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object MemoryScreenSingletons {
    // Section header above the per-app rows.
    internal val byAppHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "BY APP",
            modifier = Modifier.padding(top = 26.dp, bottom = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = SpaceMono,
            letterSpacing = 1.6.sp,
        )
    }
    /**
     * The 28 dp spacer puts space between the previous item and MadeSignature.
     */
    internal val signatureFooter: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(28.dp))
        MadeSignature()
    }
}
