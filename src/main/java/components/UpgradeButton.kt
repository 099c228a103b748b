/*
 * A Material 3 button whose label is the string resource textId. It calls onClick when tapped and
 * applies the given modifier to the button.
 */
package components

import androidx.annotation.StringRes
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

@Composable
fun UpgradeButton(modifier: Modifier, @StringRes textId: Int, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = modifier) {
        Text(stringResource(textId))
    }
}
