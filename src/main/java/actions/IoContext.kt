package actions

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

val IoContext: CoroutineContext = Dispatchers.IO
