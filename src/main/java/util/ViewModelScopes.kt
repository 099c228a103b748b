package util

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope

// The given scope, else the view model's own (cancelled when the view model is cleared).
fun coroutineScopeFor(owner: ViewModel, scope: CoroutineScope?): CoroutineScope = scope ?: owner.viewModelScope
